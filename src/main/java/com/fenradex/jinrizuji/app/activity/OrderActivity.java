/*
 * Order confirmation screen: it reads an order parcel and an int "type" from the launching intent,
 * fills in the product, price and address summary, and lets the user pick an address, open the
 * agreement pages and submit. Address picking goes through CheckAddressActivity under request code
 * 0, and the result comes back through onActivityResult into setSite. Submitting needs a selected
 * address and a checked protocol box. postPayOrder then posts a "payOrder" request, and
 * handSuccess turns the reply's "detail" object into a PayBean and shows a PayDialog. selectBean
 * is the shared state here: only setSite assigns it, and both the pay button check and the request
 * body read it.
 */
package com.fenradex.jinrizuji.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenradex.jinrizuji.R;
import com.fenradex.jinrizuji.app.activity.my.CheckAddressActivity;
import com.fenradex.jinrizuji.app.activity.my.PublicWebViewActivity;
import com.fenradex.jinrizuji.app.bean.AddressesBean;
import com.fenradex.jinrizuji.app.bean.OrderBean;
import com.fenradex.jinrizuji.app.bean.PayBean;
import com.fenradex.jinrizuji.app.dialog.PayDialog;
import com.fenradex.jinrizuji.app.util.HttpSend;
import com.fenradex.jinrizuji.app.util.JsonUtils;
import com.fenradex.jinrizuji.app.util.LocationUtils;
import com.fenradex.jinrizuji.framework.activity.BaseActivity;
import com.fenradex.jinrizuji.framework.util.T;
import com.fenradex.jinrizuji.framework.widget.NetDialog;

import java.text.DecimalFormat;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单确认页面
 */

public class OrderActivity extends BaseActivity implements View.OnClickListener {


    private TextView  tv_phone, tv_recipients, tv_site;
    private OrderBean order;
    /**
     * Stays 0 when the intent has no "type" extra; it is not used on this screen except to be
     * handed to PayDialog.setData.
     */
    private int type = 0;
    private EditText et_remark;
    /**
     * The address the order will ship to; null means none is chosen and blocks payment.
     */
    private AddressesBean selectBean;
    private CheckBox cb_protocol;
    private LinearLayout ll_site;
    private NetDialog manualDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        // The order parcel must be present: initView dereferences it right away with no null
        // check.
        order = getIntent().getParcelableExtra("order");
        type = getIntent().getIntExtra("type", type);
        initView();
    }

    private void initView() {
        ll_site = (LinearLayout) findViewById(R.id.ll_site);
        TextView tv_order_title = (TextView) findViewById(R.id.tv_order_title);
        TextView tv_config = (TextView) findViewById(R.id.tv_config);
        TextView tv_number = (TextView) findViewById(R.id.tv_number);
        TextView tv_des = (TextView) findViewById(R.id.tv_des);
        TextView tv_money = (TextView) findViewById(R.id.tv_money);
        cb_protocol = (CheckBox) findViewById(R.id.cb_protocol);
        et_remark = (EditText) findViewById(R.id.et_remark);



        tv_recipients = (TextView) findViewById(R.id.tv_recipients);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_site = (TextView) findViewById(R.id.tv_site);

        tv_order_title.setText(order.getName());
        tv_config.setText("颜色：" + order.getColor());
        tv_number.setText("￥" + convert(order.getPrice()) + "/月");
        tv_des.setText(order.getRentPeriod() + "个月" + "\n" + "￥" + convert(order.getPrice()) + "\n" + "￥" + convert(order.getSafePrice()));
        tv_money.setText("￥" + convert(order.getFirstPay()));

        et_remark.setText(order.getMessage());

        findViewById(R.id.ll_site).setOnClickListener(this);
        findViewById(R.id.btn_pay).setOnClickListener(this);
        findViewById(R.id.tv_protocol).setOnClickListener(this);
        findViewById(R.id.tv_insurance).setOnClickListener(this);
        findViewById(R.id.tv_borrow).setOnClickListener(this);

        // The loan agreement link shows only when the audit value equals "1"; a null value gives
        // false, so the link is hidden.
        findViewById(R.id.tv_borrow).setVisibility("1".equals(order.getAndroid_audit()) ? View.VISIBLE : View.GONE);

        AddressesBean addresses = order.getAddresses();
        setSite(addresses);


        setTitleStr("订单确认");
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
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.ll_site://选择地址
                intent = new Intent(this, CheckAddressActivity.class);
                intent.putExtra("type", "check");
                // Sends the current address id, or -100 when none is chosen; onActivityResult
                // treats the same -100 as "selection cleared".
                intent.putExtra("siteId", selectBean != null ? selectBean.getId() : -100);
                startActivityForResult(intent, 0);
                break;
            case R.id.tv_protocol://服务协议
                intent = new Intent(this, PublicWebViewActivity.class);
                intent.putExtra("name", "服务协议");
                intent.putExtra("url", order.getAgreement_service());
                startActivity(intent);
                break;
            case R.id.tv_insurance://保险协议
                intent = new Intent(this, PublicWebViewActivity.class);
                intent.putExtra("name", "保险协议");
                intent.putExtra("url", order.getAgreement_safe());
                startActivity(intent);
                break;
            case R.id.tv_borrow://借款协议
                intent = new Intent(this, PublicWebViewActivity.class);
                intent.putExtra("name", "借款协议");
                intent.putExtra("url", order.getAgreement_loan());
                startActivity(intent);
                break;
            case R.id.btn_pay://立即支付
                // Checks run in order, so a missing address is reported before an unchecked
                // protocol box, and the order is posted only when both pass.
                if (selectBean == null) {
                    T.showShort(this, "请选择常用地址");
                } else if (!cb_protocol.isChecked()) {
                    T.showShort(this, "请阅读租机服务协议");
                } else
                    postPayOrder();
                break;
            default:
                break;
        }
    }

    /**
     * 提交订单
     */
    private void postPayOrder() {
        String coordinate = "";
        // The coordinate is "longitude,latitude" from LocationUtils' static fields after
        // initLocation; any exception leaves it as "", and the order is still sent.
        try {
        LocationUtils.initLocation(OrderActivity.this);
            coordinate = LocationUtils.longitude + "," + LocationUtils.latitude;
        } catch (Exception e) {

        }
        Map<String, Object> map = JsonUtils.getMap();
        map.put("productId", order.getProductId());
        map.put("sku", order.getSku());
        map.put("rentPeriod", order.getRentPeriod());
        // selectBean is non-null here because the pay button only calls this method after that
        // check.
        map.put("addressId", selectBean.getId());
        map.put("buyerMessage", et_remark.getText().toString());
        map.put("orderId", order.getOrderId());
        map.put("coordinate", coordinate);
        // The reply arrives in handSuccess under the tag "payOrder".
        HttpSend.postRequest("payOrder",map,this);
    }

    //    订单金额
    private String convert(String price) {
        // Formats to two decimals, e.g. "1299" becomes "1299.00" and "99.5" becomes "99.50";
        // parseDouble throws on null or non-numeric input.
        Double price_double = Double.parseDouble(price);
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(price_double);
    }

    /**
     * 选择地址设置
     *
     * @param addresses
     */
    private void setSite(AddressesBean addresses) {
        // A null address, or one with an empty ship name, counts as no address: selectBean is
        // cleared and the vertical "add address" prompt replaces the detail row.
        if (addresses == null || TextUtils.isEmpty(addresses.getShipName())) {
            selectBean = null;
            ll_site.setOrientation(LinearLayout.VERTICAL);
            findViewById(R.id.iv_site).setVisibility(View.GONE);
            findViewById(R.id.rl_site).setVisibility(View.GONE);
            findViewById(R.id.iv_arrows).setVisibility(View.GONE);

            findViewById(R.id.iv_site_add).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_site_add).setVisibility(View.VISIBLE);
        } else {
            selectBean = addresses;
            tv_phone.setText(addresses.getPhone());
            tv_recipients.setText("收货人：" + addresses.getShipName());
            // The address parts are joined with no separators between province, city, district and
            // street.
            tv_site.setText("常用地址：" + addresses.getProvince() + addresses.getCity() + addresses.getDistrict() + addresses.getAddress());

            ll_site.setOrientation(LinearLayout.HORIZONTAL);
            findViewById(R.id.iv_site).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_site).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_arrows).setVisibility(View.VISIBLE);

            findViewById(R.id.iv_site_add).setVisibility(View.GONE);
            findViewById(R.id.tv_site_add).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //选项地址
        if (requestCode == 0 && data != null) {
            if (data.getIntExtra("siteId", -100) == -100) {//清除选项
                setSite(null);
            } else {
                setSite((AddressesBean) data.getParcelableExtra("address"));
            }
        }
    }

    @Override
    protected void handSuccess(JSONObject jsonObject, Object tag) {
        try {
            // The tag is cast to String, and only "payOrder" is handled; other tags do nothing.
            switch((String)tag){

                case "payOrder":
                    // A reply without "detail" throws JSONException, which is caught and printed,
                    // so no pay dialog appears.
                    JSONObject detail = jsonObject.getJSONObject("detail");
                    PayBean payBean = JsonUtils.fromBean(detail.toString(),PayBean.class);
                    PayDialog dialog = new PayDialog();
                    DecimalFormat df = new DecimalFormat("0.00");
                    // The amount shows with two decimals, e.g. 1299.5 becomes "￥1299.50"; the
                    // order id is turned into a string by appending "".
                    dialog.setData(type, "￥" + df.format(payBean.getAmount()), payBean.getOrderId() + "");
                    dialog.show(getSupportFragmentManager(), "payDialog");
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
