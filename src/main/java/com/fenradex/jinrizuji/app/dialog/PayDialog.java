/*
 * Bottom sheet for choosing a payment method and paying an order through Alipay. The caller hands
 * over the order with setData before the dialog is created. Tapping pay posts the order to the
 * server, and onSuccessResponse checks the result code and passes the returned orderInfo to pay.
 * pay runs the Alipay SDK on a worker thread and sends its result map to mHandler, which opens
 * PayResultActivity with a success or failure state. Only the Alipay option can be selected, and
 * closing with type 0 also cancels the order on the server.
 */
package com.fenradex.jinrizuji.app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.fenradex.jinrizuji.R;
import com.fenradex.jinrizuji.app.activity.MainActivity;
import com.fenradex.jinrizuji.app.activity.PayResultActivity;
import com.fenradex.jinrizuji.app.bean.PayResult;
import com.fenradex.jinrizuji.app.util.DialogUtil;
import com.fenradex.jinrizuji.app.util.HttpSend;
import com.fenradex.jinrizuji.app.util.JsonUtils;
import com.fenradex.jinrizuji.framework.net.ErrorListener;
import com.fenradex.jinrizuji.framework.net.SuccessListener;
import com.fenradex.jinrizuji.framework.util.L;
import com.fenradex.jinrizuji.framework.util.T;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 *  选择支付方式弹框
 * */
public class PayDialog extends DialogFragment implements View.OnClickListener,SuccessListener<JSONObject>,ErrorListener {

    /**
     * Holds the selected method, either R.id.cb_zfb_pay or 0 for none; the pay button refuses to
     * go on while it is 0.
     */
    private int selectId = R.id.cb_zfb_pay;

    private CheckBox cb_zfb_pay,cb_wx_pay,cb_yh_pay;

    /**
     * Set by setData: money is shown as text in the dialog, and id is sent as the order or
     * repayment id.
     */
    private String money,id;

    /**
     * Selects the flow: 0 cancels the order on close, 2 pays a repayment through appAlipayPay with
     * repayId, and any other value pays through appAlipayFirst with orderId.
     */
    private int type = 0;

    private static final int SDK_PAY_FLAG = 1;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view= View.inflate(getContext(), R.layout.dialog_pay,null);
        initView(view);
        return initDialog(view);
    }

    /**
     * Must run before the dialog is created, because initView copies money into the text view only
     * once.
     */
    public void setData(int type,String money,String id){
        this.money = money;
        this.id = id;
        this.type = type;
    }
    private void initView(View view) {
        view.findViewById(R.id.tv_close).setOnClickListener(this);
        view.findViewById(R.id.btn_pay).setOnClickListener(this);
        view.findViewById(R.id.rl_zfb_pay).setOnClickListener(this);
        view.findViewById(R.id.rl_wx_pay).setOnClickListener(this);
        view.findViewById(R.id.rl_yh_pay).setOnClickListener(this);
        TextView tv_money=(TextView)view.findViewById(R.id.tv_money);
        tv_money.setText(money);
        cb_zfb_pay=(CheckBox)view.findViewById(R.id.cb_zfb_pay);
        cb_zfb_pay.setOnClickListener(this);
        cb_wx_pay=(CheckBox)view.findViewById(R.id.cb_wx_pay);
        cb_wx_pay.setOnClickListener(this);
        cb_yh_pay=(CheckBox)view.findViewById(R.id.cb_yh_pay);
        cb_yh_pay.setOnClickListener(this);
    }

    /**
     * Builds a title-less window anchored to the bottom at full width and dimmed at half strength
     * behind. Its transparent background means only the inflated layout is drawn, and touching
     * outside does not close it.
     */
    private Dialog initDialog(View view) {
        Dialog menuWindow = new Dialog(getActivity(), R.style.style_conf_dialog);
        menuWindow.requestWindowFeature(Window.FEATURE_NO_TITLE);
        menuWindow.setContentView(view);
        menuWindow.setCanceledOnTouchOutside(false);
        //设置window背景
        Window window = menuWindow.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.dimAmount = 0.5f;
        wl.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;//背景变暗
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        wl.gravity = Gravity.BOTTOM;
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);
        return menuWindow;
    }
    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.tv_close:  //关闭
                // Only type 0 cancels the pending order on the server and sends the user to the
                // main screen's order list; other types just dismiss.
                if (type == 0){
                    postClose();
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.putExtra("intent_tag", "orderList");
                    startActivity(intent);
                }
                dismiss();
                break;
            case R.id.rl_zfb_pay:   //支付宝
            case R.id.cb_zfb_pay:   //支付宝
                // Toggles both the box and selectId. Starting selected, one tap unchecks the box
                // and sets selectId to 0, so pay then asks for a method; a second tap restores
                // both.
                cb_zfb_pay.setChecked(selectId != R.id.cb_zfb_pay);
                selectId = (selectId == R.id.cb_zfb_pay)?0:R.id.cb_zfb_pay;
                break;
            case R.id.rl_wx_pay:    //微信
            case R.id.cb_wx_pay:    //微信
                // These options are not supported, so the box is forced back off and selectId
                // keeps its value.
                cb_wx_pay.setChecked(false);
                T.showShort(getContext(),"暂不支持微信支付");
                break;
            case R.id.rl_yh_pay:    //银行
            case R.id.cb_yh_pay:    //银行
                T.showShort(getContext(),"暂不支持银行支付");
                cb_yh_pay.setChecked(false);
                break;
            case R.id.btn_pay:
                if (selectId == 0){
                    T.showShort(getContext(),"请选择支付方式");
                    return;
                }
                postPayOrderInfo();
                break;
        }
    }

    private void postClose() {
        Map<String, Object> map = JsonUtils.getMap();
        map.put("orderId", id);
        // No listener is passed, so nothing in this dialog reacts to the cancel response.
        HttpSend.postRequest("cancelPay", map, null);
    }

    /**
     * 获取支付宝支付信息
     */
    private void postPayOrderInfo(){
        Map<String, Object> map = JsonUtils.getMap();
        // Example: type 2 with id "7" posts repayId=7 to appAlipayPay, while type 0 or 1 posts
        // orderId=7 to appAlipayFirst. The coupon id is always sent empty.
        map.put(type == 2?"repayId":"orderId", id);
        map.put("userCouponId","");
        HttpSend.postRequest(type == 2?"appAlipayPay":"appAlipayFirst", map, this);
    }


    /**
     * Created without an explicit Looper, so messages are handled on the thread that constructed
     * the dialog, where starting an activity is allowed.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: { //支付宝支付回调
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult(); // 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    Intent in = new Intent(getActivity(), PayResultActivity.class);
                    if (TextUtils.equals(resultStatus, "9000")) {
                        in.putExtra("state",0);
                    } else {
                        // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                        in.putExtra("state",1);
                    }
                    startActivity(in);

                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Expects the success body to carry detail.orderInfo, the string handed to the Alipay SDK; if
     * either key is missing, the JSONException is printed and no payment starts.
     */
    protected void handSuccess(JSONObject result, Object tag) {
        try {
            final String orderInfo =result.getJSONObject("detail").getString("orderInfo");

            pay(orderInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * payV2 blocks until the user leaves the Alipay screen, so it runs on a new thread and returns
     * its result map through mHandler instead of touching the UI directly.
     */
    public void pay(final String orderInfo){
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(getActivity());
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    protected void handError(JSONObject result, Object tag) {

    }

    /**
     * Returns the response unchanged; onSuccessResponse passes every body through it before
     * reading fields.
     */
    private JSONObject decode(JSONObject response)throws Exception {
        return response;
    }

    /**
     * Network failure: closes the shared loading dialog from DialogUtil and shows a retry tip, and
     * no payment starts.
     */
    @Override
    public void onErrorResponse(VolleyError error, Object tag) {
        DialogUtil.closeDialog();
        DialogUtil.showTipDialog("请求出错,请重试.", getActivity());
    }

    @Override
    public void onSuccessResponse(JSONObject response, Object tag) {
        try {
            L.e(response.toString());
            response = decode(response);
            // Code 0 goes to handSuccess, -1 only closes the loading dialog, and any other code
            // shows resultNote as a tip and then calls handError. A body without result or
            // resultNote lands in the JSONException branch.
            int responseCode = response.getInt("result");
            String responseInfo = response.getString("resultNote");

            if (responseCode != 0) {
                if (responseCode == -1) {
                    DialogUtil.closeDialog();
                } else {
                    DialogUtil.closeDialog();
                    // Each step is wrapped separately, so a failure while showing the tip still
                    // lets handError run.
                    try {
                        DialogUtil.showTipDialog(responseInfo, getActivity());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        handError(response, tag);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } else {
                DialogUtil.closeDialog();
                handSuccess(response, tag);
            }
        } catch (JSONException e) {
            DialogUtil.showTipDialog("返回数据格式错误.", getActivity());
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
