/*
 * Robolectric tests of the account flows, driven through the app's screens against the test server
 * that AppHarness provides. They cover tab switching and intent tags on MainActivity,
 * back-to-exit, SMS-code login, the mine tab logged out and logged in, the service-phone dialog,
 * sign-out from settings, and the dialog shown when a token goes stale. The tests share state
 * through SApplication's global data: LOGINSTATUS, TOKEN and UUID hold the session, and "type" is
 * a one-shot tab choice. Screen changes happen asynchronously, so the tests poll with waitFor
 * rather than asserting at once.
 */
package com.fenradex.jinrizuji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenradex.jinrizuji.app.activity.LoginActivity;
import com.fenradex.jinrizuji.app.activity.MainActivity;
import com.fenradex.jinrizuji.app.activity.my.AdministerAddressActivity;
import com.fenradex.jinrizuji.app.activity.my.PublicWebViewActivity;
import com.fenradex.jinrizuji.app.activity.my.RentOrderActivity;
import com.fenradex.jinrizuji.app.activity.my.SettingActivity;
import com.fenradex.jinrizuji.app.fragment.BillFragment;
import com.fenradex.jinrizuji.app.fragment.HomeFragment;
import com.fenradex.jinrizuji.app.fragment.MineFragment;
import com.fenradex.jinrizuji.framework.SApplication;
import com.fenradex.jinrizuji.framework.activity.BaseActivity;
import com.fenradex.jinrizuji.framework.widget.NetDialog;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

public class AccountTest extends AppHarness {

    /**
     * The first visible fragment among those attached, or null; this is how the tests tell which
     * tab MainActivity is showing.
     */
    private static Fragment visible(MainActivity m) {
        return m.getSupportFragmentManager().getFragments().stream().filter(Fragment::isVisible).findFirst().orElse(null);
    }

    private static void tab(MainActivity m, int tab, Class<?> type) {
        press(m, tab);
        // The tab change is waited for, so a switch that lands a little later still passes.
        waitFor(() -> type.isInstance(visible(m)));
    }

    /** Waits until the mine tab's login button reads this. */
    private static Button mineShows(MainActivity m, String text) {
        // The button is looked up once and its text is polled, because mine fills it in only after
        // its data arrives.
        Button b = mine(m, R.id.button);
        waitFor(() -> text.equals(b.getText().toString()));
        return b;
    }

    /** The class of the activity {@code a} started last, or null. */
    private static String opened(Activity a) {
        // getNextStartedActivity removes the intent from Robolectric's queue, so a second call
        // returns the activity started after it, or null. The later assertNull(opened(...)) checks
        // rely on this.
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    /** The page screen {@code from} opened, with its title and the page it loaded. */
    private static PublicWebViewActivity page(Activity from, String name, String url) {
        PublicWebViewActivity page = next(from, PublicWebViewActivity.class);
        assertEquals(name, text(page, R.id.tv_title));
        // A null url skips the address check, for pages whose address the test does not fix, such
        // as the message centre.
        if (url != null) {
            assertEquals(url, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        }
        return page;
    }

    /** The same customer logs in on another phone, straight against the server. */
    private void loginElsewhere(String phone) throws Exception {
        // Requests a code and logs in with the code the server recorded, so the server issues a
        // new session and the token the app holds goes stale.
        post("getValiCodeFromPhone", "{\"phone\":\"" + phone + "\"}");
        post("login", "{\"userCode\":\"" + phone + "\",\"validCode\":\"" + server.lastCode(phone) + "\"}");
    }

    /** Job 5: tabs; the bill tab asks to log in first when logged out. */
    @Test
    public void tabsSwitchAndBillTabAsksToLogInFirst() {
        // The controller is kept so the test can recreate the activity, deliver new intents and
        // pause and resume it.
        ActivityController<MainActivity> c = mainController();
        MainActivity m = c.get();
        assertTrue(visible(m) instanceof HomeFragment);
        // Tab 1 is bills; while logged out the press leaves home visible, shows a toast and starts
        // LoginActivity instead.
        press(m, 1);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), opened(m));
        waitFor(() -> visible(m) instanceof HomeFragment);
        tab(m, 2, MineFragment.class);
        tab(m, 0, HomeFragment.class);
        // re-created (a rotation): the tab shown stays
        tab(m, 2, MineFragment.class);
        // recreate destroys and rebuilds the activity as a rotation would, so the check must use
        // c.get() and not the old instance m.
        c.recreate();
        waitFor(() -> visible(c.get()) instanceof MineFragment);
    }

    /** Job 5: intent tags pick the tab (payBill without a login check, orderList opens the orders over home); the global "type" fires once. */
    @Test
    public void intentTagsAndOneShotTypePickTheTab() {
        ActivityController<MainActivity> c = mainController();
        MainActivity m = c.get();
        // Each pair is an intent tag and the simple name of the fragment expected afterwards.
        // payBill reaches bills without a login check. orderList leaves home visible and starts
        // the orders screen, which is checked after the loop.
        String[][] tags = {{"payBill", "BillFragment"}, {"orderList", "HomeFragment"}, {"login", "MineFragment"}, {"home", "HomeFragment"}};
        for (String[] t : tags) {
            // newIntent delivers each tag to the same running MainActivity rather than starting a
            // new one.
            c.newIntent(new Intent(app, MainActivity.class).putExtra(MainActivity.INTENT_TAG, t[0]));
            waitFor(() -> visible(m).getClass().getSimpleName().equals(t[1]));
        }
        // The orders screen started by the orderList tag is the next started activity in the
        // queue.
        assertEquals(RentOrderActivity.class.getName(), opened(m));
        SApplication a = SApplication.getInstance();
        a.setGlobalData("type", "1");
        // Pausing and resuming runs the check of the global "type" that happens on resume.
        c.pause().resume();
        waitFor(() -> visible(m) instanceof BillFragment);
        // Reading "" and not the default "x" shows that the key was reset to empty after use,
        // which is what makes it one-shot.
        assertEquals("", a.getGlobalData("type", "x"));
        tab(m, 2, MineFragment.class);
        // With "type" now empty, resuming keeps the tab the user chose by hand.
        c.pause().resume();
        waitFor(() -> visible(m) instanceof MineFragment);
        // "1" led to the bill tab above; "2" leads back to home.
        a.setGlobalData("type", "2");
        c.pause().resume();
        waitFor(() -> visible(m) instanceof HomeFragment);
    }

    /** Job 5: back shows the hint; a second back within 1.35 s exits, a later one only repeats the hint. */
    @Test
    public void backTwiceWithinWindowExits() throws Exception {
        MainActivity m = launchToMain();
        // lastTimeStamp is a static field of BaseActivity, shared by all activities, so reflection
        // resets it and earlier back presses cannot count toward this test's window.
        Field last = BaseActivity.class.getDeclaredField("lastTimeStamp");
        last.setAccessible(true);
        // With 0 the first press lies far outside the window, so it only shows the hint.
        last.set(null, 0L);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(m.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出今时租机", ShadowToast.getTextOfLatestToast());
        assertFalse(m.isFinishing());
        // 1400 ms ago is just past the 1.35 s window, so the next press counts as a first press
        // again: it shows the hint and does not finish.
        last.set(null, System.currentTimeMillis() - 1400);
        m.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(m.isFinishing());
        // This press follows the previous one within milliseconds, well inside the window, so the
        // activity finishes.
        m.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(m.isFinishing());
    }

    /** Job 6: from the mine tab, log in with the code the server sent; the next requests of both styles carry the session. */
    @Test
    public void loginStoresSessionForBothRequestStyles() {
        ActivityController<MainActivity> c = mainController();
        MainActivity m = c.get();
        tab(m, 2, MineFragment.class);
        mine(m, R.id.button).performClick();
        LoginActivity login = next(m, LoginActivity.class);
        type(login, R.id.deleteEditText1, SAMPLE_PHONE);
        // On LoginActivity, R.id.button requests the code and R.id.button1 logs in.
        click(login, R.id.button);
        Button getCode = login.findViewById(R.id.button);
        assertEquals("获取验证码", getCode.getText().toString());
        // The label turns into a countdown ending in "s" only once the server has answered the
        // code request.
        waitFor(() -> getCode.getText().toString().endsWith("s"));
        assertEquals("短信发送成功，请注意查收", ShadowToast.getTextOfLatestToast());
        // The test reads the code the server issued for this phone instead of receiving an SMS.
        type(login, R.id.deleteEditText2, server.lastCode(SAMPLE_PHONE));
        click(login, R.id.button1);
        waitFor(login::isFinishing);
        SApplication a = SApplication.getInstance();
        // A successful login stores the status flag, TOKEN and UUID in SApplication's global data.
        assertTrue(a.getGlobalData("LOGINSTATUS", false));
        assertFalse(a.getGlobalData("TOKEN", "").isEmpty() || a.getGlobalData("UUID", "").isEmpty());
        // Resuming makes the mine tab reload with the stored session.
        c.pause().resume();
        mineShows(m, SAMPLE_PHONE);
        tab(m, 1, BillFragment.class);
        RecyclerView bills = m.findViewById(R.id.rv_bill);
        // A non-empty bill list shows that the bill request also carried the session.
        waitFor(() -> bills.getAdapter() != null && bills.getAdapter().getItemCount() > 0);
    }

    /** Job 6: input checks, the countdown only after the server confirms, the agreement box gating login, a wrong code, the agreement page. */
    @Test
    public void loginChecksInputAndCountsDownOnlyAfterServerConfirms() {
        launchToMain();
        LoginActivity l = start(LoginActivity.class, new Intent(app, LoginActivity.class));
        Button getCode = l.findViewById(R.id.button);
        Button login = l.findViewById(R.id.button1);
        click(l, R.id.button);
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        // Ten digits fail the length check, which is reported by toast.
        type(l, R.id.deleteEditText1, "1380000000");
        click(l, R.id.button);
        assertEquals("请输入11位正确的手机号码", ShadowToast.getTextOfLatestToast());
        // Eleven digits that start with 2 pass the length check but fail the number check, which
        // is reported in a NetDialog rather than a toast.
        type(l, R.id.deleteEditText1, "23800000000");
        click(l, R.id.button);
        Dialog tip = shown(NetDialog.class, null);
        assertEquals("请输入正确的手机号", text(tip, R.id.content));
        tip.findViewById(R.id.btn_OkUp).performClick();
        // The rejected number never starts the countdown, so the button keeps its label and stays
        // clickable.
        assertEquals("获取验证码", getCode.getText().toString());
        assertTrue(getCode.isClickable());
        type(l, R.id.deleteEditText1, SAMPLE_PHONE);
        click(l, R.id.button);
        waitFor(() -> getCode.getText().toString().endsWith("s"));
        assertFalse(getCode.isClickable());
        // Advancing the clock 61 seconds outlasts the countdown, after which the label reads 重新获取
        // and the button is clickable again.
        pass(Duration.ofSeconds(61));
        assertEquals("重新获取", getCode.getText().toString());
        assertTrue(getCode.isClickable());
        // Five digits are rejected on the device with a toast, before any request is made.
        type(l, R.id.deleteEditText2, "12345");
        click(l, R.id.button1);
        assertEquals("请输入6位短信验证码", ShadowToast.getTextOfLatestToast());
        CheckBox agree = l.findViewById(R.id.checkBox1);
        // Unticking the agreement box disables the login button, and ticking it enables it again.
        agree.setChecked(false);
        assertFalse(login.isClickable());
        agree.setChecked(true);
        assertTrue(login.isClickable());
        String code = server.lastCode(SAMPLE_PHONE);
        // Only the first digit is changed, 0 to 1 and anything else to 0, so the code keeps its
        // six digits but cannot match: 482913 becomes 082913.
        type(l, R.id.deleteEditText2, (code.charAt(0) == '0' ? "1" : "0") + code.substring(1));
        click(l, R.id.button1);
        assertEquals("验证码错误", text(shown(NetDialog.class, null), R.id.content));
        // A wrong code keeps the login screen open and leaves the user logged out.
        assertFalse(l.isFinishing());
        assertFalse(SApplication.getInstance().getGlobalData("LOGINSTATUS", false));
        // The agreement link opens the configured page, which intercepts no tab link; back closes it.
        click(l, R.id.textView1);
        PublicWebViewActivity page = page(l, "今时租机用户协议", server.baseUrl() + "pages/agreement.html");
        WebView web = page.findViewById(R.id.web_view);
        // false means the WebView loads the link itself: the agreement page does not act on tab
        // links, unlike the message centre.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "jinrizuji://tab?type=1"));
        assertFalse(page.isFinishing());
        click(page, R.id.iv_left);
        assertTrue(page.isFinishing());
    }

    /** Jobs 5 and 6: a tab link on the message-centre page sets the one-shot "type" and closes the page; home then shows that tab. */
    @Test
    public void messageCentreTabLinkSetsTypeAndCloses() {
        ActivityController<MainActivity> c = mainController();
        MainActivity m = c.get();
        grid(m);
        click(m, R.id.tv_toolbar_right);
        PublicWebViewActivity page = page(m, "消息中心", null);
        WebView web = page.findViewById(R.id.web_view);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // An ordinary page link is left to the WebView and does not close the page.
        assertFalse(client.shouldOverrideUrlLoading(web, server.baseUrl() + "pages/index.html"));
        assertFalse(page.isFinishing());
        // The tab link is consumed (true) and closes the page, and it sets "type" to 1, which
        // makes home switch to bills on the next resume.
        assertTrue(client.shouldOverrideUrlLoading(web, "jinrizuji://tab?type=1"));
        assertTrue(page.isFinishing());
        c.pause().resume();
        waitFor(() -> visible(m) instanceof BillFragment);
        // The value was used up by that switch.
        assertEquals("", SApplication.getInstance().getGlobalData("type", "x"));
    }

    /** Job 7: mine logged out shows the config's phone and links, rows ask to log in; logged in it shows mine's data. */
    @Test
    public void mineTabLoggedOutThenLoggedIn() {
        ActivityController<MainActivity> c = mainController();
        MainActivity m = c.get();
        tab(m, 2, MineFragment.class);
        Button button = mineShows(m, "立即登录");
        // While logged out, mine shows the service number taken from the configuration the app
        // loaded.
        assertEquals("400-800-1234", ((TextView) mine(m, R.id.textView2)).getText().toString());
        mine(m, R.id.linearLayout5).performClick();
        page(m, "常见问题", server.baseUrl() + "pages/question.html");
        // Each of these rows redirects to login while logged out; opened() consumes each intent,
        // so every iteration checks a fresh one.
        for (int id : new int[]{R.id.imageView2, R.id.linearLayout1, R.id.linearLayout2, R.id.linearLayout3, R.id.linearLayout4}) {
            mine(m, id).performClick();
            assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
            assertEquals(LoginActivity.class.getName(), opened(m));
        }
        login(SAMPLE_PHONE);
        c.pause().resume();
        mineShows(m, SAMPLE_PHONE);
        // Once logged in, the button shows the phone number and no longer responds to clicks.
        assertFalse(button.isClickable());
        ImageView head = mine(m, R.id.imageView1);
        // The test waits until a 64-pixel-wide bitmap is shown and takes that as the downloaded
        // avatar.
        waitFor(() -> head.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 64);
        mine(m, R.id.linearLayout3).performClick();
        // Logged in, this row starts no activity.
        assertNull(opened(m));
        mine(m, R.id.linearLayout4).performClick();
        assertEquals(AdministerAddressActivity.class.getName(), opened(m));
    }

    /** Job 7: the service-phone dialog: no SIM, no CALL_PHONE permission, cancel, and granted (ACTION_CALL). */
    @Test
    public void callServicePhoneChecksSimAndPermission() {
        MainActivity m = launchToMain();
        tab(m, 2, MineFragment.class);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // With the SIM absent, ishasSimCard returns false and the call is refused with a toast
        // before any permission check.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        call(m, R.id.button2);
        assertEquals("无SIM卡", ShadowToast.getTextOfLatestToast());
        assertNull(opened(m));
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        // With the SIM ready but CALL_PHONE denied, a dialog explains the missing permission and
        // nothing is dialled.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        call(m, R.id.button2);
        assertEquals("您缺少拨打电话权限请在设置中打开,否则部分功能无法使用", text(ShadowDialog.getLatestDialog(), R.id.content));
        assertNull(opened(m));
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // 取消 closes the dialog and starts nothing.
        call(m, R.id.button1);
        assertNull(opened(m));
        call(m, R.id.button2);
        Intent dial = shadowOf(m).getNextStartedActivity();
        // ACTION_CALL dials directly rather than opening the dialler, and it needs CALL_PHONE,
        // hence the permission check above.
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:400-800-1234", dial.getData().toString());
    }

    /** Opens the service-phone dialog from mine and taps 呼叫 (button2) or 取消 (button1); either closes it. */
    private static void call(MainActivity m, int button) {
        mine(m, R.id.linearLayout6).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("400-800-1234", text(d, R.id.textView2));
        d.findViewById(button).performClick();
        // Both buttons dismiss the dialog, whatever else they do.
        assertFalse(d.isShowing());
    }

    /** Job 8: settings open about-us from mine's link; sign out clears the session, opens login, and mine shows logged out. */
    @Test
    public void settingsAboutUsAndSignOut() {
        ActivityController<MainActivity> c = mainController();
        MainActivity m = c.get();
        login(SAMPLE_PHONE);
        tab(m, 2, MineFragment.class);
        mineShows(m, SAMPLE_PHONE);
        mine(m, R.id.imageView2).performClick();
        SettingActivity s = next(m, SettingActivity.class);
        // In settings, linearLayout2 opens about-us and button1 signs out.
        click(s, R.id.linearLayout2);
        page(s, "关于我们", server.baseUrl() + "pages/about.html");
        click(s, R.id.button1);
        SApplication a = SApplication.getInstance();
        assertFalse(a.getGlobalData("LOGINSTATUS", true));
        // The concatenation is "" only if both TOKEN and UUID are empty strings; a missing key
        // would contribute "x".
        assertEquals("", a.getGlobalData("TOKEN", "x") + a.getGlobalData("UUID", "x"));
        assertEquals(LoginActivity.class.getName(), opened(s));
        assertTrue(s.isFinishing());
        c.pause().resume();
        // After sign-out, mine shows the login button and it is clickable again.
        assertTrue(mineShows(m, "立即登录").isClickable());
    }

    /** Job 9: once the same customer logs in elsewhere, the next request shows the re-login dialog; 重新登录 clears the session. */
    @Test
    public void staleTokenShowsReloginDialogThatClearsSession() throws Exception {
        MainActivity m = launchToMain();
        login(SAMPLE_PHONE);
        // From here on the token the app holds is stale.
        loginElsewhere(SAMPLE_PHONE);
        // Switching to the bill tab sends a request with the old token; the server's refusal
        // brings up the re-login dialog.
        press(m, 2);
        Dialog d = dialog();
        assertEquals("温馨提示", text(d, R.id.textView1));
        assertEquals("登录已失效,请重新登录", text(d, R.id.textView2));
        assertEquals("重新登录", text(d, R.id.button2));
        d.findViewById(R.id.button2).performClick();
        assertFalse(d.isShowing());
        assertEquals(LoginActivity.class.getName(), opened(m));
        SApplication a = SApplication.getInstance();
        // 重新登录 clears the status flag and both session keys, and it opens login.
        assertFalse(a.getGlobalData("LOGINSTATUS", true));
        assertEquals("", a.getGlobalData("TOKEN", "x") + a.getGlobalData("UUID", "x"));
    }

    /** Job 9: a screen's request with a stale token shows the same dialog; 退出 closes the app's screens. */
    @Test
    public void staleTokenExitClosesTheApp() throws Exception {
        MainActivity m = launchToMain();
        login(SAMPLE_PHONE);
        tab(m, 2, MineFragment.class);
        mineShows(m, SAMPLE_PHONE);
        loginElsewhere(SAMPLE_PHONE);
        // Opening the address screen sends a request with the stale token, which shows the same
        // dialog over that screen.
        mine(m, R.id.linearLayout4).performClick();
        AdministerAddressActivity addresses = next(m, AdministerAddressActivity.class);
        Dialog d = dialog();
        assertEquals("登录已失效,请重新登录", text(d, R.id.textView2));
        // button1 is 退出; it closes the screen.
        d.findViewById(R.id.button1).performClick();
        assertFalse(d.isShowing());
        assertTrue(addresses.isFinishing());
        // Unlike 重新登录, exiting leaves the stored session in place, so the status flag stays true.
        assertTrue(SApplication.getInstance().getGlobalData("LOGINSTATUS", false));
    }
}
