/*
 * Splash screen that asks for the coarse and fine location permissions and, once both answers are
 * in, requests the server configuration. The reply sets Configure.URL_PREFIX and stores the web,
 * agreement, phone and question addresses in global data. It also loads an optional splash image
 * and then either shows an update dialog or starts a two-second countdown. The countdown's end or
 * the skip button opens MainActivity or StartPageActivity, chosen by the "isFirst" global flag.
 * isSkip makes sure that only one of these two paths navigates.
 */
package com.fenradex.jinrizuji.app.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.fenradex.jinrizuji.R;
import com.fenradex.jinrizuji.app.util.Configure;
import com.fenradex.jinrizuji.app.util.HttpSend;
import com.fenradex.jinrizuji.app.util.UpdateManager;
import com.fenradex.jinrizuji.framework.activity.BaseActivity;
import com.fenradex.jinrizuji.framework.util.LoadImageUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：启动页
 */
public class LoadingActivity extends BaseActivity implements View.OnClickListener {
    private Button btnJump;
    private TimeCount time;
    private ImageView imgLoading;
    private String updateStatus = "";
    /**
     * Set by the skip button and checked in TimeCount.onFinish, so the timer does not open a
     * second screen after a skip.
     */
    private boolean isSkip = false;
    /**
     * Read once in initView from global data "isFirst", defaulting to true when the key is absent.
     */
    private boolean isFirstLoading;

    /**
     * Counts the permission results; requestEach emits one Permission per requested name whether
     * it was granted or denied.
     */
    private int permissionNumber = 0;
    private String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission
            .ACCESS_FINE_LOCATION};
    private RxPermissions rxPermissions;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        initView();
        //获得定位权限，两项权限都有结果后再请求服务器地址
        rxPermissions = new RxPermissions(LoadingActivity.this);
        rxPermissions.requestEach(permissions).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) throws Exception {
                permissionNumber++;
                // 2 matches the length of the permissions array, so the server query fires once,
                // after both answers, even if both were denied; adding a permission means changing
                // this literal.
                if (permissionNumber == 2) {
                    HttpSend.postQueryUrl("queryServiceUrl", LoadingActivity.this, LoadingActivity.this);
                }
            }
        });
    }

    public void initView() {
        isFirstLoading = app.getGlobalData("isFirst", true);
        imgLoading = (ImageView) findViewById(R.id.loading_img);

        btnJump = (Button) findViewById(R.id.button1);
        btnJump.setOnClickListener(this);

        // Runs for 2000 ms with a tick every 1000 ms, and onTick writes the remaining seconds onto
        // the skip button.
        time = new TimeCount(2000, 1000);
    }

    @Override
    public void onClick(View v) {
        // Only btnJump has this listener, so any click here is a skip.
        isSkip = true;
        if (!isFirstLoading) {
            startActivity(new Intent(LoadingActivity.this, MainActivity.class));
            finish();
        } else {
            startActivity(new Intent(LoadingActivity.this, StartPageActivity.class));
            finish();
        }
    }

    @Override
    protected void handSuccess(JSONObject result, Object tag) {
        super.handSuccess(result, tag);
        if (tag.equals("queryServiceUrl")) {
            //服务器地址
            btnJump.setClickable(true);
            btnJump.setVisibility(View.VISIBLE);
            try {
                JSONObject jsonObject = result.getJSONObject("detail");
                // Assigned first so the static prefix and the "GLOBAL_URL" global value hold the
                // same address.
                Configure.URL_PREFIX = jsonObject.getString("serviceUrl").toString();
                app.setGlobalData("GLOBAL_URL", Configure.URL_PREFIX);
                app.setGlobalData("WEBURL", jsonObject.getString("h5url").toString());
                app.setGlobalData("loginUrl", jsonObject.getString("agreement").toString());
                app.setGlobalData("servicePhoneNumber", jsonObject.getString("servicePhoneNumber").toString());
                app.setGlobalData("commonQuestion", jsonObject.getString("common_question").toString());

                //加载启动页的图片
                String startPageImg = jsonObject.getString("startpage");
                // An empty "startpage" value leaves the image from the layout in place.
                if (!TextUtils.isEmpty(startPageImg)) {
                    LoadImageUtils.downImage(startPageImg, imgLoading, R.mipmap.loading);
                }

                //是否需要更新 判断逻辑
                updateStatus = jsonObject.getString("update").toString();
                // Any value other than "0" shows the update dialog instead of the countdown, so in
                // that branch nothing here navigates and leaving depends on the dialog or the skip
                // button.
                if (!"0".equals(updateStatus)) {
                    UpdateManager updateManager = new UpdateManager(LoadingActivity.this, updateStatus,
                            jsonObject
                                    .getString("azupdate_url").toString(),
                            jsonObject
                                    .getString("newVersion").toString(),
                            jsonObject
                                    .getString("oldVersion").toString(),
                            jsonObject
                                    .getString("comtent").toString(), true, app);
                    updateManager.showNoticeDialog();
                } else {
                    time.start(); // 开始倒计时
                }
            } catch (JSONException e) {
                // A missing key stops every step after it, including time.start, and the user must
                // then press skip.
                e.printStackTrace();
            }
        }
    }


    /* 计时器 */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Skips navigation if the button already opened the next screen and finished this one.
            if (!isSkip) {
                if (!isFirstLoading) {
                    startActivity(new Intent(LoadingActivity.this, MainActivity.class));
                    finish();
                } else {
                    startActivity(new Intent(LoadingActivity.this, StartPageActivity.class));
                    finish();
                }
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 1999 ms remaining shows "1".
            btnJump.setText((millisUntilFinished / 1000) + "\t跳过");
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onFinish from starting an activity after this one is destroyed.
        if (time != null) {
            time.cancel();
        }
        super.onDestroy();
    }
}
