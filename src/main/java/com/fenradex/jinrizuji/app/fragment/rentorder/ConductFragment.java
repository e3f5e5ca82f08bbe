/*
 * Lists the user's rental orders in a recycler view and turns the row actions from
 * RentOrderAdapter into server requests, confirmation dialogs or new screens. Row callbacks post a
 * request through HttpSend with a CMD tag. handSuccess compares each reply's tag with those same
 * CMD values and then opens a web page, the order screen or the contact dialog, or sets isFirst
 * and calls onPost on the owning RentOrderActivity. Countdowns that rows ask for are kept in
 * timeCounts, and cancelTime stops them before each rebind or refresh and on destroy.
 * setRendOrderActivity must run before any hide change, success reply or finished countdown,
 * because all of these use rentOrderActivity.
 */
package com.fenradex.jinrizuji.app.fragment.rentorder;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenradex.jinrizuji.R;
import com.fenradex.jinrizuji.app.activity.MainActivity;
import com.fenradex.jinrizuji.app.activity.OrderActivity;
import com.fenradex.jinrizuji.app.activity.my.PublicWebViewActivity;
import com.fenradex.jinrizuji.app.activity.my.RentOrderActivity;
import com.fenradex.jinrizuji.app.adapter.RentOrderAdapter;
import com.fenradex.jinrizuji.app.bean.OrderBean;
import com.fenradex.jinrizuji.app.bean.RentOrderList;
import com.fenradex.jinrizuji.app.util.Configure;
import com.fenradex.jinrizuji.app.util.Configure.CMD;
import com.fenradex.jinrizuji.app.util.DialogUtil;
import com.fenradex.jinrizuji.app.util.HttpSend;
import com.fenradex.jinrizuji.app.util.JsonUtils;
import com.fenradex.jinrizuji.app.util.RecycleLayoutManger;
import com.fenradex.jinrizuji.app.widget.DefaultDialog;
import com.fenradex.jinrizuji.app.widget.MyRecyclerView;
import com.fenradex.jinrizuji.framework.fragment.BaseFragment;
import com.fenradex.jinrizuji.framework.util.AppInfoUtils;
import com.fenradex.jinrizuji.framework.util.L;
import com.fenradex.jinrizuji.framework.util.T;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 租赁订单
 */
public class ConductFragment extends BaseFragment implements RentOrderAdapter.RentOrderOnClickListener {

    /**
     * The adapter is built over this same list in initData, and init hands it over again; when the
     * list is empty, init shows the textView1 message in place of the list.
     */
    public ArrayList<RentOrderList> dataActive = new ArrayList<>();
    private MyRecyclerView myRecyclerView1;
    public RentOrderAdapter rentOrderAdapter1;
    private TextView tvNoOrder;
    /**
     * Stays null until setRendOrderActivity is called, yet onHiddenChanged, handSuccess and
     * TimeCount.onFinish dereference it without a check.
     */
    private RentOrderActivity rentOrderActivity;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_conduct,container,false);
    }

    /**
     * Views are looked up here rather than in onCreateView because getView() returns the inflated
     * layout only after onCreateView has returned; initView must come before initData, which uses
     * myRecyclerView1.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // The refresh runs only when isVisible() is true at this moment, and old countdowns are
        // stopped so their ticks do not keep writing into rows that are bound again.
        if ((this.isVisible())) {
            rentOrderActivity.isFirst=true;
            rentOrderActivity.onPost();
            cancelTime();
            rentOrderAdapter1.notifyDataSetChanged();
        }
        super.onHiddenChanged(hidden);
    }
    public void initView(){
        myRecyclerView1 = (MyRecyclerView) getView().findViewById(R.id.myRecyclerView1);
        tvNoOrder = (TextView) getView().findViewById(R.id.textView1);
    }

    public void initData() {
        // Creates a new adapter wrapping dataActive, with this fragment as its row listener;
        // calling this again, as the confirm-receipt reply does, replaces the adapter, layout
        // manager and listener together.
        myRecyclerView1.setAdapter(rentOrderAdapter1 = new RentOrderAdapter(getActivity(), dataActive, R.layout.item_rent_order));
        myRecyclerView1.setLayoutManager(new RecycleLayoutManger(getActivity()));
        rentOrderAdapter1.setRentOrderOnclickListener(this);
        rentOrderAdapter1.notifyDataSetChanged();
    }


    public void init(){
        // The rows are bound again, each unpaid one with a new countdown, so the old ones stop.
        cancelTime();
        if(dataActive.size()>0){
            myRecyclerView1.setVisibility(View.VISIBLE);
            tvNoOrder.setVisibility(View.GONE);
        }else{
            myRecyclerView1.setVisibility(View.GONE);
            tvNoOrder.setVisibility(View.VISIBLE);
        }
        L.e(dataActive.size()+"c");
        // The same list object the adapter was built with is passed again, so the rows mirror
        // whatever the caller has put into dataActive.
        rentOrderAdapter1.setData(dataActive);
        rentOrderAdapter1.notifyDataSetChanged();
    }

    public void setRendOrderActivity(RentOrderActivity rendOrderActivity){
        this.rentOrderActivity=rendOrderActivity;
    }

    @Override
    protected void handSuccess(JSONObject data, Object tag) {
        super.handSuccess(data, tag);
        // The tag is the CMD value the request was sent with. The six tags checked here are
        // distinct strings, so at most one branch runs for each reply.
        if (tag.equals(CMD.URL_APPLOGISTICS)) { //物流信息
            try {
                // A reply without detail.logisticsUrl throws JSONException, which is only printed,
                // so no page opens.
                JSONObject jsonObject = data.getJSONObject("detail");
                Intent intent = new Intent(getActivity(), PublicWebViewActivity.class);
                intent.putExtra("name","查看物流");
                intent.putExtra("url", jsonObject.getString("logisticsUrl"));
                startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (tag.equals(CMD.URL_CANCLEORDER)) {  //取消订单
            T.showShort(getActivity(), "取消成功");
            rentOrderActivity.isFirst=true;
            rentOrderActivity.onPost();
            cancelTime();
            rentOrderAdapter1.notifyDataSetChanged();
        }
        if (tag.equals(CMD.URL_ConfirmTheGoods)) { //确定已经收到货物
            rentOrderActivity.isFirst=true;
            rentOrderActivity.onPost();
            // Rebuilds the adapter over dataActive instead of only notifying the existing one.
            initData();
        }
        if (tag.equals(CMD.URL_RepairUrl)) { //报修
            try {
                JSONObject jsonObject=data.getJSONObject("detail");
                Intent intent = new Intent(getActivity(), PublicWebViewActivity.class);
                intent.putExtra("name","报修");
                intent.putExtra("url", jsonObject.getString("repairUrl"));
                startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (tag.equals(CMD.URL_APPClickToPay)) { //去支付
            try {
                JSONObject jsonObject=data.getJSONObject("detail");
                // The detail object is turned back into text and parsed as an OrderBean, which
                // OrderActivity receives as the order extra together with type 1.
                OrderBean order= JsonUtils.fromBean(jsonObject.toString(), OrderBean.class);
                Intent intent = new Intent(getContext(),OrderActivity.class);
                intent.putExtra("order",order);
                intent.putExtra("type",1);
                startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        if(tag.equals(CMD.URL_CONTACTSERVICE)){ //联系客服
            try {
                JSONObject jsonObject=data.getJSONObject("detail");
                // A call needs no order id, so it is empty; the type string selects the calling
                // branch in the dialog, with document as the message and phone as the number to
                // dial.
                showDefaultDialog("","contactCustomerService",jsonObject.getString("document"),jsonObject.getString("phone"),"呼叫","取消");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a two-button prompt whose confirm action depends on type: cancelOrder stops all
     * countdowns and posts the cancel, confirmTheGoods posts the receipt, and
     * contactCustomerService places a call. Any other type just closes the prompt. Replies come
     * back to handSuccess under the CMD tag given here.
     */
    public void showDefaultDialog(final String orderId, final String type, String content , final String phone, String confirmStr, String cancelStr) {
        final DefaultDialog defaultDialog = new DefaultDialog(getActivity());
        defaultDialog.addTitle("温馨提示");
        defaultDialog.addContent(content);
        defaultDialog.addConfirmButton(confirmStr);
        defaultDialog.setConfirmClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View view) {
                if(type.equals("cancelOrder")){
                    cancelTime();
                    HttpSend.postCancleOrder(app.getGlobalData(Configure.SP_TAG.UUID,"").toString(),orderId,CMD.URL_CANCLEORDER,ConductFragment.this);
                }
                if(type.equals("confirmTheGoods")){
                    HttpSend.postConfirmTheGoods(app.getGlobalData(Configure.SP_TAG.UUID,"").toString(),orderId,CMD.URL_ConfirmTheGoods,ConductFragment.this);
                }
                if(type.equals("contactCustomerService")) {
                    if (AppInfoUtils.ishasSimCard(getActivity())) {
                        // Without a SIM no call is tried; without CALL_PHONE granted, the user is
                        // pointed to app settings instead of being asked for the permission here.
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            DialogUtil.showJurisdictionDialog(getActivity(), "拨打电话");
                        } else {
                            // ACTION_CALL dials at once with no dialer screen to confirm, so the
                            // permission is checked first.
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                            startActivity(intent);
                        }
                    } else {
                        T.showShort(getActivity(), "无SIM卡");
                    }
                }
                defaultDialog.close();
            }

        });
        defaultDialog.addCancelButton(cancelStr);
        defaultDialog.setCancelClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View view) {
                defaultDialog.close();
            }
        });
        defaultDialog.show();
    }

    @Override
    public void onReturnMobilePhone(String orderId) {
        // The order id is not sent; only the flag differs, 1 here and 0 for buying, and the reply
        // opens the contact dialog.
        HttpSend.postContactService("1",CMD.URL_CONTACTSERVICE,this);
    }
    @Override
    public void onBuyMobilePhone(String orderId) {
        HttpSend.postContactService("0",CMD.URL_CONTACTSERVICE,this);
    }
    @Override
    public void onCanclePhone(String orderId) {
        showDefaultDialog(orderId,"cancelOrder",  "确认取消订单吗？","","确认","取消");
    }
    @Override
    public void onGoToPayment(String orderId) {
        // The reply, tagged URL_APPClickToPay, opens OrderActivity with the returned order.
        Map<String, Object> map = JsonUtils.getMap();
        map.put("orderId", orderId);
        HttpSend.postRequest(CMD.URL_APPClickToPay, map, this);
    }
    @Override
    public void onPayBill(String orderId) {
        // The order id is not used; MainActivity is started with intent_tag set to payBill.
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.putExtra("intent_tag","payBill");
        startActivity(intent);
    }

    @Override
    public void onLookLogistics(String orderId) {
        // The user id is read from global data with an empty default, and the reply opens the
        // tracking page.
        HttpSend.postAppLogistics(app.getGlobalData(Configure.SP_TAG.UUID,"").toString(),orderId,CMD.URL_APPLOGISTICS,this);
    }
    @Override
    public void onConfirmReceipt(String orderId) {
        showDefaultDialog(orderId,"confirmTheGoods", "确认已经收到货物？","","确认","取消");
    }
    @Override
    public void onRepair(String orderId) {
        HttpSend.postRepairUrl(app.getGlobalData(Configure.SP_TAG.UUID,"").toString(),orderId,CMD.URL_RepairUrl,this);
    }
    /** Every countdown started by the bound rows, so that all of them can be stopped. */
    private ArrayList<TimeCount> timeCounts = new ArrayList<>();
    @Override
    public void onCountTime(TextView textView, long orderCountTime) {
        // orderCountTime is the remaining time in milliseconds, ticked once a second; each timer
        // is recorded before it starts so cancelTime can reach it.
        TimeCount count = new TimeCount(textView, orderCountTime, 1000);
        timeCounts.add(count);
        count.start();

    }

    /**
     * Cancels every recorded timer and then empties the list, so the list does not grow across
     * rebinds and no timer is cancelled twice.
     */
    private void cancelTime() {
        for (TimeCount count : timeCounts) {
            count.cancel();
        }
        timeCounts.clear();
    }

    @Override
    public void onDestroy() {
        // Stops the timers first, so no tick or finish runs against the views or activity of a
        // destroyed fragment.
        cancelTime();
        super.onDestroy();
    }

    /**
     * Reads the duration as a time of day in GMT so no local offset is added: 3,725,000 ms gives
     * 01:02:05. Whole days are dropped, so 90,000,000 ms (25 hours) shows 01:00:00.
     */
    private String formatTime(long milsec) {
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
        df.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        return df.format(milsec);
    }

    /**
     * Countdown bound to one row's TextView; it relies on the fragment's formatTime,
     * rentOrderActivity and adapter, so it works only while the fragment holds them.
     */
    class TimeCount extends CountDownTimer {
        TextView textView;

        public TimeCount(TextView view, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            textView = view;
        }

        @Override
        public void onFinish() {
            // When time runs out, onPost is called without setting isFirst, unlike the other
            // refreshes, and all countdowns stop, this one included.
            rentOrderActivity.onPost();
            cancelTime();
            rentOrderAdapter1.notifyDataSetChanged();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // With 59,000 ms left the row shows the prefix followed by 00:00:59.
            textView.setText("倒计时 " + formatTime(millisUntilFinished));
        }
    }


}
