/*
 * Exercises the launcher path: LoadingActivity fetches config from the test server and stores its
 * service URL, links and phone in SApplication global data, then shows the splash and countdown
 * and opens the guide or home. Each test sets the server's behaviour (fail500, update) and the
 * global isFirst flag before launching; with isFirst unset the launcher goes to the guide, with
 * false to home. Time is moved with pass() to drive the 2-second delay and the countdown. Error
 * paths cover the HTTP-failure tip, the offline tip with reload, the update prompt in its forced
 * "1" and optional "2" modes, and the storage-permission dialog.
 */
package com.fenradex.jinrizuji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.fenradex.jinrizuji.app.activity.LoadingActivity;
import com.fenradex.jinrizuji.app.activity.LoginActivity;
import com.fenradex.jinrizuji.app.activity.MainActivity;
import com.fenradex.jinrizuji.app.activity.StartPageActivity;
import com.fenradex.jinrizuji.app.util.DialogUtil;
import com.fenradex.jinrizuji.app.widget.UpdateVersionDialog;
import com.fenradex.jinrizuji.framework.SApplication;
import com.fenradex.jinrizuji.framework.widget.NetDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

public class LaunchTest extends AppHarness {

    /** Job 1: the launcher stores the config's service URL and links, shows the splash, and after 2 s opens home with the server's products. */
    @Test
    public void launcherReachesHomeWithServerProducts() {
        // false sends the launcher to home; left unset, as in the guide test, it opens
        // StartPageActivity.
        SApplication.getInstance().setGlobalData("isFirst", false);
        LoadingActivity loading = launch();
        SApplication a = SApplication.getInstance();
        assertEquals(server.baseUrl(), a.getGlobalData("GLOBAL_URL", ""));
        assertEquals(server.baseUrl() + "pages/agreement.html", a.getGlobalData("loginUrl", ""));
        assertEquals(server.baseUrl() + "pages/question.html", a.getGlobalData("commonQuestion", ""));
        assertEquals("400-800-1234", a.getGlobalData("servicePhoneNumber", ""));
        ImageView splash = loading.findViewById(R.id.loading_img);
        // Waits until the splash has decoded the server's image, 180 pixels wide.
        waitFor(() -> splash.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) splash.getDrawable()).getBitmap().getWidth() == 180);
        // The launcher opens home only after this 2-second delay.
        pass(Duration.ofSeconds(2));
        MainActivity main = next(loading, MainActivity.class);
        // Child 1 of the home grid holds a product from the server's list.
        assertEquals("星耀 S10", text(grid(main).getChildAt(1), R.id.tv_title));
    }

    /** Job 1: location denied still goes on; the countdown ticks on the skip button, which opens home once. */
    @Test
    public void locationDeniedStillLoadsAndSkipOpensHomeOnce() {
        // Location is denied before the activity is built, so its runtime request is the first
        // started intent.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        SApplication.getInstance().setGlobalData("isFirst", false);
        // Built directly rather than through launch() so the permission request can be taken and
        // answered here.
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        Intent ask = shadowOf(loading).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.getAction());
        shadowOf(loading).receiveResult(ask, Activity.RESULT_OK, null);
        Button skip = loading.findViewById(R.id.button1);
        waitFor(() -> skip.getVisibility() == View.VISIBLE);
        // Whole seconds left, cut down: a tick a moment after the start shows 1.
        String first = skip.getText().toString();
        assertTrue(first, first.matches("[12]\t跳过"));
        pass(Duration.ofSeconds(1));
        // One second later the count drops by one: "2\t跳过" becomes "1\t跳过", "1\t跳过" becomes
        // "0\t跳过".
        assertEquals((first.charAt(0) - '1') + "\t跳过", skip.getText().toString());
        skip.performClick();
        next(loading, MainActivity.class);
        // Two more seconds pass with no second start, so the timer does not open home again after
        // the skip.
        pass(Duration.ofSeconds(2));
        assertNull(shadowOf(loading).getNextStartedActivity());
    }

    /** Jobs 1 and 4: an HTTP failure of the config request shows 请求出错; its button closes the app. */
    @Test
    public void configHttpErrorShowsTipWhoseButtonClosesApp() {
        // The server answers the config request with HTTP 500.
        server.fail500 = true;
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        Dialog tip = shown(NetDialog.class, null);
        assertEquals("请求出错,请重试.", text(tip, R.id.content));
        tip.findViewById(R.id.btn_OkUp).performClick();
        // The tip's button finishes the launcher and dismisses itself.
        assertTrue(loading.isFinishing());
        assertFalse(tip.isShowing());
    }

    /** Job 2: the guide's last page marks the first run done and opens home; the next launch skips it. */
    @Test
    public void firstRunGuideMarksStartedAndNextLaunchSkipsIt() {
        // isFirst is left unset, so after the delay the guide opens instead of home.
        LoadingActivity loading = launch();
        pass(Duration.ofSeconds(2));
        StartPageActivity guide = next(loading, StartPageActivity.class);
        View start = guide.findViewById(R.id.btn_start);
        assertEquals(View.GONE, start.getVisibility());
        ViewPager pager = guide.findViewById(R.id.vp_guide);
        // Only the last page shows btn_start; jumping straight there is enough.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        next(guide, MainActivity.class);
        assertTrue(guide.isFinishing());
        // The guide's button stores isFirst false, which the relaunch below relies on to reach
        // home.
        assertFalse(SApplication.getInstance().getGlobalData("isFirst", true));
        LoadingActivity again = launch();
        pass(Duration.ofSeconds(2));
        next(again, MainActivity.class);
    }

    /** Job 3: update "2" prompt with versions and notes; 下载更新 fetches the package with progress; unsigned, so deleted. */
    @Test
    public void updateDownloadsPackageAndDeletesUnsignedOne() {
        // "2" asks for an optional update, so the prompt offers 稍后更新.
        server.update = "2";
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // External storage is mounted and writable so the download has somewhere to go.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LoadingActivity loading = launch();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof UpdateVersionDialog && prompt.isShowing());
        assertEquals("当前版本：1.0.1", text(prompt, R.id.textView3));
        assertEquals("最新版本：1.0.2", text(prompt, R.id.textView5));
        assertEquals("修复了已知问题。\n优化了租机流程。\n新增账单还款提醒。\n", text(prompt, R.id.textView2));
        assertEquals("稍后更新", text(prompt, R.id.button2));
        prompt.findViewById(R.id.button1).performClick();
        assertFalse(prompt.isShowing());
        Dialog download = ShadowDialog.getLatestDialog();
        assertEquals("正在更新请稍后……", text(download, R.id.textView1));
        waitFor(() -> !download.isShowing());
        // Progress was above zero before the download dialog closed.
        assertTrue(((UpdateVersionDialog) download).loading.getProgress() > 0);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "download").isDirectory());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "download/ZHRentMobilePhone").exists());
        // No next screen is started after the download.
        assertNull(shadowOf(loading).getNextStartedActivity());
    }

    /** Job 3: forced update ("1") has no later button and its close ends the app; "2" continues to the guide or home. */
    @Test
    public void updateCloseQuitsWhenForcedAndContinuesWhenLater() {
        server.update = "1";
        LoadingActivity forced = launch();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, prompt.findViewById(R.id.button2).getVisibility());
        // In forced mode btn_fork finishes the launcher with nothing started.
        prompt.findViewById(R.id.btn_fork).performClick();
        assertTrue(forced.isFinishing());
        assertNull(shadowOf(forced).getNextStartedActivity());

        server.update = "2";
        LoadingActivity later = launch();
        // Later continues to the guide, since isFirst is still unset.
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        next(later, StartPageActivity.class);
        assertTrue(later.isFinishing());
        SApplication.getInstance().setGlobalData("isFirst", false);
        LoadingActivity closed = launch();
        // Closing an optional prompt continues to home once; three more seconds bring no second
        // start.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_fork).performClick();
        next(closed, MainActivity.class);
        pass(Duration.ofSeconds(3));
        assertNull(shadowOf(closed).getNextStartedActivity());
    }

    /** Job 3: without the storage permission 下载更新 shows the permission dialog, whose 关闭 ends the app. */
    @Test
    public void updateWithoutStoragePermissionShowsPermissionDialog() {
        server.update = "1";
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoadingActivity loading = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("您缺少存储权限请在设置中打开,否则部分功能无法使用", text(ask, R.id.content));
        // 关闭 is btn_cancel; with a forced update it finishes the launcher.
        ask.findViewById(R.id.btn_cancel).performClick();
        assertTrue(loading.isFinishing());
    }

    /** Job 4: offline, the request shows the 网络故障 tip; 重新加载 keeps it while offline, sends the request once back, and leaves no tip behind. */
    @Test
    public void offlineRequestShowsNetworkTipAndReloadRetries() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo up = cm.getActiveNetworkInfo();
        // A null active network makes the request see the device as offline; up is kept to restore
        // it.
        shadowOf(cm).setActiveNetworkInfo(null);
        SApplication.getInstance().setGlobalData("isFirst", false);
        ActivityController<LoadingActivity> c = Robolectric.buildActivity(LoadingActivity.class).setup();
        LoadingActivity loading = c.get();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("网络故障,请检查网络后重试.", text(tip, R.id.content));
        assertEquals("重新加载", text(tip, R.id.btn_OkUp));
        tip.findViewById(R.id.btn_OkUp).performClick();
        // Reloading while still offline keeps the tip showing.
        assertTrue(tip.isShowing());
        shadowOf(cm).setActiveNetworkInfo(up);
        tip.findViewById(R.id.btn_OkUp).performClick();
        // Once online, reload dismisses the tip and the config request runs, bringing up the skip
        // button.
        assertFalse(tip.isShowing());
        waitFor(() -> loading.findViewById(R.id.button1).getVisibility() == View.VISIBLE);
        pass(Duration.ofSeconds(2));
        next(loading, MainActivity.class);
        // With the launcher gone, a later tip shows on the screen that asked.
        c.pause().stop().destroy();
        LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class));
        type(login, R.id.deleteEditText1, "23800000000");
        click(login, R.id.button);
        Dialog later = shown(NetDialog.class, tip);
        assertEquals("请输入正确的手机号", text(later, R.id.content));
        // The tip's base context is the login screen that asked, not the destroyed launcher.
        assertSame(login, ((ContextWrapper) later.getContext()).getBaseContext());
        // a late answer to a screen that is closing shows no tip on it
        click(later, R.id.btn_OkUp);
        login.finish();
        click(login, R.id.button);
        // DialogUtil keeps the tip in a private static field named dialog, read here by
        // reflection.
        Field held = DialogUtil.class.getDeclaredField("dialog");
        held.setAccessible(true);
        // Waits until that field holds a dialog from the late reply, then checks it is not showing
        // on the finishing login screen.
        waitFor(() -> {
            try {
                return held.get(null) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        assertFalse(((Dialog) held.get(null)).isShowing());
    }
}
