/*
 * Drives renting from the product screen to payment against the backend through the harness
 * helpers. confirm() logs a phone in, carries one spec pick from the product screen to
 * OrderActivity and sets main. placeOrder() then ticks the protocol box and pays, which yields the
 * pay dialog. Each test builds on those two steps, then checks the confirmation screen, the
 * pay-method rules, the result screen or the order list. Where the screen alone cannot show an
 * effect, the test reads the server's side back with post(). confirm() must run before main is
 * used, because only it assigns the field.
 */
package com.fenradex.jinrizuji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;

import com.fenradex.jinrizuji.app.activity.MainActivity;
import com.fenradex.jinrizuji.app.activity.OrderActivity;
import com.fenradex.jinrizuji.app.activity.PayResultActivity;
import com.fenradex.jinrizuji.app.activity.ProductActivity;
import com.fenradex.jinrizuji.app.activity.my.PublicWebViewActivity;
import com.fenradex.jinrizuji.app.activity.my.RentOrderActivity;
import com.fenradex.jinrizuji.app.bean.RentOrderList;
import com.fenradex.jinrizuji.app.fragment.rentorder.ConductFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class OrderPayTest extends AppHarness {
    /**
     * Assigned by confirm(). It is kept so that an intent started from a later screen can be
     * handed back to this same MainActivity through newIntent.
     */
    private ActivityController<MainActivity> main;

    /** Logs in, picks 曜石黑 / 12 months / 128G of the first product and rents it: the order confirmation. */
    private OrderActivity confirm(String phone) {
        main = mainController();
        login(phone);
        ProductActivity product = openProduct(main.get());
        Dialog spec = openSpec(product);
        pick(spec, "曜石黑", "12", "128G");
        // btn_accomplish confirms the pick. The confirmation screen is then taken from the
        // activity that the product screen started.
        spec.findViewById(R.id.btn_accomplish).performClick();
        return follow(product, OrderActivity.class).get();
    }

    /** Ticks the protocol box and places the order: the pay dialog's view. */
    private Dialog placeOrder(OrderActivity order) {
        // The box is ticked before btn_pay because an unticked box is refused with a toast, as the
        // first test shows, and then no pay dialog appears.
        click(order, R.id.cb_protocol);
        click(order, R.id.btn_pay);
        return dialogOf(order, "payDialog");
    }

    /** Job 12: the summary, the agreements, the protocol box refused unticked; payOrder with address and remark opens the pay dialog. */
    @Test
    public void confirmationPlacesOrderWithAddressAndRemark() throws Exception {
        OrderActivity order = confirm(SAMPLE_PHONE);
        assertEquals("订单确认", text(order, R.id.tv_title));
        assertEquals("星耀 S10", text(order, R.id.tv_order_title));
        assertEquals("颜色：曜石黑", text(order, R.id.tv_config));
        assertEquals("￥99.00/月", text(order, R.id.tv_number));
        assertEquals("12个月\n￥99.00\n￥15.00", text(order, R.id.tv_des));
        // 114.00 is the 99.00 monthly rent plus the 15.00 listed after it in tv_des. The pay
        // dialog, the order-list message and the paid order string all expect this same figure.
        assertEquals("￥114.00", text(order, R.id.tv_money));
        assertEquals("收货人：张三", text(order, R.id.tv_recipients));
        assertEquals("常用地址：北京市市辖区朝阳区建国路88号1单元101", text(order, R.id.tv_site));
        // tv_site_add stays hidden because this phone has a default address. The no-address test
        // checks the opposite case.
        assertEquals(View.GONE, order.findViewById(R.id.tv_site_add).getVisibility());

        click(order, R.id.tv_protocol);
        // getNextStartedActivity removes the intent it returns, so each agreement's intent is read
        // right after its own click.
        Intent page = shadowOf(order).getNextStartedActivity();
        assertEquals(PublicWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("服务协议", page.getStringExtra("name"));
        // Only the start of the URL is checked, so anything after the page name does not matter.
        assertTrue(page.getStringExtra("url").startsWith(server.baseUrl() + "pages/service.html"));
        // The loan link is asserted visible before it is clicked, because performClick would fire
        // on a hidden view too.
        assertEquals(View.VISIBLE, order.findViewById(R.id.tv_borrow).getVisibility());
        click(order, R.id.tv_borrow);
        page = shadowOf(order).getNextStartedActivity();
        assertEquals("借款协议", page.getStringExtra("name"));
        assertTrue(page.getStringExtra("url").startsWith(server.baseUrl() + "pages/loan.html"));
        click(order, R.id.tv_insurance);
        page = shadowOf(order).getNextStartedActivity();
        assertEquals("保险协议", page.getStringExtra("name"));
        assertTrue(page.getStringExtra("url").startsWith(server.baseUrl() + "pages/safe.html"));

        // 未勾选协议不能下单
        click(order, R.id.btn_pay);
        assertEquals("请阅读租机服务协议", ShadowToast.getTextOfLatestToast());
        // The remark is typed after the refused tap and before the order is placed, so it must
        // travel with the order. appClickToPay returns it below as message.
        type(order, R.id.et_remark, "工作日送货");
        Dialog pay = placeOrder(order);
        assertEquals("￥114.00", text(pay, R.id.tv_money));
        // The first entry of the server's active list is taken as the order just placed, still in
        // 待付款.
        JSONObject placed = post("getAllOrder", "{}").getJSONArray("active").getJSONObject(0);
        assertEquals("待付款", placed.getString("statusName"));
        // Asking appClickToPay for that order id returns the stored remark and the default
        // address, which proves both went with the order.
        JSONObject held = post("appClickToPay", "{\"orderId\":\"" + placed.getString("orderId") + "\"}");
        assertEquals("工作日送货", held.getString("message"));
        assertEquals("建国路88号1单元101", held.getJSONObject("addresses").getString("address"));
    }

    /** Job 12: no default address: the add prompt, and the address is asked for before the protocol box. */
    @Test
    public void noDefaultAddressShowsPromptAndBlocksPaying() {
        // This phone has no default address on the server, so the add prompt replaces rl_site.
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

    /** Job 13: Alipay preselected; the stand-in answers unpaid: 支付失败; the result screen's buttons and keys lead on. */
    @Test
    public void unpaidAnswerShowsFailureAndResultButtonsLeadOn() {
        OrderActivity order = confirm(SAMPLE_PHONE);
        Dialog pay = placeOrder(order);
        // cb_zfb_pay is already ticked when the dialog opens, so paying needs no pick.
        assertTrue(((CheckBox) pay.findViewById(R.id.cb_zfb_pay)).isChecked());
        // Without the PaidPayTask shadow, paying ends on the result screen with 支付失败 and an empty
        // tv_des.
        pay.findViewById(R.id.btn_pay).performClick();
        PayResultActivity result = follow(order, PayResultActivity.class).get();
        assertEquals("支付失败", text(result, R.id.tv_state));
        assertEquals("支付失败", text(result, R.id.tv_title));
        assertEquals("", text(result, R.id.tv_des));

        // MainActivity takes the tags (AccountTest): orderList opens the order list over home.
        click(result, R.id.btn_order);
        assertEquals("orderList", shadowOf(result).getNextStartedActivity().getStringExtra(MainActivity.INTENT_TAG));
        // btn_home and iv_left share one loop because both must send the home tag.
        for (int id : new int[]{R.id.btn_home, R.id.iv_left}) {
            click(result, id);
            assertEquals("home", shadowOf(result).getNextStartedActivity().getStringExtra(MainActivity.INTENT_TAG));
        }
        // The back key is sent as a key-down event. Like the two buttons, it leads to an intent
        // tagged home.
        result.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("home", shadowOf(result).getNextStartedActivity().getStringExtra(MainActivity.INTENT_TAG));
    }

    /** Job 13: none selected, WeChat and bank are refused. */
    @Test
    public void onlyAlipayCanBeChosen() {
        Dialog pay = placeOrder(confirm(SAMPLE_PHONE));
        CheckBox alipay = pay.findViewById(R.id.cb_zfb_pay);
        CheckBox wechat = pay.findViewById(R.id.cb_wx_pay);
        // Clicking the ticked box unticks it, which leaves no method chosen, and btn_pay then
        // refuses.
        alipay.performClick();
        assertFalse(alipay.isChecked());
        pay.findViewById(R.id.btn_pay).performClick();
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        // The wx box does not stay ticked after a click, and a toast explains why.
        wechat.performClick();
        assertFalse(wechat.isChecked());
        assertEquals("暂不支持微信支付", ShadowToast.getTextOfLatestToast());
        // The yh method is tried through its row rather than its box, and its box stays unticked.
        pay.findViewById(R.id.rl_yh_pay).performClick();
        assertFalse(((CheckBox) pay.findViewById(R.id.cb_yh_pay)).isChecked());
        assertEquals("暂不支持银行支付", ShadowToast.getTextOfLatestToast());
        // After both refusals nothing is selected, so paying is still refused.
        pay.findViewById(R.id.btn_pay).performClick();
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        // Selecting works through the row rl_zfb_pay as well as through the box.
        pay.findViewById(R.id.rl_zfb_pay).performClick();
        assertTrue(alipay.isChecked());
    }

    /** Job 13: closing the new order's dialog sends cancelPay and opens the order list, where it waits unpaid. */
    @Test
    public void closingNewOrderDialogCancelsPaymentAndOpensOrderList() {
        OrderActivity order = confirm(SAMPLE_PHONE);
        Dialog pay = placeOrder(order);
        pay.findViewById(R.id.tv_close).performClick();
        Intent toMain = shadowOf(order).getNextStartedActivity();
        assertEquals("orderList", toMain.getStringExtra(MainActivity.INTENT_TAG));
        // The intent is delivered to the same MainActivity through its controller, which must then
        // open RentOrderActivity.
        main.newIntent(toMain);
        RentOrderActivity list = next(main.get(), RentOrderActivity.class);
        ConductFragment active = null;
        // The loop keeps the last ConductFragment among the list's fragments.
        for (Fragment f : list.getSupportFragmentManager().getFragments()) if (f instanceof ConductFragment) active = (ConductFragment) f;
        // The value is copied into a variable assigned once, because active is reassigned in the
        // loop and a lambda may capture only effectively final locals.
        ConductFragment conduct = active;
        // dataActive may still be empty when the screen opens, so the test waits for an entry.
        waitFor(() -> !conduct.dataActive.isEmpty());
        RentOrderList first = conduct.dataActive.get(0);
        assertEquals("星耀 S10", first.getProductName());
        assertEquals("待付款", first.getStatusName());
        // The message repeats the 114.00 from the confirmation screen and marks the payment as
        // unfinished.
        assertEquals("首期应付 ¥114.00,支付未完成", first.getMsg());
        // getRightMsg must hold digits only. Otherwise parseLong throws NumberFormatException and
        // the test fails.
        assertTrue(Long.parseLong(first.getRightMsg()) > 1700);
    }

    /** Job 13: a paid answer (test-only stand-in) shows 支付成功 and the delivery note; appAlipayFirst's order string names the order. */
    @Test
    @Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay.sdk")
    public void paidAnswerShowsSuccessAndDeliveryNote() throws Exception {
        // The shadow takes effect only because com.alipay.sdk is listed as instrumented, since
        // Robolectric applies shadows only to classes it instruments.
        OrderActivity order = confirm(SAMPLE_PHONE);
        Dialog pay = placeOrder(order);
        pay.findViewById(R.id.btn_pay).performClick();
        PayResultActivity result = follow(order, PayResultActivity.class).get();
        assertEquals("支付成功", text(result, R.id.tv_state));
        assertEquals("手机将在1-3天送到您的手上，请您关注物流状态", text(result, R.id.tv_des));
        // orderNo is read from the first active order on the server, as in the first test.
        String no = post("getAllOrder", "{}").getJSONArray("active").getJSONObject(0).getString("orderNo");
        // PaidPayTask keeps the string handed to payV2 in a static field. It must hold the
        // server's order number next to the total, as in
        // out_trade_no=<orderNo>&total_amount=114.00.
        assertTrue(PaidPayTask.orderInfo.contains("out_trade_no=" + no + "&total_amount=114.00"));
    }
}
