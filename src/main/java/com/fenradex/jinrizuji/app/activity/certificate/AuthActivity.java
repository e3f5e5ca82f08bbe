/*
 * Drives the third certification step. A tap on btn_auth requests the authorisation URL, and the
 * reply opens it in PublicWebViewActivity and sets isOpened. When this screen resumes with
 * isOpened true, the flag is cleared and the identification status is requested. That reply goes
 * through openStep, which maps the server step number to a screen; openStep is static and is also
 * called by CertificateIdErrorActivity.
 */
package com.fenradex.jinrizuji.app.activity.certificate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenradex.jinrizuji.R;
import com.fenradex.jinrizuji.app.activity.my.PublicWebViewActivity;
import com.fenradex.jinrizuji.app.util.Configure;
import com.fenradex.jinrizuji.app.util.HttpSend;
import com.fenradex.jinrizuji.framework.activity.BaseActivity;
import com.fenradex.jinrizuji.framework.util.T;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第3步 芝麻认证：去授权时向服务器要芝麻授权地址(queryZhiMaUrl)并在网页中打开；从网页回来后
 * 重新查询认证步骤(queryIdentityInformation)，进入那一步的页面。
 */
public class AuthActivity extends BaseActivity implements View.OnClickListener {
    //已打开授权页，回到本页时查询认证步骤
    private boolean isOpened = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        ((TextView) findViewById(R.id.tv_title)).setText("芝麻认证");
        findViewById(R.id.iv_left).setOnClickListener(this);
        findViewById(R.id.btn_auth).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag before sending means the status query runs once per return from the
        // web page, not on every later resume.
        if (isOpened) {
            isOpened = false;
            HttpSend.postRequest(Configure.CMD.QUERY_USER_IDENTIFICATION, this);
        }
    }

    @Override
    public void onClick(View v) {
        // The only other view wired here is iv_left, so any other click closes the screen.
        if (v.getId() == R.id.btn_auth) {
            HttpSend.postRequest(Configure.CMD.GET_ZM_URL, this);
        } else {
            finish();
        }
    }

    @Override
    protected void handSuccess(JSONObject json, Object tag) {
        try {
            // Both replies are expected to carry a detail object. A missing detail or key throws
            // JSONException, which is only logged, so the screen stays as it is.
            JSONObject detail = json.getJSONObject("detail");
            if (Configure.CMD.GET_ZM_URL.equals(tag)) {
                // Set before startActivity so that onResume sees it as true when the user comes
                // back from the web page.
                isOpened = true;
                Intent intent = new Intent(this, PublicWebViewActivity.class);
                intent.putExtra("name", "芝麻认证");
                intent.putExtra("url", detail.getString("zhimaUrl"));
                startActivity(intent);
            } else if (!openStep(this, detail.getString("whichStep"))) {
                // Reached when openStep refuses to navigate, either because the step is unknown or
                // because it is step 3, this same screen.
                T.showShort(this, "芝麻认证未完成，请重新授权");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 按认证步骤打开对应页面并关闭当前页（步骤号与MineFragment相同：1 身份证，2 重新验证身份，3 芝麻认证，
     * 4 紧急联系人；5 打开审核完成页）。该步骤就是当前页时留在本页，返回false。
     */
    public static boolean openStep(Activity activity, String whichStep) {
        // Example: "4" selects ContactsActivity, which is started, and the caller is finished,
        // returning true. Any value other than "1" to "5" leaves next null.
        Class<?> next = null;
        switch (whichStep) {
            case "1":
                next = CertificateIdActivity.class;
                break;
            case "2":
                next = CertificateIdErrorActivity.class;
                break;
            case "3":
                next = AuthActivity.class;
                break;
            case "4":
                next = ContactsActivity.class;
                break;
            case "5":
                next = CertificateEndActivity.class;
                break;
        }
        // Comparing against the caller's class keeps a screen from restarting itself. From
        // AuthActivity, step "3" returns false; from CertificateIdErrorActivity, step "2" does the
        // same.
        if (next == null || next == activity.getClass()) {
            return false;
        }
        Intent intent = new Intent(activity, next);
        // Only the step 5 screen gets isSuccess "1", the same extra ContactsActivity sends after a
        // save.
        if (next == CertificateEndActivity.class) {
            intent.putExtra("isSuccess", "1");
        }
        activity.startActivity(intent);
        activity.finish();
        return true;
    }
}
