/*
 * Login screen using a phone number and an SMS code. The get-code button checks the number,
 * requests a code and, once sending succeeds, starts a 60-second countdown that keeps it disabled.
 * The login button is enabled only while both fields are non-empty and the agreement box is
 * checked. Three flags track these conditions and are refreshed by the text-change and checkbox
 * callbacks. A successful login stores the UUID, the token and the login status in global data and
 * closes the screen, and the agreement text opens a web page at the stored "loginUrl".
 */
package com.fenradex.jinrizuji.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fenradex.jinrizuji.R;
import com.fenradex.jinrizuji.app.activity.my.PublicWebViewActivity;
import com.fenradex.jinrizuji.app.util.HttpSend;
import com.fenradex.jinrizuji.app.widget.DeleteEditText;
import com.fenradex.jinrizuji.framework.activity.BaseActivity;
import com.fenradex.jinrizuji.framework.util.T;
import com.fenradex.jinrizuji.framework.util.ViewUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：用户登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
        DeleteEditText.DeleteEditTextChange,
        CompoundButton.OnCheckedChangeListener {
    //手机号码输入框
    private DeleteEditText etPhone;
    //短信验证码输入框
    private DeleteEditText etVerCode;
    //获取短信验证码按钮
    private Button btnGetCode;
    //登录按钮
    public Button btnLogin;
    //返回按钮
    private View viewBack;
    //短信验证码倒计时
    private TimeCount time;
    /**
     * isPhoneChange and isVerCodeChange are only recomputed in onDeleteTextChange, and
     * onCheckedChanged reuses their last values.
     */
    private boolean isPhoneChange = false;
    private boolean isVerCodeChange = false;
    /**
     * Starts true, so the login button can be enabled from text input alone before the checkbox is
     * ever touched.
     */
    private boolean isCheckBox = true;
    private TextView tvAgreement;
    private CheckBox checkBoxAgreement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        initListener();
    }

    /**
     * 初始化视图
     */
    public void initView() {
        etPhone = (DeleteEditText) findViewById(R.id.deleteEditText1);
        etVerCode = (DeleteEditText) findViewById(R.id.deleteEditText2);
        viewBack = findViewById(R.id.btn_back);
        btnGetCode = (Button) findViewById(R.id.button);
        btnLogin = (Button) findViewById(R.id.button1);
        // Login starts disabled and gets no click listener until onDeleteTextChange or
        // onCheckedChanged enables it.
        btnLogin.setClickable(false);
        checkBoxAgreement = (CheckBox) findViewById(R.id.checkBox1);
        tvAgreement = (TextView) findViewById(R.id.textView1);
        // 60 seconds with one-second ticks, started only after the code has been sent.
        time = new TimeCount(60000, 1000);
    }

    /**
     * 初始化监听
     */
    public void initListener() {
        btnGetCode.setOnClickListener(this);
        etPhone.setDeleteEditTextChange(this);
        etVerCode.setDeleteEditTextChange(this);
        checkBoxAgreement.setOnCheckedChangeListener(this);
        tvAgreement.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One listener serves the code button, the login button and the agreement text, and they
        // are told apart by view id.
        if (v.getId() == btnGetCode.getId()) {//短信验证码按钮
            if (ViewUtil.isEmpty(etPhone)) {
                T.showShort(LoginActivity.this, etPhone.getHint());
            } else if (etPhone.length() < 11) {
                T.showShort(LoginActivity.this, "请输入11位正确的手机号码");
            } else {
                // Sends the number with the literal "0"; the tag "getValiCodeFromPhone" is matched
                // in handSuccess.
                HttpSend.postGetValiCodeFromPhone(etPhone.getEditableText().toString(), "0", "getValiCodeFromPhone",
                        LoginActivity.this);
            }
        } else if (v.getId() == btnLogin.getId()) {//登录
            if (ViewUtil.isEmpty(etPhone)) {
                T.showShort(LoginActivity.this, etPhone.getHint());
            } else if (etPhone.length() < 11) {
                T.showShort(LoginActivity.this, "请输入11位正确的手机号码");
            } else if (ViewUtil.isEmpty(etVerCode)) {
                T.showShort(LoginActivity.this, etVerCode.getHint());
            } else if (etVerCode.length() < 6) {
                T.showShort(LoginActivity.this, "请输入6位短信验证码");
            } else {
                HttpSend.postLogin(etPhone.getEditableText().toString(), etVerCode.getEditableText().toString(),
                        "login", LoginActivity.this);
            }
        } else if (v.getId() == tvAgreement.getId()) {
            Intent intent = new Intent(LoginActivity.this, PublicWebViewActivity.class);
            intent.putExtra("name", "今时租机用户协议");
            // Uses the agreement address saved under "loginUrl" by LoadingActivity, or "" if it
            // was never saved.
            intent.putExtra("url", app.getGlobalData("loginUrl", "").toString());
            startActivity(intent);
        }
    }

    /**
     * 手机号码与短信验证码输入框文本改变事件
     */
    @Override
    public void onDeleteTextChange(CharSequence s, int start, int before, int count) {
        // Both text fields report through this single callback, so both flags are recomputed from
        // both fields every time.
        isPhoneChange = etPhone.getEditableText().length() > 0;
        isVerCodeChange = etVerCode.getEditableText().length() > 0;
        if (isPhoneChange && isVerCodeChange && isCheckBox) {
            btnLogin.setBackground(getResources().getDrawable(R.mipmap.bg_signout));
            btnLogin.setClickable(true);
            // Setting the same listener again on every enable is harmless, since it only replaces
            // the earlier reference.
            btnLogin.setOnClickListener(this);
        } else {
            btnLogin.setBackground(getResources().getDrawable(R.mipmap.bg_btn_grey));
            // The listener stays attached, and setClickable(false) is what blocks clicks while the
            // button is grey.
            btnLogin.setClickable(false);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Uses the same three-way condition as onDeleteTextChange, with the text flags kept from
        // the last text change.
        isCheckBox = b;
        if (isPhoneChange && isVerCodeChange && isCheckBox) {
            btnLogin.setBackground(getResources().getDrawable(R.mipmap.bg_signout));
            btnLogin.setClickable(true);
            btnLogin.setOnClickListener(this);
        } else {
            btnLogin.setBackground(getResources().getDrawable(R.mipmap.bg_btn_grey));
            btnLogin.setClickable(false);
        }
    }

    @Override
    protected void handSuccess(JSONObject result, Object tag) {
        super.handSuccess(result, tag);
        if (tag.equals("login")) {
            try {
                JSONObject jsonObject = result.getJSONObject("detail");
                // The session values are stored before finish, so the screen this one returns to
                // can read them.
                app.setGlobalData("UUID", jsonObject.getString("uuid"));
                app.setGlobalData("TOKEN", jsonObject.getString("token"));
                app.setGlobalData("LOGINSTATUS", true);
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // This is a separate if rather than an else-if, which works because the two tags are
        // distinct strings.
        if (tag.equals("getValiCodeFromPhone")) {
            // The countdown starts only in this success handler, so the button stays usable if
            // sending fails.
            time.start(); // 开始倒计时
            T.showShort(LoginActivity.this, "短信发送成功，请注意查收");
        }
    }

    /* 计时器 */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // After 60 seconds the button is enabled again with a re-request label and a darker
            // colour.
            btnGetCode.setText("重新获取");
            btnGetCode.setTextColor(getResources().getColor(R.color.text_666666));
            btnGetCode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 59999 ms shows "59s".
            btnGetCode.setText(millisUntilFinished / 1000 + "s");
            btnGetCode.setTextColor(getResources().getColor(R.color.text_D8D8D8));
            // Repeated on every tick so the button cannot be clicked during the countdown.
            btnGetCode.setClickable(false);
        }
    }


    @Override
    protected void onDestroy() {
        if (time != null) {
            // Cancelling stops ticks from updating the button after the activity is destroyed.
            time.cancel();
        }
        super.onDestroy();
    }
}
