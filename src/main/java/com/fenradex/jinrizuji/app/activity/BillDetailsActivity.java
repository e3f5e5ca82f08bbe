/*
 * Shows the details of one bill fetched from the server and offers a pay button for it. The bill
 * id and its status come in as intent extras. onCreate binds the views, decides from the status
 * whether the pay button shows, and posts a "billListDetail" request. The reply reaches
 * handSuccess under that same tag and is parsed into billDetailsBean, which setData copies into
 * the views. billDetailsBean stays null until that reply arrives, and onClick then hands its total
 * and the stored billId to PayDialog.
 */
package com.fenradex.jinrizuji.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenradex.jinrizuji.R;
import com.fenradex.jinrizuji.app.bean.BillDetailsBean;
import com.fenradex.jinrizuji.app.dialog.PayDialog;
import com.fenradex.jinrizuji.app.util.HttpSend;
import com.fenradex.jinrizuji.app.util.JsonUtils;
import com.fenradex.jinrizuji.framework.activity.BaseActivity;
import com.fenradex.jinrizuji.framework.util.LoadImageUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BillDetailsActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_order_title;
    private TextView tv_config;
    private TextView tv_number;
    private TextView tv_pay_date;
    private TextView tv_state;
    private TextView tv_date;
    private TextView tv_pay_number;
    private TextView tv_des;
    private TextView tv_money;
    private ImageView iv_img;
    private BillDetailsBean billDetailsBean;
    private String billId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_details);
        initView();
    }

    private void initView() {
        iv_img = (ImageView) findViewById(R.id.iv_img);
        tv_order_title = (TextView) findViewById(R.id.tv_order_title);
        tv_config = (TextView) findViewById(R.id.tv_config);
        tv_number = (TextView) findViewById(R.id.tv_number);
        tv_pay_date = (TextView) findViewById(R.id.tv_pay_date);
        tv_state = (TextView) findViewById(R.id.tv_state);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_pay_number = (TextView) findViewById(R.id.tv_pay_number);
        tv_des = (TextView) findViewById(R.id.tv_des);
        tv_money = (TextView) findViewById(R.id.tv_money);
        // 仅账单状态为 "0" 或 "1" 时显示支付按钮
        int visibility = !"0".equals(getIntent().getStringExtra("billStatus")) && !"1".equals(getIntent()
                .getStringExtra("billStatus")) ?
                View.GONE : View.VISIBLE;
        // A missing billStatus extra reads as null, which equals neither string, so the button is
        // hidden; for example "2" hides it and "1" shows it.
        findViewById(R.id.btn_pay).setVisibility(visibility);
        findViewById(R.id.btn_pay).setOnClickListener(this);
        setTitle();
        // The request is asynchronous, so the text views stay empty until handSuccess runs
        // setData.
        postBillDetails();
    }

    private void postBillDetails() {
        // Kept in a field because onClick later passes the same id to PayDialog; it falls back to
        // "" when the extra is absent.
        billId = (String) getIntentExtra("billId", "");
        Map<String, Object> map = JsonUtils.getMap();
        map.put("repayId", billId);
        // The tag "billListDetail" is the value handSuccess switches on, so the two strings must
        // match.
        HttpSend.postRequest("billListDetail", map, this);
    }

    @Override
    protected void handSuccess(JSONObject result, Object tag) {
        try {
            // "detail" is read before the switch; if it is missing, the JSONException is caught
            // here and billDetailsBean stays null, so the pay button does nothing.
            JSONObject jsonObject = result.getJSONObject("detail");
            switch ((String) tag) {
                case "billListDetail":
                    billDetailsBean = JsonUtils.fromBean(jsonObject.toString(), BillDetailsBean.class);
                    setData();
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setData() {
        LoadImageUtils.downImage(billDetailsBean.getProductLogo(), iv_img, R.mipmap
                .icon_default);
        tv_order_title.setText(billDetailsBean.getProductName());
        // String concatenation prints "null" for any getter that returns null, with one space
        // between the three parts.
        tv_config.setText(billDetailsBean.getVersionType() + " " + billDetailsBean.getCapicity() + " " +
                billDetailsBean.getColor());
        tv_number.setText(billDetailsBean.getOrderNo());
        tv_pay_date.setText(billDetailsBean.getPeriod());
        tv_state.setText(billDetailsBean.getStatusName());
        tv_date.setText(billDetailsBean.getRepayTime());
        // Appends the unit 期 to the instalment count.
        tv_pay_number.setText(billDetailsBean.getRepayLimit() + "期");
        // Puts overdue days, penalty and total on three lines, with the last two prefixed by ￥.
        tv_des.setText(billDetailsBean.getOverDays() + "\n￥" + billDetailsBean.getPenalty() +
                "\n￥" + billDetailsBean.getTotalMoney());
        tv_money.setText(billDetailsBean.getMonthPay());
    }

    //设置title
    private void setTitle() {
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText("账单详情");
        View iv_left = findViewById(R.id.iv_left);
        iv_left.setVisibility(View.VISIBLE);
        iv_left.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Both the back arrow and the pay button share this listener and are told apart by view
        // id.
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.btn_pay:
                // Until the details have loaded there is no total to pay.
                if (billDetailsBean == null) {
                    break;
                }
                PayDialog payDialog = new PayDialog();
                // The total and the billId captured in postBillDetails are passed along with the
                // literal 2.
                payDialog.setData(2, billDetailsBean.getTotalMoney(), billId);
                payDialog.show(getSupportFragmentManager(), "payDialog");
                break;
        }
    }
}
