/*
 * Robolectric tests of the address book. Part of the suite manages a customer's addresses: listing
 * them, adding one with the province, city and district picker, editing, setting a default,
 * deleting, the form checks and the prompt about unsaved input. The rest chooses an address for an
 * order confirmation. Every test logs in the sample customer, who starts with two addresses: the
 * default in Beijing first, then one in Shanghai. Helpers reach each new screen by following the
 * intent the previous one started, and they read the picker wheels by their position in the
 * layout. The tall screen qualifier gives the lists enough height for every row to be laid out.
 */
package com.fenradex.jinrizuji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.fenradex.jinrizuji.app.activity.MainActivity;
import com.fenradex.jinrizuji.app.activity.OrderActivity;
import com.fenradex.jinrizuji.app.activity.my.AdministerAddressActivity;
import com.fenradex.jinrizuji.app.activity.my.CheckAddressActivity;
import com.fenradex.jinrizuji.app.activity.my.RentOrderActivity;
import com.fenradex.jinrizuji.app.activity.my.WriteAddressActivity;
import com.fenradex.jinrizuji.app.widget.CheckAddressDialog;
import com.fenradex.jinrizuji.app.widget.DefaultDialog;
import com.fenradex.jinrizuji.app.widget.wheelview.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Jobs 16 (manage addresses) and 17 (choose an address for an order). */
@Config(qualifiers = "h3000dp")
public class AddressTest extends AppHarness {
    /**
     * The two confirmation texts checked in the delete dialogs and the back prompts.
     */
    static final String DELETE = "确认要删除该地址吗？", UNSAVED = "当前页内容未保存，此时返回会丢失填写信息，确认返回吗？";

    /** Mine → 收货地址 of the sample customer, its two addresses loaded. */
    ActivityController<AdministerAddressActivity> manage() {
        MainActivity main = launchToMain();
        login(SAMPLE_PHONE);
        mine(main, R.id.linearLayout4).performClick();
        ActivityController<AdministerAddressActivity> manage = open(main, AdministerAddressActivity.class);
        // Waits for the two addresses the sample customer starts with.
        waitFor(() -> list(manage.get()).getAdapter().getItemCount() == 2);
        return manage;
    }

    static RecyclerView list(Activity a) {
        return a.findViewById(R.id.myRecyclerView);
    }

    /** 新建地址 (or 编辑 of {@code row}) on the management screen. */
    static WriteAddressActivity write(ActivityController<AdministerAddressActivity> manage, View row) {
        // A null row means 新建地址; otherwise the row's edit area is clicked.
        if (row == null) click(manage.get(), R.id.button);
        else click(row, R.id.linearLayout1);
        return open(manage.get(), WriteAddressActivity.class).get();
    }

    /**
     * append keeps the existing text, so on an edit form the typed text extends the stored value,
     * and the field's input filters still apply.
     */
    static void typeIn(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).append(text);
    }

    static Dialog picker(WriteAddressActivity write) {
        click(write, R.id.linearLayout3);
        return shown(CheckAddressDialog.class, null);
    }

    /** Wheel 0 province, 1 city, 2 district: the last three children of the picker. */
    static WheelView wheel(Dialog picker, int i) {
        ViewGroup wheels = picker.findViewById(R.id.ly_dialog_picker);
        // The wheels are the last three children, so with five children wheel 0 is child 2 and
        // wheel 2 is child 4.
        return (WheelView) wheels.getChildAt(wheels.getChildCount() - 3 + i);
    }

    /** The names in the middle rows of the three wheels. */
    static String wheels(Dialog picker) {
        StringBuilder b = new StringBuilder();
        // The middle child of a wheel is its selected row; with five rows shown, getChildCount()/2
        // picks child 2.
        for (int i = 0; i < 3; i++) b.append(i > 0 ? " " : "").append(text(wheel(picker, i).getChildAt(wheel(picker, i).getChildCount() / 2), R.id.tempValue));
        return b.toString();
    }

    /** Job 16: mine → 收货地址 lists with the default badge; 新建地址 with the region picker saves a new default. */
    @Test
    public void addAddressWithRegionPickerSavesItAsNewDefault() {
        ActivityController<AdministerAddressActivity> manage = manage();
        RecyclerView list = list(manage.get());
        // The default address is listed first and carries the badge; the others show 设为默认.
        assertEquals("默认地址", text(rows(list).get(0), R.id.textView));
        assertEquals("北京市市辖区朝阳区建国路88号1单元101", text(rows(list).get(0), R.id.textView3));
        assertEquals("设为默认", text(rows(list).get(1), R.id.textView));
        WriteAddressActivity write = write(manage, null);
        assertEquals("新建地址", text(write, R.id.tv_title));
        assertEquals(View.GONE, write.findViewById(R.id.button).getVisibility());
        typeIn(write, R.id.editText1, "李雷");
        typeIn(write, R.id.editText2, "13912345678");
        Dialog picker = picker(write);   // from assets/province.json; a change resets the wheels below it
        assertEquals("北京市 市辖区 东城区", wheels(picker));
        // Index 9 selects the province asserted next, and the city and district wheels reset to
        // their first entries.
        wheel(picker, 0).setCurrentItem(9);
        assertEquals("江苏省 南京市 玄武区", wheels(picker));
        wheel(picker, 1).setCurrentItem(1);
        wheel(picker, 2).setCurrentItem(2);
        assertEquals("江苏省 无锡市 滨湖区", wheels(picker));
        click(picker, R.id.btn_dialog_sure);
        assertFalse(picker.isShowing());
        assertEquals("江苏省 无锡市 滨湖区", text(write, R.id.textView1));
        typeIn(write, R.id.editText3, "科技园南区一路1号");
        // button_share saves the form.
        click(write, R.id.button_share);
        toast("新增常用地址成功");
        assertTrue(write.isFinishing());
        // Pausing and resuming reloads the list from the server.
        manage.pause().resume();
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // The list shows the region and the detail joined without spaces.
        View added = row(list, R.id.textView3, "江苏省无锡市滨湖区科技园南区一路1号");
        assertEquals("李雷", text(added, R.id.textView1));
        assertEquals("默认地址", text(added, R.id.textView));
        // The former default, still at row 0, lost its badge to the new address.
        assertEquals("设为默认", text(rows(list).get(0), R.id.textView));
    }

    /** Job 16: set default reloads; delete asks first; none left shows the hint. */
    @Test
    public void setDefaultAndDeleteWithConfirmation() {
        RecyclerView list = list(manage().get());
        // A row's linearLayout3 sets it as default and its linearLayout2 deletes it.
        click(rows(list).get(1), R.id.linearLayout3);
        waitFor(() -> text(rows(list).get(1), R.id.textView).equals("默认地址"));
        assertEquals("设为默认", text(rows(list).get(0), R.id.textView));
        click(rows(list).get(0), R.id.linearLayout2);
        Dialog ask = dialog();
        assertEquals(DELETE, text(ask, R.id.textView2));
        // button1 cancels the deletion, and the dialog closes with the list unchanged.
        click(ask, R.id.button1);
        assertFalse(ask.isShowing());
        for (int left = 1; left >= 0; left--) {
            click(rows(list).get(0), R.id.linearLayout2);
            click(dialog(), R.id.button2);
            // left is copied to n because the lambda needs an effectively final local; the loop
            // goes from two rows to one to none.
            int n = left;
            waitFor(() -> list.getAdapter().getItemCount() == n);
            toast("删除地址成功");
        }
        // The hint is the second child of the list's parent, shown once the list is hidden.
        TextView hint = (TextView) ((ViewGroup) list.getParent()).getChildAt(1);
        assertTrue(hint.isShown() && list.getVisibility() == View.GONE);
        assertEquals("暂无常用地址，请添加", hint.getText());
    }

    /** Job 16: the checks in order with their hints (picker 取消 picks nothing); phone capped at 11; detail cut at 60. */
    @Test
    public void formChecksInOrderAndLengthLimits() {
        WriteAddressActivity write = write(manage(), null);
        click(write, R.id.button_share);
        toast("请输入收货人姓名");
        typeIn(write, R.id.editText1, "李雷");
        click(write, R.id.button_share);
        toast("请输入收货人手机号码");
        // Thirteen digits are typed and the field keeps only the first 11.
        typeIn(write, R.id.editText2, "1391234567899");
        assertEquals("13912345678", text(write, R.id.editText2));
        Dialog picker = picker(write);
        wheel(picker, 0).setCurrentItem(3);
        // The title view acts as 取消, so the province chosen above is not kept.
        click(picker, R.id.tv_dialog_title);   // 取消
        assertFalse(picker.isShowing());
        click(write, R.id.button_share);
        toast("请选择省市区");
        picker = picker(write);   // the four municipalities all name their city level 市辖区
        // District index 3 selects the district asserted below.
        wheel(picker, 2).setCurrentItem(3);
        click(picker, R.id.btn_dialog_sure);
        assertEquals("北京市 市辖区 丰台区", text(write, R.id.textView1));
        click(write, R.id.button_share);
        toast("请输入详细地址（不少于5个字）");
        // Four characters, one short of the minimum of five.
        typeIn(write, R.id.editText3, "长安街1");
        // The toasts are reset so that the same hint appearing again can be recognised as newly
        // shown.
        ShadowToast.reset();
        click(write, R.id.button_share);
        toast("请输入详细地址（不少于5个字）");
        // Five characters plus 57 would make 62; the field keeps 60, the first five plus 55 of the
        // 楼, and toasts the limit.
        typeIn(write, R.id.editText3, "号" + "楼".repeat(56));
        toast("详细地址最多输入60字");
        assertEquals("长安街1号" + "楼".repeat(55), text(write, R.id.editText3));
        click(write, R.id.button_share);
        toast("新增常用地址成功");
    }

    /** Job 16: edit loads the stored values (no change counted, picker on them), saves, deletes. */
    @Test
    public void editLoadsStoredValuesUpdatesAndDeletes() {
        ActivityController<AdministerAddressActivity> manage = manage();
        RecyclerView list = list(manage.get());
        WriteAddressActivity write = write(manage, rows(list).get(1));
        assertEquals("修改地址", text(write, R.id.tv_title));
        // The edit form fills in only after the stored address has loaded.
        waitFor(() -> text(write, R.id.editText3).length() > 0);
        assertEquals("张三 13800000000 上海市 市辖区 浦东新区 世纪大道100号2号楼", text(write, R.id.editText1) + " "
                + text(write, R.id.editText2) + " " + text(write, R.id.textView1) + " " + text(write, R.id.editText3));
        assertFalse(((Switch) write.findViewById(R.id.switch1)).isChecked());
        // Filling in the stored values does not count as a change.
        assertFalse(write.hasUnsavedChanges);
        // The picker opens on the stored region, not on the first entries.
        assertEquals("上海市 市辖区 浦东新区", wheels(picker(write)));
        typeIn(write, R.id.editText3, "A座");
        ((Switch) write.findViewById(R.id.switch1)).setChecked(true);
        click(write, R.id.button_share);
        toast("修改常用地址成功");
        assertTrue(write.isFinishing());
        manage.pause().resume();
        // The edited Shanghai row, still at index 1, ends with the typed text and has become the
        // default.
        waitFor(() -> text(rows(list).get(1), R.id.textView3).endsWith("A座"));
        assertEquals("默认地址", text(rows(list).get(1), R.id.textView));

        WriteAddressActivity edit = write(manage, rows(list).get(0));
        waitFor(() -> text(edit, R.id.editText3).length() > 0);
        // On the edit form R.id.button deletes; the new-address form hides it.
        click(edit, R.id.button);
        Dialog ask = dialog();
        assertEquals(DELETE, text(ask, R.id.textView2));
        click(ask, R.id.button2);
        toast("删除地址成功");
        assertTrue(edit.isFinishing());
        manage.pause().resume();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
    }

    /** Job 16: leaving asks first only once the user has typed: back button and back key. */
    @Test
    public void leavingWithUnsavedInputAsksFirst() {
        ActivityController<AdministerAddressActivity> manage = manage();
        WriteAddressActivity empty = write(manage, null);
        // An untouched form closes without asking.
        click(empty, R.id.btn_back);
        assertTrue(empty.isFinishing());
        WriteAddressActivity typed = write(manage, null);
        typeIn(typed, R.id.editText1, "王");
        assertTrue(typed.hasUnsavedChanges);
        click(typed, R.id.btn_back);
        Dialog ask = dialog();
        assertEquals(UNSAVED, text(ask, R.id.textView2));
        // button1 keeps the user on the form.
        click(ask, R.id.button1);
        assertFalse(typed.isFinishing());
        // The back key brings up the same prompt as the back button.
        typed.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog again = shown(DefaultDialog.class, ask);
        assertEquals(UNSAVED, text(again, R.id.textView2));
        // button2 confirms and leaves.
        click(again, R.id.button2);
        assertTrue(typed.isFinishing());
    }

    /**
     * Set by chooseAddress so that tests can hand the chosen address back to the confirmation
     * screen.
     */
    OrderActivity confirm;

    /** The unpaid order's confirmation (去支付), asking CheckAddressActivity for an address. */
    ShadowActivity.IntentForResult chooseAddress() {
        MainActivity main = launchToMain();
        login(SAMPLE_PHONE);
        RentOrderActivity orders = orders(main);
        // button2 on the 待付款 order is 去支付, which starts the order confirmation.
        click(row(orders.findViewById(R.id.myRecyclerView1), R.id.textView1, "待付款"), R.id.button2);
        confirm = start(OrderActivity.class, started(orders));
        assertEquals("常用地址：北京市市辖区朝阳区建国路88号1单元101", text(confirm, R.id.tv_site));
        click(confirm, R.id.ll_site);
        ShadowActivity.IntentForResult ask = shadowOf(confirm).getNextStartedActivityForResult();
        // The type extra "check" opens CheckAddressActivity in choice mode.
        assertEquals("check", ask.intent.getStringExtra("type"));
        return ask;
    }

    /** Job 17: check mode lists the addresses, default marked; a tap returns that address. */
    @Test
    public void orderConfirmationTakesTheAddressChosenInCheckMode() {
        ShadowActivity.IntentForResult ask = chooseAddress();
        CheckAddressActivity check = start(CheckAddressActivity.class, ask.intent);
        assertEquals("选择常用地址", text(check, R.id.tv_title));
        waitFor(() -> list(check).getAdapter().getItemCount() == 2);
        // In choice mode the default row is marked by a prefix instead of a badge.
        assertEquals("[默认地址]:北京市市辖区朝阳区建国路88号1单元101", text(rows(list(check)).get(0), R.id.textView3));
        assertEquals("上海市市辖区浦东新区世纪大道100号2号楼", text(rows(list(check)).get(1), R.id.textView3));
        rows(list(check)).get(1).performClick();
        assertTrue(check.isFinishing());
        // Robolectric does not pass results between activities, so the result of the check screen
        // is handed to the confirmation screen by hand.
        shadowOf(confirm).receiveResult(ask.intent, shadowOf(check).getResultCode(), shadowOf(check).getResultIntent());
        assertEquals("常用地址：上海市市辖区浦东新区世纪大道100号2号楼", text(confirm, R.id.tv_site));
        assertEquals("收货人：张三", text(confirm, R.id.tv_recipients));
    }

    /** Job 17: 管理 opens management; the chosen address deleted there clears the choice. */
    @Test
    public void deletedChoiceIsClearedWhenComingBackFromManage() {
        ShadowActivity.IntentForResult ask = chooseAddress();
        // A controller is used so that the check screen can be paused and resumed around the visit
        // to management.
        ActivityController<CheckAddressActivity> check = setup(Robolectric.buildActivity(CheckAddressActivity.class, ask.intent));
        waitFor(() -> list(check.get()).getAdapter().getItemCount() == 2);
        // On the check screen button_share is 管理.
        click(check.get(), R.id.button_share);
        check.pause();
        AdministerAddressActivity manage = open(check.get(), AdministerAddressActivity.class).get();
        waitFor(() -> list(manage).getAdapter().getItemCount() == 2);
        click(rows(list(manage)).get(0), R.id.linearLayout2);
        click(dialog(), R.id.button2);
        waitFor(() -> list(manage).getAdapter().getItemCount() == 1);
        manage.finish();
        // Resuming reloads the list, which now has one address.
        check.resume();
        waitFor(() -> list(check.get()).getAdapter().getItemCount() == 1);
        // Backing out after the chosen address was deleted returns a result that clears the
        // choice.
        check.get().onBackPressed();
        shadowOf(confirm).receiveResult(ask.intent, shadowOf(check.get()).getResultCode(), shadowOf(check.get()).getResultIntent());
        // The confirmation screen now offers to add an address and hides the address row.
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.tv_site_add).getVisibility());
        assertEquals(View.GONE, confirm.findViewById(R.id.rl_site).getVisibility());
    }
}
