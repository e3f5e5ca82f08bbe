/*
 * Shows the result of a payment from the int extra "state": 0 or a missing extra means success,
 * and any other value means failure, which picks the title, icon and description. The back arrow,
 * the home button and the back key each start MainActivity with INTENT_TAG "home", and the order
 * button uses "orderList", tags that MainActivity's onNewIntent turns into a tab change or into
 * opening the order list.
 */
package com.fenradex.jinrizuji.app.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.fenradex.jinrizuji.R;
import com.fenradex.jinrizuji.framework.activity.BaseActivity;

public class PayResultActivity extends BaseActivity implements View.OnClickListener {

    public static final String PAY_STATE = "state";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);
        initView();
    }

    private void initView() {
        TextView tv_state = (TextView) findViewById(R.id.tv_state);
        TextView tv_des = (TextView) findViewById(R.id.tv_des);
        // Because the default is 0, a missing extra is shown as a success.
        boolean state = getIntent().getIntExtra(PAY_STATE, 0) == 0;
        tv_state.setText(state ? "支付成功" : "支付失败");
        Drawable drawable = getResources().getDrawable(state ? R.mipmap.icon_succeed : R.mipmap.icon_error);
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
        // from the drawable's own size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getIntrinsicHeight());
        tv_state.setCompoundDrawables(null, drawable, null, null);
        // Only the success case has a description; on failure the text is emptied.
        tv_des.setText(state ? "手机将在1-3天送到您的手上，请您关注物流状态" : "");
        findViewById(R.id.btn_order).setOnClickListener(this);
        findViewById(R.id.btn_home).setOnClickListener(this);
        setTitleStr(state ? "支付成功" : "支付失败");
    }


    private void setTitleStr(String str) {
        TextView titleStr = (TextView) findViewById(R.id.tv_title);
        titleStr.setText(str);
        findViewById(R.id.iv_left).setVisibility(View.GONE);
        View iv_left = findViewById(R.id.iv_left);
        iv_left.setVisibility(View.VISIBLE);
        iv_left.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // The back arrow and home button share the "home" tag; the order button asks MainActivity
        // to open the order list.
        Intent intent = new Intent(this, MainActivity.class);
        switch (v.getId()) {
            case R.id.iv_left:
            case R.id.btn_home:
                intent.putExtra(MainActivity.INTENT_TAG, "home");
                break;
            case R.id.btn_order:
                intent.putExtra(MainActivity.INTENT_TAG, "orderList");
                break;

            default:
                break;
        }

        startActivity(intent);

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and sends the user to the home tab; other keys work as usual.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(MainActivity.INTENT_TAG, "home");
        startActivity(intent);
        return true;
    }

}
