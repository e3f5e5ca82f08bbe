/*
 * Covers the rent-order screen and the bill list against the backend. sampleOrders() logs the
 * sample phone in and opens the orders, and tab() switches pages of the tab strip. buttons()
 * reduces a row to its status and visible button labels, so whole lists can be compared as string
 * lists. Tests act on rows found by status text and take order ids from ConductFragment's
 * dataActive. serverCall() changes orders on the server, so tests can check that a reload or
 * countdown picks the change up. bills() opens the bill page for the sample phone, and the bill
 * test pays through the PaidPayTask shadow.
 */
package com.fenradex.jinrizuji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenradex.jinrizuji.app.activity.BillDetailsActivity;
import com.fenradex.jinrizuji.app.activity.MainActivity;
import com.fenradex.jinrizuji.app.activity.OrderActivity;
import com.fenradex.jinrizuji.app.activity.PayResultActivity;
import com.fenradex.jinrizuji.app.activity.my.RentOrderActivity;
import com.fenradex.jinrizuji.app.bean.OrderBean;
import com.fenradex.jinrizuji.app.bean.RentOrderList;
import com.fenradex.jinrizuji.app.fragment.rentorder.ConductFragment;
import com.fenradex.jinrizuji.app.util.DialogUtil;
import com.fenradex.jinrizuji.app.widget.DefaultDialog;
import com.fenradex.jinrizuji.framework.widget.NetDialog;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs 14 (rent orders) and 15 (bills). The tall screen lays out every row of a list. */
@Config(qualifiers = "h3000dp")
public class RentOrderBillTest extends AppHarness {

    /** A row's status and its shown buttons, e.g. "待付款:取消订单,去支付,". */
    static String buttons(View row) {
        // The status text comes first, then each visible child of the button bar followed by a
        // comma. Hidden buttons are skipped, so only what the user sees is compared.
        StringBuilder b = new StringBuilder(text(row, R.id.textView1)).append(':');
        // The bar is found as the parent of button1, so every button of a row must share that
        // parent. Each visible child is cast to TextView.
        ViewGroup bar = (ViewGroup) row.findViewById(R.id.button1).getParent();
        for (int i = 0; i < bar.getChildCount(); i++)
            if (bar.getChildAt(i).getVisibility() == View.VISIBLE) b.append(((TextView) bar.getChildAt(i)).getText()).append(',');
        return b.toString();
    }

    static RecyclerView tab(RentOrderActivity orders, int i, int list) {
        ((ViewGroup) orders.findViewById(R.id.tabPageIndicator)).getChildAt(i).performClick();
        // Half a second passes before the list is looked up by id across the whole activity,
        // giving the page switch time to show it.
        pass(Duration.ofMillis(500));
        return orders.findViewById(list);
    }

    static String orderId(RentOrderActivity orders, String status) {
        // Only ConductFragment's dataActive is searched, so only active-tab orders can be found,
        // and the first order with the status wins.
        for (Fragment f : orders.getSupportFragmentManager().getFragments())
            if (f instanceof ConductFragment)
                for (RentOrderList o : ((ConductFragment) f).dataActive) if (o.getStatusName().equals(status)) return o.getOrderId();
        // When no order matches, the test fails with the status as the message.
        throw new AssertionError(status);
    }

    /** A change made on the server behind the app's back. */
    void serverCall(String cmd, String orderId) throws Exception {
        // The id is placed into a JSON body by string concatenation and sent to cmd. Only a later
        // reload in the app shows the effect.
        post(cmd, "{\"orderId\":\"" + orderId + "\"}");
    }

    RentOrderActivity sampleOrders(MainActivity main) {
        login(SAMPLE_PHONE);
        return orders(main);
    }

    /** Job 14: mine → 租赁订单; tabs switch pages; each status shows its buttons. */
    @Test
    public void rentOrdersShowTabsAndButtonsPerStatus() {
        RentOrderActivity orders = sampleOrders(launchToMain());
        assertEquals("租赁订单", text(orders, R.id.tv_title));
        ViewGroup tabs = orders.findViewById(R.id.tabPageIndicator);
        assertTrue(tabs.getChildAt(0).isSelected());
        List<String> active = new ArrayList<>();
        for (View r : rows(orders.findViewById(R.id.myRecyclerView1))) active.add(buttons(r));
        // Seven active orders are expected. The strings pin both the row order and the visible
        // buttons for each status.
        assertEquals(List.of("租赁中:报修,购买手机,归还手机,", "已逾期:报修,已交款结算,", "租赁中:报修,已交款结算,",
                "待收货:查看物流,确认收货,", "已发货:查看物流,确认收货,", "待发货:查看物流,确认收货,", "待付款:取消订单,去支付,"), active);
        // Row 2, the second 租赁中 order, shows how many of its six instalments are paid.
        assertEquals("已还2/6期", text(rows(orders.findViewById(R.id.myRecyclerView1)).get(2), R.id.textView2));
        RecyclerView completed = tab(orders, 1, R.id.myRecyclerView2);
        assertEquals("已完成", ((TextView) tabs.getChildAt(1)).getText());
        assertTrue(tabs.getChildAt(1).isSelected() && !tabs.getChildAt(0).isSelected());
        assertEquals("已完成:继续租赁,", buttons(rows(completed).get(0)));
        RecyclerView cancelled = tab(orders, 2, R.id.myRecyclerView_cancle);
        assertEquals("已取消", ((TextView) tabs.getChildAt(2)).getText());
        // The cancelled tab starts with two orders, and the cancel test expects three after one
        // more is cancelled.
        assertEquals(2, rows(cancelled).size());
        assertEquals("已取消:继续租赁,", buttons(rows(cancelled).get(1)));
        // textView6 of a cancelled row holds its reason, and the second row was not paid in time.
        assertEquals("超时未支付", text(rows(cancelled).get(1), R.id.textView6));
    }

    /** Job 14: cancel and confirm receipt ask first, then move the order; a refusal shows as a tip. */
    @Test
    public void cancelAndConfirmReceiptAskFirstThenMoveTheOrder() {
        RentOrderActivity orders = sampleOrders(launchToMain());
        RecyclerView active = orders.findViewById(R.id.myRecyclerView1);
        // button1 of the 待付款 row only opens a question dialog.
        click(row(active, R.id.textView1, "待付款"), R.id.button1);
        Dialog ask = dialog();
        assertEquals("确认取消订单吗？", text(ask, R.id.textView2));
        // The dialog's button1 declines, so the dialog closes and the order stays, which lets the
        // same row be clicked again.
        click(ask, R.id.button1);
        assertFalse(ask.isShowing());
        click(row(active, R.id.textView1, "待付款"), R.id.button1);
        click(dialog(), R.id.button2);
        // The test waits for both the 取消成功 toast and the list shrinking from seven rows to six.
        waitFor(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()) && active.getAdapter().getItemCount() == 6);
        // The cancelled tab now lists three orders: the earlier two plus this one.
        assertEquals(3, rows(tab(orders, 2, R.id.myRecyclerView_cancle)).size());
        // Switching back to tab 0 makes the active list the shown page again before its rows are
        // clicked.
        tab(orders, 0, R.id.myRecyclerView1);

        click(row(active, R.id.textView1, "待发货"), R.id.button4);
        assertEquals("确认已经收到货物？", text(dialog(), R.id.textView2));
        click(dialog(), R.id.button2);
        // For 待发货 the server refuses to confirm receipt, and the refusal appears in a NetDialog
        // rather than as a toast.
        Dialog tip = shown(NetDialog.class, null);
        assertEquals("商品尚未发货", text(tip, R.id.content));
        // btn_OkUp closes the tip before the next order is tried.
        click(tip, R.id.btn_OkUp);
        click(row(active, R.id.textView1, "已发货"), R.id.button4);
        click(dialog(), R.id.button2);
        // The test waits until no row reads 已发货, which means the reload after confirming has run.
        waitFor(() -> rows(active).stream().noneMatch(r -> text(r, R.id.textView1).equals("已发货")));
        // Index 4 held the 已发货 row among the six, and it now shows 租赁中 with repair and settle
        // buttons.
        assertEquals("租赁中:报修,已交款结算,", buttons(rows(active).get(4)));
    }

    /** Job 14: pay (the order's confirmation, type 1), logistics, repair, continue (tag home), settle (tag payBill; AccountTest delivers tags). */
    @Test
    public void rowButtonsOpenPayLogisticsRepairHomeAndBillTab() {
        RentOrderActivity orders = sampleOrders(launchToMain());
        RecyclerView active = orders.findViewById(R.id.myRecyclerView1);
        click(row(active, R.id.textView1, "待付款"), R.id.button2);
        Intent pay = started(orders);
        // Paying from the list starts OrderActivity with type 1 and carries the order as an
        // OrderBean parcelable.
        assertEquals(1, pay.getIntExtra("type", 0));
        assertEquals(orderId(orders, "待付款"), ((OrderBean) pay.getParcelableExtra("order")).getOrderId());
        // Started with that intent, OrderActivity shows ￥124.00 for this existing order, not the
        // 114.00 of the new rent in OrderPayTest.
        assertEquals("￥124.00", text(start(OrderActivity.class, pay), R.id.tv_money));

        // button3 on a shipped order and button5 on an overdue one open web pages whose URLs carry
        // orderId as a query parameter.
        click(row(active, R.id.textView1, "已发货"), R.id.button3);
        Intent logistics = started(orders);
        assertEquals("查看物流", logistics.getStringExtra("name"));
        assertTrue(logistics.getStringExtra("url").startsWith(server.baseUrl() + "pages/logistics.html?orderId="));
        click(row(active, R.id.textView1, "已逾期"), R.id.button5);
        Intent repair = started(orders);
        assertEquals("报修", repair.getStringExtra("name"));
        assertTrue(repair.getStringExtra("url").startsWith(server.baseUrl() + "pages/repair.html?orderId="));

        // The first row of tab 1 is completed, and its button9 sends the home tag.
        click(rows(tab(orders, 1, R.id.myRecyclerView2)).get(0), R.id.button9);
        assertEquals("home", started(orders).getStringExtra(MainActivity.INTENT_TAG));
        // Switching back to tab 0 returns its list, where the 已逾期 row's button7 sends payBill.
        click(row(tab(orders, 0, R.id.myRecyclerView1), R.id.textView1, "已逾期"), R.id.button7);
        assertEquals("payBill", started(orders).getStringExtra(MainActivity.INTENT_TAG));
    }

    /** Job 14: buy and return show the server's text; 呼叫 needs a SIM, then the call permission. */
    @Test
    public void buyAndReturnShowServiceTextAndCallNeedsSimAndPermission() {
        RentOrderActivity orders = sampleOrders(launchToMain());
        // Row 0 is the 租赁中 order that shows both the buy and the return buttons.
        View full = rows(orders.findViewById(R.id.myRecyclerView1)).get(0);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // With no SIM, confirming the buy dialog toasts 无SIM卡 and closes the dialog.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        click(full, R.id.button6);
        Dialog buy = dialog();
        assertEquals("租期已满,可按剩余价值买断手机。请致电客服 400-800-1234 办理购买。", text(buy, R.id.textView2));
        click(buy, R.id.button2);
        assertEquals("无SIM卡", ShadowToast.getTextOfLatestToast());
        assertFalse(buy.isShowing());

        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        // With the SIM ready and the call permission denied, confirming the return dialog now
        // stops at the permission and explains it in a NetDialog.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        click(full, R.id.button8);
        Dialog back = shown(DefaultDialog.class, buy);
        assertEquals("请致电客服 400-800-1234 预约归还,快递上门取件,验机后结清订单。", text(back, R.id.textView2));
        click(back, R.id.button2);
        assertEquals("您缺少拨打电话权限请在设置中打开,否则部分功能无法使用", text(shown(NetDialog.class, null), R.id.content));
        // Once the permission is granted, the same steps end in an ACTION_CALL intent to the
        // number named in the dialog text.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        click(full, R.id.button8);
        click(shown(DefaultDialog.class, back), R.id.button2);
        Intent call = shadowOf(orders).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-800-1234", call.getDataString());
    }

    /** Job 14: the unpaid countdown reloads at zero; pull to refresh reloads. */
    @Test
    public void unpaidCountdownReloadsAtZeroAndPullToRefreshReloads() throws Exception {
        RentOrderActivity orders = sampleOrders(launchToMain());
        RecyclerView active = orders.findViewById(R.id.myRecyclerView1);
        // a reload binds the rows again: the countdown stays on the unpaid row alone (each reload asks twice:
        // the first answer reloads page 0 once more, so both are awaited through the loading dialog)
        waitFor(() -> DialogUtil.loadingDialog == null && rows(active).stream().anyMatch(r -> text(r, R.id.textView2).startsWith("倒计时")));
        // The server confirms the 已发货 order while the app still shows the old list, and onRefresh
        // makes the change appear.
        serverCall("confirmTheGoods", orderId(orders, "已发货"));
        orders.onRefresh();
        waitFor(() -> DialogUtil.loadingDialog == null && rows(active).stream().noneMatch(r -> text(r, R.id.textView1).equals("已发货")));
        // Two seconds pass so the countdown ticks over the rebound rows. Each row must show 倒计时
        // exactly when it is 待付款, so no countdown is left on a reused row.
        pass(Duration.ofSeconds(2));
        for (View r : rows(active))
            assertEquals(text(r, R.id.textView1).equals("待付款"), text(r, R.id.textView2).startsWith("倒计时"));
        TextView left = row(active, R.id.textView1, "待付款").findViewById(R.id.textView2);
        // The pattern accepts 24 or 25 minutes left, for example 倒计时 00:25:10.
        waitFor(() -> left.getText().toString().matches("倒计时 00:2[45]:\\d\\d"));
        String start = left.getText().toString();
        pass(Duration.ofSeconds(61));
        // The text is fixed-width, so string order follows time: 00:25:10 becomes 00:24:09 after
        // 61 s and compares smaller.
        assertTrue(left.getText().toString().compareTo(start) < 0);
        serverCall("cancelOrder", orderId(orders, "待付款"));   // the time limit passes on the server too
        // The countdown started between 24:00 and 25:59. After 61 s plus 22 min, between 0:59 and
        // 2:58 remain, so the unpaid row is still listed among seven.
        pass(Duration.ofMinutes(22));
        assertEquals(7, active.getAdapter().getItemCount());
        pass(Duration.ofMinutes(2));
        // After 2 more minutes up to 0:58 may remain, so the test waits instead of asserting. At
        // zero the list reloads and drops the order cancelled on the server, leaving six.
        waitFor(() -> active.getAdapter().getItemCount() == 6);

        serverCall("confirmTheGoods", orderId(orders, "待收货"));
        orders.onRefresh();
        // Right after onRefresh, the swipe spinner must not be left spinning.
        assertFalse(((android.support.v4.widget.SwipeRefreshLayout) orders.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        waitFor(() -> rows(active).stream().noneMatch(r -> text(r, R.id.textView1).equals("待收货")));
    }

    /** Jobs 14, 15: a customer without orders or bills sees the empty texts. */
    @Test
    public void customerWithoutOrdersOrBillsSeesEmptyTexts() {
        MainActivity main = launchToMain();
        // This phone has neither orders nor bills on the server.
        login("13800000001");
        RentOrderActivity orders = orders(main);
        int[] lists = {R.id.myRecyclerView1, R.id.myRecyclerView2, R.id.myRecyclerView_cancle};
        for (int i = 0; i < 3; i++) {
            RecyclerView list = tab(orders, i, lists[i]);
            // The empty text is taken as the second child of the list's parent, so the layout must
            // keep it in that place.
            TextView none = (TextView) ((ViewGroup) list.getParent()).getChildAt(1);
            assertEquals("暂无订单", none.getText());
            // isShown also requires every ancestor to be visible, so the text is on screen while
            // the list is GONE.
            assertTrue(none.isShown() && list.getVisibility() == View.GONE);
        }
        // Page 1 of MainActivity holds the bill list, the same page bills() opens.
        press(main, 1);
        // tv_hint may not exist until the page is built, hence the null check before isShown.
        waitFor(() -> main.findViewById(R.id.tv_hint) != null && main.findViewById(R.id.tv_hint).isShown());
        assertEquals("暂无账单", text(main, R.id.tv_hint));
        assertEquals(View.GONE, main.findViewById(R.id.rv_bill).getVisibility());
    }

    RecyclerView bills(MainActivity main) {
        login(SAMPLE_PHONE);
        press(main, 1);
        // The test waits until rv_bill exists and has its adapter, since rows can be read only
        // after that.
        waitFor(() -> main.findViewById(R.id.rv_bill) != null && ((RecyclerView) main.findViewById(R.id.rv_bill)).getAdapter() != null);
        return main.findViewById(R.id.rv_bill);
    }

    /** Job 15: bills with colour, date, amount; the overdue one's details pay through appAlipayPay with its repayId (test-only paid stand-in). */
    @Test
    @Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay.sdk")
    public void billListDetailsAndPayOnlyForStatusZeroOrOne() {
        MainActivity main = launchToMain();
        // 明细未到时点支付:不出错,也不打开支付框
        BillDetailsActivity early = start(BillDetailsActivity.class, new Intent(app, BillDetailsActivity.class).putExtra("billStatus", "0"));
        click(early, R.id.btn_pay);
        assertNull(early.getSupportFragmentManager().findFragmentByTag("payDialog"));
        View overdue = rows(bills(main)).get(0);
        // The overdue bill, first in the list, uses color_theme for its state text, while the paid
        // bill further down uses text_999999.
        assertEquals(app.getResources().getColor(R.color.color_theme), ((TextView) overdue.findViewById(R.id.btn_state)).getCurrentTextColor());
        assertEquals("锐视 P5", text(overdue, R.id.tv_name));
        assertEquals("已逾期", text(overdue, R.id.btn_state));
        // tv_refund_money puts the instalment position 3/6期 and that instalment's 77.00 on two
        // lines.
        assertEquals("3/6期\n￥77.00", text(overdue, R.id.tv_refund_money));
        overdue.performClick();
        BillDetailsActivity details = next(main, BillDetailsActivity.class);
        // Details arrive after the screen opens, so the test waits for the state 已逾期 before
        // reading other fields.
        waitFor(() -> text(details, R.id.tv_state).equals("已逾期"));
        // The list's date line is 还款日 followed by the detail screen's date, so both show the same
        // repayment date.
        assertEquals("还款日\n" + text(details, R.id.tv_date), text(overdue, R.id.tv_refund_date));
        assertEquals("第3期", text(details, R.id.tv_pay_date));
        assertEquals("6期", text(details, R.id.tv_pay_number));
        assertEquals("77.00", text(details, R.id.tv_money));
        // tv_des is split on a newline followed by ￥. The third piece, index 2, is an amount that
        // must exceed the 77.00 instalment.
        String total = text(details, R.id.tv_des).split("\n￥")[2];
        assertTrue(Double.parseDouble(total) > 77);
        click(details, R.id.btn_pay);
        Dialog pay = dialogOf(details, "payDialog");
        // The pay dialog charges that third amount, not the instalment.
        assertEquals(total, text(pay, R.id.tv_money));
        click(pay, R.id.btn_pay);
        assertEquals("支付成功", text(follow(details, PayResultActivity.class).get(), R.id.tv_state));
        // The order string must name the bill as tv_number, a dash and the digits of tv_pay_date.
        // For example 第3期 gives 3, so the string holds out_trade_no=<number>-3&. orderInfo is also
        // the failure message.
        assertTrue(PaidPayTask.orderInfo, PaidPayTask.orderInfo.contains("out_trade_no=" + text(details, R.id.tv_number) + "-"
                + text(details, R.id.tv_pay_date).replaceAll("\\D", "") + "&"));

        View paid = row(main.findViewById(R.id.rv_bill), R.id.btn_state, "已还款");   // status 2: grey, no 支付
        assertEquals(app.getResources().getColor(R.color.text_999999), ((TextView) paid.findViewById(R.id.btn_state)).getCurrentTextColor());
        paid.performClick();
        BillDetailsActivity done = next(main, BillDetailsActivity.class);
        waitFor(() -> text(done, R.id.tv_state).equals("已还款"));
        // btn_pay stays GONE for a paid bill.
        assertEquals(View.GONE, done.findViewById(R.id.btn_pay).getVisibility());
    }
}
