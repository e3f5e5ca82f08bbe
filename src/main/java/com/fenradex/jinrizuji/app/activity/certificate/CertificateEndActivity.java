/*
 * Shows the end of a certification review with a success or error icon, picked by the "isSuccess"
 * intent extra, above the description text. The complete button and the back icon both just finish
 * the activity.
 */
package com.fenradex.jinrizuji.app.activity.certificate;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenradex.jinrizuji.R;
import com.fenradex.jinrizuji.framework.activity.BaseActivity;

public class CertificateEndActivity extends BaseActivity implements View.OnClickListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_end_ceritificate);
        setTitleStr("审核完成");
        initView();
    }

    private void initView(){
       String isSuccess =  getIntent().getStringExtra("isSuccess");
        // Only "1" selects the success icon and any other value shows the error icon; the extra
        // must be present, or equals throws.
        Drawable drawable = getResources().getDrawable(isSuccess.equals("1")
                ? R.mipmap.icon_succeed : R.mipmap.icon_error);
        // setCompoundDrawables draws nothing without bounds, so they are set from the drawable's
        // own size first.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getMinimumHeight());
        ((TextView)findViewById(R.id.tv_des)).setCompoundDrawables(null, drawable, null, null);

        findViewById(R.id.btn_complete).setOnClickListener(this);
    }

    /**
     * Sets the title and makes the back icon visible with this activity as its click listener.
     */
    private void setTitleStr(String title){
        ((TextView)findViewById(R.id.tv_title)).setText(title);
        findViewById(R.id.iv_left).setVisibility(View.GONE);
        View iv_left = findViewById(R.id.iv_left);
        iv_left.setVisibility(View.VISIBLE);
        iv_left.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_complete:
            case R.id.iv_left:
                finish();
                break;
        }
    }
}
