package com.fenradex.jinrizuji;

import static com.fenradex.jinrizuji.HomeProductTest.openProduct;
import static com.fenradex.jinrizuji.HomeProductTest.openSpec;
import static com.fenradex.jinrizuji.HomeProductTest.pick;
import static com.fenradex.jinrizuji.HomeProductTest.text;
import static com.fenradex.jinrizuji.HomeProductTest.waitNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;

import com.fenradex.jinrizuji.app.activity.BillDetailsActivity;
import com.fenradex.jinrizuji.app.activity.MainActivity;
import com.fenradex.jinrizuji.app.activity.OrderActivity;
import com.fenradex.jinrizuji.app.activity.PayResultActivity;
import com.fenradex.jinrizuji.app.activity.ProductActivity;
import com.fenradex.jinrizuji.app.activity.my.PublicWebViewActivity;
import com.fenradex.jinrizuji.app.activity.my.RentOrderActivity;
import com.fenradex.jinrizuji.app.bean.RentOrderList;
import com.fenradex.jinrizuji.app.fragment.rentorder.ConductFragment;
import com.fenradex.jinrizuji.framework.SApplication;
import com.fenradex.jinrizuji.framework.util.SPUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

public class OrderPayTest extends AppHarness {
    private ActivityController<MainActivity> main;

    /** From the launcher to the home tab, keeping MainActivity's controller for the intents it is sent later. */
    private MainActivity startMain() {
        SApplication.getInstance().setGlobalData("isFirst", false);
        Activity loading = launch();
        pass(Duration.ofSeconds(2));
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(loading).getNextStartedActivity()).setup();
        return main.get();
    }

    /** Logs in, picks 曜石黑 / 12 months / 128G of the first product and rents it: the order confirmation. */
    private OrderActivity confirm(String phone) {
        MainActivity home = startMain();
        login(phone);
        ProductActivity product = openProduct(home);
        Dialog spec = openSpec(product);
        pick(spec, "曜石黑", "12", "128G");
        spec.findViewById(R.id.btn_accomplish).performClick();
        return waitNext(product, OrderActivity.class);
    }

    /** Ticks the protocol box and places the order: the pay dialog's view. */
    private View placeOrder(OrderActivity order) {
        click(order, R.id.cb_protocol);
        click(order, R.id.btn_pay);
        waitFor(() -> order.getSupportFragmentManager().findFragmentByTag("payDialog") != null);
        return ((DialogFragment) order.getSupportFragmentManager().findFragmentByTag("payDialog")).getDialog().getWindow().getDecorView();
    }

    /** Delivers an intent that a screen sent to the singleTask MainActivity. */
    private void toMain(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        main.newIntent(intent);
    }

    /** What the server holds now, asked with the app's session. */
    private JSONObject ask(String cmd, String params) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + cmd).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"token\":\"" + SPUtils.get("TOKEN", "") + "\",\"params\":" + params + "}").getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("detail");
    }

    @Test
    public void confirmationPlacesOrderWithAddressAndRemark() throws Exception {
        OrderActivity order = confirm(SAMPLE_PHONE);
        assertEquals("订单确认", text(order, R.id.tv_title));
        assertEquals("星耀 S10", text(order, R.id.tv_order_title));
        assertEquals("颜色：曜石黑", text(order, R.id.tv_config));
        assertEquals("￥99.00/月", text(order, R.id.tv_number));
        assertEquals("12个月\n￥99.00\n￥15.00", text(order, R.id.tv_des));
        assertEquals("￥114.00", text(order, R.id.tv_money));
        assertEquals("收货人：张三", text(order, R.id.tv_recipients));
        assertEquals("常用地址：北京市北京市朝阳区建国路88号1单元101", text(order, R.id.tv_site));
        assertEquals(View.GONE, order.findViewById(R.id.tv_site_add).getVisibility());

        click(order, R.id.tv_protocol);
        Intent page = shadowOf(order).getNextStartedActivity();
        assertEquals(PublicWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("服务协议", page.getStringExtra("name"));
        assertTrue(page.getStringExtra("url").startsWith(server.baseUrl() + "pages/service.html"));
        assertEquals(View.VISIBLE, order.findViewById(R.id.tv_borrow).getVisibility());
        click(order, R.id.tv_borrow);
        page = shadowOf(order).getNextStartedActivity();
        assertEquals("借款协议", page.getStringExtra("name"));
        assertTrue(page.getStringExtra("url").startsWith(server.baseUrl() + "pages/loan.html"));

        // 未勾选协议不能下单
        click(order, R.id.btn_pay);
        assertEquals("请阅读租机服务协议", ShadowToast.getTextOfLatestToast());
        type(order, R.id.et_remark, "工作日送货");
        View pay = placeOrder(order);
        assertEquals("￥114.00", text(pay, R.id.tv_money));
        JSONObject placed = ask("getAllOrder", "{}").getJSONArray("active").getJSONObject(0);
        assertEquals("待付款", placed.getString("statusName"));
        JSONObject held = ask("appClickToPay", "{\"orderId\":\"" + placed.getString("orderId") + "\"}");
        assertEquals("工作日送货", held.getString("message"));
        assertEquals("建国路88号1单元101", held.getJSONObject("addresses").getString("address"));
    }

    @Test
    public void noDefaultAddressShowsPromptAndBlocksPaying() {
        OrderActivity order = confirm("13800000001");
        assertEquals(View.VISIBLE, order.findViewById(R.id.tv_site_add).getVisibility());
        assertEquals(View.VISIBLE, order.findViewById(R.id.iv_site_add).getVisibility());
        assertEquals(View.GONE, order.findViewById(R.id.rl_site).getVisibility());
        // 地址先于协议检查
        click(order, R.id.btn_pay);
        assertEquals("请选择常用地址", ShadowToast.getTextOfLatestToast());
        click(order, R.id.cb_protocol);
        click(order, R.id.btn_pay);
        assertEquals("请选择常用地址", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unpaidAnswerShowsFailureAndResultButtonsLeadOn() {
        OrderActivity order = confirm(SAMPLE_PHONE);
        View pay = placeOrder(order);
        assertTrue(((CheckBox) pay.findViewById(R.id.cb_zfb_pay)).isChecked());
        pay.findViewById(R.id.btn_pay).performClick();
        PayResultActivity result = waitNext(order, PayResultActivity.class);
        assertEquals("支付失败", text(result, R.id.tv_state));
        assertEquals("支付失败", text(result, R.id.tv_title));
        assertEquals("", text(result, R.id.tv_des));

        click(result, R.id.btn_order);
        toMain(result);
        assertEquals(RentOrderActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        for (int id : new int[]{R.id.btn_home, R.id.iv_left}) {
            click(result, id);
            assertEquals("home", shadowOf(result).getNextStartedActivity().getStringExtra(MainActivity.INTENT_TAG));
        }
        result.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("home", shadowOf(result).getNextStartedActivity().getStringExtra(MainActivity.INTENT_TAG));
    }

    @Test
    public void onlyAlipayCanBeChosen() {
        View pay = placeOrder(confirm(SAMPLE_PHONE));
        CheckBox alipay = pay.findViewById(R.id.cb_zfb_pay);
        CheckBox wechat = pay.findViewById(R.id.cb_wx_pay);
        alipay.performClick();
        assertFalse(alipay.isChecked());
        pay.findViewById(R.id.btn_pay).performClick();
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        wechat.performClick();
        assertFalse(wechat.isChecked());
        assertEquals("暂不支持微信支付", ShadowToast.getTextOfLatestToast());
        pay.findViewById(R.id.rl_yh_pay).performClick();
        assertFalse(((CheckBox) pay.findViewById(R.id.cb_yh_pay)).isChecked());
        assertEquals("暂不支持银行支付", ShadowToast.getTextOfLatestToast());
        pay.findViewById(R.id.btn_pay).performClick();
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        pay.findViewById(R.id.rl_zfb_pay).performClick();
        assertTrue(alipay.isChecked());
    }

    @Test
    public void closingNewOrderDialogCancelsPaymentAndOpensOrderList() {
        OrderActivity order = confirm(SAMPLE_PHONE);
        View pay = placeOrder(order);
        pay.findViewById(R.id.tv_close).performClick();
        toMain(order);
        RentOrderActivity list = next(main.get(), RentOrderActivity.class);
        ConductFragment active = null;
        for (Fragment f : list.getSupportFragmentManager().getFragments()) if (f instanceof ConductFragment) active = (ConductFragment) f;
        ConductFragment conduct = active;
        waitFor(() -> !conduct.dataActive.isEmpty());
        RentOrderList first = conduct.dataActive.get(0);
        assertEquals("星耀 S10", first.getProductName());
        assertEquals("待付款", first.getStatusName());
        assertEquals("首期应付 ¥114.00,支付未完成", first.getMsg());
        assertTrue(Long.parseLong(first.getRightMsg()) > 1700);
    }

    @Test
    @Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay.sdk")
    public void paidAnswerShowsSuccessForOrderAndBill() throws Exception {
        OrderActivity order = confirm(SAMPLE_PHONE);
        View pay = placeOrder(order);
        pay.findViewById(R.id.btn_pay).performClick();
        PayResultActivity result = waitNext(order, PayResultActivity.class);
        assertEquals("支付成功", text(result, R.id.tv_state));
        assertEquals("手机将在1-3天送到您的手上，请您关注物流状态", text(result, R.id.tv_des));
        String no = ask("getAllOrder", "{}").getJSONArray("active").getJSONObject(0).getString("orderNo");
        assertTrue(PaidPayTask.orderInfo.contains("out_trade_no=" + no + "&total_amount=114.00"));

        // 账单:appAlipayPay 带账单的 repayId
        click(main.get(), R.id.linearLayout2);
        waitFor(() -> main.get().findViewById(R.id.rv_bill) != null);
        RecyclerView bills = main.get().findViewById(R.id.rv_bill);
        waitFor(() -> bills.getAdapter() != null && bills.getAdapter().getItemCount() > 0);
        bills.measure(0, 0);
        bills.layout(0, 0, 1080, 1920);
        bills.getChildAt(0).performClick();
        BillDetailsActivity details = next(main.get(), BillDetailsActivity.class);
        waitFor(() -> text(details, R.id.tv_pay_date).length() > 0);
        click(details, R.id.btn_pay);
        waitFor(() -> details.getSupportFragmentManager().findFragmentByTag("payDialog") != null);
        ((DialogFragment) details.getSupportFragmentManager().findFragmentByTag("payDialog")).getDialog().findViewById(R.id.btn_pay).performClick();
        assertEquals("支付成功", text(waitNext(details, PayResultActivity.class), R.id.tv_state));
        assertTrue(PaidPayTask.orderInfo.contains("out_trade_no=" + text(details, R.id.tv_number) + "-"
                + text(details, R.id.tv_pay_date).replaceAll("\\D", "") + "&"));
    }
}
