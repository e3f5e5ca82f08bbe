/*
 * Drives the profile tab: it binds the header button, the settings icon and six menu rows to one
 * click handler, then fills them according to the login flag in the app's global data. When logged
 * out it shows a login prompt, the cached service phone and FAQ URL, and the logo. When logged in
 * it requests the profile with tag "mine", and handSuccess fills the views from the reply. The
 * same refresh runs in onActivityCreated and again whenever the fragment becomes visible. Most
 * rows check the login flag first, and the identity row asks the server for the verification step,
 * which certificateState turns into a screen.
 */
package com.fenradex.jinrizuji.app.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenradex.jinrizuji.R;
import com.fenradex.jinrizuji.app.activity.LoginActivity;
import com.fenradex.jinrizuji.app.activity.certificate.AuthActivity;
import com.fenradex.jinrizuji.app.activity.certificate.CertificateIdActivity;
import com.fenradex.jinrizuji.app.activity.certificate.CertificateIdErrorActivity;
import com.fenradex.jinrizuji.app.activity.certificate.ContactsActivity;
import com.fenradex.jinrizuji.app.activity.my.AdministerAddressActivity;
import com.fenradex.jinrizuji.app.activity.my.PublicWebViewActivity;
import com.fenradex.jinrizuji.app.activity.my.RentOrderActivity;
import com.fenradex.jinrizuji.app.activity.my.SettingActivity;
import com.fenradex.jinrizuji.app.util.DialogUtil;
import com.fenradex.jinrizuji.app.util.HttpSend;
import com.fenradex.jinrizuji.app.widget.DefaultDialog;
import com.fenradex.jinrizuji.framework.fragment.BaseFragment;
import com.fenradex.jinrizuji.framework.util.AppInfoUtils;
import com.fenradex.jinrizuji.framework.util.LoadImageUtils;
import com.fenradex.jinrizuji.framework.util.T;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的fragment
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {
    private Button btnLogin;
    private ImageView imgHead;
    private ImageView imgSetting;
    private LinearLayout linearOrder;
    private LinearLayout linearIdInfo;
    private LinearLayout linearBankCard;
    private LinearLayout linearReceAddress;
    private LinearLayout linearCommonProblem;
    private LinearLayout linearServicePhone;
    private TextView tvServicePhone;
    /**
     * Starts empty and is only filled by a "mine" reply, so the settings screen receives an empty
     * "about_url" if it is opened before that reply arrives.
     */
    private String aboutUsUrl = "";
    /**
     * Filled from global data when logged out and from the "mine" reply when logged in; the FAQ
     * row passes it to the web view as it is, even when empty.
     */
    private String commonQuestUrl = "";
    /**
     * Customer phone taken from the "mine" reply and shown as the login button's text.
     */
    private String phone = "";
    private boolean isRefesh = true; //是否刷新


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Not attached to the container here; the fragment manager adds the returned view itself.
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views must be looked up before listeners are set and before the login branch writes to
        // them, since both use the fields initView assigns from getView().
        initView();
        initListener();
        // The default of false treats a missing flag as logged out.
        if (!app.getGlobalData("LOGINSTATUS", false)) { //未登录
            isRefesh = true;
            btnLogin.setText("立即登录");
            tvServicePhone.setText(app.getGlobalData("servicePhoneNumber", "").toString());
            commonQuestUrl = app.getGlobalData("commonQuestion", "").toString();
            // The button is clickable only while logged out; once logged in it shows the phone
            // number and tapping it does nothing.
            btnLogin.setClickable(true);
            imgHead.setImageResource(R.mipmap.logo);
        } else { //已经登录
            btnLogin.setClickable(false);
            // The reply comes back through handSuccess with tag "mine"; the UUID falls back to an
            // empty string when it is absent.
            HttpSend.postMine(app.getGlobalData("UUID", "").toString(), "mine", this);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // isVisible is checked rather than the hidden argument, and the block repeats the
        // onActivityCreated logic, so a login or logout made on another screen shows when this tab
        // is shown again.
        if (isVisible()) {   //当前fragment可视时刷新信息
            if (!app.getGlobalData("LOGINSTATUS", false)) { //未登录
                isRefesh = true;
                btnLogin.setText("立即登录");
                tvServicePhone.setText(app.getGlobalData("servicePhoneNumber", "").toString());
                commonQuestUrl = app.getGlobalData("commonQuestion", "").toString();
                btnLogin.setClickable(true);
                imgHead.setImageResource(R.mipmap.logo);
            } else { //已经登录
                btnLogin.setClickable(false);
                HttpSend.postMine(app.getGlobalData("UUID", "").toString(), "mine", this);
            }
        }
    }

    public void initView() {
        // getView() is non-null only after onCreateView has returned, which is why this runs from
        // onActivityCreated.
        btnLogin = (Button) getView().findViewById(R.id.button);
        imgHead = (ImageView) getView().findViewById(R.id.imageView1);
        imgSetting = (ImageView) getView().findViewById(R.id.imageView2);
        linearOrder = (LinearLayout) getView().findViewById(R.id.linearLayout1);
        linearIdInfo = (LinearLayout) getView().findViewById(R.id.linearLayout2);
        linearBankCard = (LinearLayout) getView().findViewById(R.id.linearLayout3);
        linearReceAddress = (LinearLayout) getView().findViewById(R.id.linearLayout4);
        linearCommonProblem = (LinearLayout) getView().findViewById(R.id.linearLayout5);
        linearServicePhone = (LinearLayout) getView().findViewById(R.id.linearLayout6);
        tvServicePhone = (TextView) getView().findViewById(R.id.textView2);
    }

    public void initListener() {
        btnLogin.setOnClickListener(this);
        imgSetting.setOnClickListener(this);
        linearOrder.setOnClickListener(this);
        linearIdInfo.setOnClickListener(this);
        linearBankCard.setOnClickListener(this);
        linearReceAddress.setOnClickListener(this);
        linearCommonProblem.setOnClickListener(this);
        linearServicePhone.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Clicks are told apart by comparing the clicked view's id with each bound field's id.
        if (view.getId() == btnLogin.getId()) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        } else if (view.getId() == imgSetting.getId()) {
            if (!app.getGlobalData("LOGINSTATUS", false)) { //未登录
                T.showShort(getActivity(), "请先登录");
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else {
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                // This is still empty until the profile reply has set it.
                intent.putExtra("about_url", aboutUsUrl);
                startActivity(intent);
            }
        } else if (view.getId() == linearOrder.getId()) {
            if (!app.getGlobalData("LOGINSTATUS", false)) { //未登录
                T.showShort(getActivity(), "请先登录");
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else {
                startActivity(new Intent(getActivity(), RentOrderActivity.class));
            }
        } else if (view.getId() == linearIdInfo.getId()) {
            if (!app.getGlobalData("LOGINSTATUS", false)) { //未登录
                T.showShort(getActivity(), "请先登录");
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else {
                // No screen opens here; the reply arrives in handSuccess with tag
                // "queryIdentityInformation", and certificateState picks the page.
                HttpSend.postRequest("queryIdentityInformation", this);
            }

        } else if (view.getId() == linearBankCard.getId()) {
            if (!app.getGlobalData("LOGINSTATUS", false)) { //未登录
                T.showShort(getActivity(), "请先登录");
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        } else if (view.getId() == linearReceAddress.getId()) {
            if (!app.getGlobalData("LOGINSTATUS", false)) { //未登录
                T.showShort(getActivity(), "请先登录");
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else {
                startActivity(new Intent(getContext(), AdministerAddressActivity.class));
            }
        } else if (view.getId() == linearCommonProblem.getId()) {
            // Logged-out users can open this too; the URL comes from whichever branch, global data
            // or the profile reply, last set it.
            Intent intent = new Intent(getActivity(), PublicWebViewActivity.class);
            intent.putExtra("name", "常见问题");
            intent.putExtra("url", commonQuestUrl);
            startActivity(intent);
        } else if (view.getId() == linearServicePhone.getId()) {
            // An empty label means no number has been loaded yet, so no dialog is shown.
            if (!"".equals(tvServicePhone.getText().toString())) {
                showCallPhone(tvServicePhone.getText().toString());
            }
        }
    }

    @Override
    protected void handSuccess(JSONObject result, Object tag) {
        super.handSuccess(result, tag);
        try {
            // tag is the string passed to HttpSend with the request, so it tells which reply this
            // is.
            if (tag.equals("mine")) {
                // Values are read with get(...).toString(), so a JSON null becomes the text
                // "null". A missing key throws JSONException, which is caught below and leaves the
                // fields set so far already updated.
                JSONObject detail = result.getJSONObject("detail");
                phone = detail.get("customerPhoneNumber").toString();
                tvServicePhone.setText(detail.get("servicePhoneNumber").toString());
                aboutUsUrl = detail.get("about_us").toString();
                commonQuestUrl = detail.get("common_question").toString();
                LoadImageUtils.downImage(detail.get("photoUrl").toString(), imgHead, R.mipmap.icon_default);
                btnLogin.setText(phone);
            } else if (tag.equals("queryIdentityInformation")) {
                // whichStep arrives as a string and is parsed to an int; for example "3" becomes 3
                // and opens AuthActivity.
                String whichStep = result.getJSONObject("detail").getString("whichStep");
                certificateState(Integer.parseInt(whichStep));
            }
        } catch (JSONException e) {
            // The error is only printed; the user sees no message and the screen keeps its earlier
            // contents.
            e.printStackTrace();
        }
    }

    /**
     * 根据认证步骤跳转到对应页面
     *
     * @param state 认证步骤
     */
    private void certificateState(int state) {
        Intent intent = null;
        // Steps 1 to 4 each open a screen and step 5 only shows a toast that verification is done.
        // Any other value leaves intent null, so nothing happens.
        switch (state) {
            case 1:
                intent = new Intent(getContext(), CertificateIdActivity.class);  //跳入身份证
                break;
            case 2:
                intent = new Intent(getContext(), CertificateIdErrorActivity.class); //跳入重新验证身份
                break;
            case 3:
                intent = new Intent(getContext(), AuthActivity.class); //跳入认证
                break;
            case 4:
                intent = new Intent(getContext(), ContactsActivity.class); //紧急联系人
                break;
            case 5:
                T.showShort(getContext(), "身份已经认证，无需再认证");
                break;
        }

        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * content is both the text shown in the dialog and the number that is dialed, so it must be a
     * bare phone number.
     */
    public void showCallPhone(String content) {
        final DefaultDialog defaultDialog = new DefaultDialog(getActivity());
        defaultDialog.addTitle("温馨提示");
        defaultDialog.addContent(content);
        defaultDialog.addConfirmButton("呼叫");
        defaultDialog.setConfirmClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("NewApi")
            public void onClick(View v) {
                // A SIM card is required first; without one a toast is shown and nothing is
                // dialed.
                if (AppInfoUtils.ishasSimCard(getActivity())) {
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
                            != PackageManager.PERMISSION_GRANTED) {
                        // Without CALL_PHONE permission the call is skipped and DialogUtil's
                        // permission dialog is shown instead.
                        DialogUtil.showJurisdictionDialog(getActivity(), "拨打电话");
                    } else {
                        // ACTION_CALL starts the call directly rather than opening the dialer,
                        // which is why the permission check above has to pass first.
                        Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + content));
                        startActivity(dialIntent);
                    }
                } else {
                    T.showShort(getActivity(), "无SIM卡");
                }
                // Runs after every branch, so the dialog closes whether or not a call was placed.
                defaultDialog.close();
            }
        });
        defaultDialog.addCancelButton("取消");
        defaultDialog.setCancelClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("NewApi")
            public void onClick(View v) {
                defaultDialog.close();
            }
        });
        defaultDialog.show();
    }
}
