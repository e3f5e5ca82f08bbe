/*
 * Opens declared activities directly through explicit intents built from MainActivity, then checks
 * what each one shows and does. registered() first asks the package manager to resolve the intent,
 * so an undeclared screen fails with "not registered" before any start is tried. The message test
 * lays its list out by hand so that every row is bound. The order-page test covers the remark
 * limit, the button gated on the box, the screens the page opens and its answer to returned
 * results.
 */
package com.fenradex.jinrizuji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.fenradex.jinrizuji.app.activity.MainActivity;
import com.fenradex.jinrizuji.app.activity.MessageActivity;
import com.fenradex.jinrizuji.app.activity.my.CheckAddressActivity;
import com.fenradex.jinrizuji.app.activity.my.OrderDetailActivity;
import com.fenradex.jinrizuji.app.activity.my.PublicWebViewActivity;
import com.fenradex.jinrizuji.app.activity.my.WriteAddressActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Job 21: the registered screens that nothing in the tree opens, opened by an explicit intent. */
public class OtherScreensTest extends AppHarness {

    private <T extends android.app.Activity> T registered(MainActivity main, Class<T> type) {
        Intent intent = new Intent(main, type);
        // resolveActivity gives null when no declared activity matches the explicit component.
        assertNotNull("not registered", app.getPackageManager().resolveActivity(intent, 0));
        return start(type, intent);
    }

    /** Job 21: MessageActivity lists its eight local samples, alternating types and states; back closes it. */
    @Test
    public void messageScreenListsItsEightLocalSamples() {
        MessageActivity m = registered(launchToMain(), MessageActivity.class);
        assertEquals("消息", text(m, R.id.tv_title));
        RecyclerView list = m.findViewById(R.id.rv_message);
        // The list is measured and laid out at 1080 by 20000 px so that all eight rows get bound.
        // findViewHolderForAdapterPosition gives null for rows that are not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        assertEquals(8, list.getAdapter().getItemCount());
        for (int i = 0; i < 8; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals("关于下单", text(row, R.id.tv_message_title));
            assertEquals("18:34 2017/12/29", text(row, R.id.tv_date));
            // Even positions hide the state icon and use icon_announcement, while odd ones show it
            // and use icon_notice. Row 0 is GONE with icon_announcement, and row 1 is VISIBLE with
            // icon_notice.
            assertEquals(i % 2 == 0 ? View.GONE : View.VISIBLE, row.findViewById(R.id.iv_state).getVisibility());
            assertEquals(i % 2 == 0 ? R.mipmap.icon_announcement : R.mipmap.icon_notice,
                    shadowOf(((ImageView) row.findViewById(R.id.iv_type)).getDrawable()).getCreatedFromResId());
        }
        click(m, R.id.iv_left);
        // isFinishing reports the finish requested by iv_left right after the click.
        assertTrue(m.isFinishing());
    }

    /** Job 21: the older order page cuts the remark at 60, gates its button on the box, opens its screens, toasts a returned address id. */
    @Test
    public void olderOrderPageCutsTheRemarkGatesTheButtonAndOpensItsScreens() {
        OrderDetailActivity o = registered(launchToMain(), OrderDetailActivity.class);
        assertEquals("订单确认", text(o, R.id.tv_title));
        EditText remark = o.findViewById(R.id.editText1);
        // The sentence has 7 characters, so 9 repeats give 63. The field keeps 60 and toasts the
        // limit.
        remark.setText("这是一条留言。".repeat(9));
        assertEquals(60, remark.length());
        assertEquals("留言最多输入60字", ShadowToast.getTextOfLatestToast());

        CheckBox box = o.findViewById(R.id.checkBox1);
        View pay = o.findViewById(R.id.button);
        // The box is set both ways to test the listener in each direction. Unticked makes the
        // button unclickable with the grey background, and ticked restores it with
        // order_rentphone.
        box.setChecked(false);
        assertFalse(pay.isClickable());
        assertEquals(R.drawable.bg_linearlayout_grey, shadowOf(pay.getBackground()).getCreatedFromResId());
        box.setChecked(true);
        assertTrue(pay.isClickable());
        assertEquals(R.mipmap.order_rentphone, shadowOf(pay.getBackground()).getCreatedFromResId());

        click(o, R.id.relativeLayout2);
        IntentForResult add = shadowOf(o).getNextStartedActivityForResult();
        assertEquals(WriteAddressActivity.class.getName(), add.intent.getComponent().getClassName());
        // The two address rows use different request codes: 1 for adding here and 0 for choosing
        // below.
        assertEquals(1, add.requestCode);
        assertEquals("orderAdd", add.intent.getStringExtra("type"));
        assertEquals("新建地址", add.intent.getStringExtra("title"));
        click(o, R.id.relativeLayout);
        IntentForResult check = shadowOf(o).getNextStartedActivityForResult();
        assertEquals(CheckAddressActivity.class.getName(), check.intent.getComponent().getClassName());
        assertEquals(0, check.requestCode);
        assertEquals("check", check.intent.getStringExtra("type"));
        click(o, R.id.textView16);
        Intent agreement = shadowOf(o).getNextStartedActivity();
        assertEquals(PublicWebViewActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals("今时租机信用用户租赁服务协议", agreement.getStringExtra("name"));

        // Toasts are counted rather than read, because with RESULT_OK no new toast may appear, and
        // the latest text would still be the 60-character warning.
        int toasts = ShadowToast.shownToastCount();
        shadowOf(o).receiveResult(check.intent, android.app.Activity.RESULT_OK, new Intent().putExtra("siteId", 5));
        assertEquals(toasts, ShadowToast.shownToastCount());
        // Result code 0 is RESULT_CANCELED, and with it the returned siteId 7 is shown as a toast.
        shadowOf(o).receiveResult(check.intent, 0, new Intent().putExtra("siteId", 7));
        assertEquals("7", ShadowToast.getTextOfLatestToast());
    }
}
