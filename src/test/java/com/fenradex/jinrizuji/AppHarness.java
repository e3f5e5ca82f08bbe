package com.fenradex.jinrizuji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.fenradex.jinrizuji.app.activity.LoadingActivity;
import com.fenradex.jinrizuji.app.activity.LoginActivity;
import com.fenradex.jinrizuji.app.activity.MainActivity;
import com.fenradex.jinrizuji.app.util.Configure;
import com.fenradex.jinrizuji.app.util.DialogUtil;
import com.fenradex.jinrizuji.framework.SApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/**
 * Runs the app as its host does: the stand-in server on a loopback port, Configure.URL pointed at it,
 * then the launcher activity; started activities are followed by hand, as Robolectric starts none.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    /** The sample customer of the default data file, with orders and bills in every state. */
    public static final String SAMPLE_PHONE = "13800000000";

    protected StubServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = new StubServer(0, null);
        server.start();
        Configure.URL = server.baseUrl();
        Configure.URL_PREFIX = "";
        app = RuntimeEnvironment.getApplication();
        // DialogUtil keeps its dialogs in static fields, which outlive one test's activities.
        DialogUtil.loadingDialog = null;
        Field tip = DialogUtil.class.getDeclaredField("dialog");
        tip.setAccessible(true);
        tip.set(null, null);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, as the device would, until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not reached");
    }

    /** Lets the main looper's clock run on, for countdowns. */
    public static void pass(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** Starts the activity that {@code from} asked for last, checking its class. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view", view);
        view.performClick();
    }

    /** The launcher activity, its config request answered and its skip button shown. */
    protected LoadingActivity launch() {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        waitFor(() -> loading.findViewById(R.id.button1).getVisibility() == View.VISIBLE);
        return loading;
    }

    /** From the launcher to the home tab, the first-run guide already seen. */
    protected MainActivity launchToMain() {
        SApplication.getInstance().setGlobalData("isFirst", false);
        LoadingActivity loading = launch();
        pass(Duration.ofSeconds(2));
        return next(loading, MainActivity.class);
    }

    /** Logs in through the login screen with the code the server sent. */
    protected void login(String phone) {
        LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class));
        type(login, R.id.deleteEditText1, phone);
        click(login, R.id.button);
        waitFor(() -> server.lastCode(phone) != null);
        type(login, R.id.deleteEditText2, server.lastCode(phone));
        click(login, R.id.button1);
        waitFor(login::isFinishing);
    }
}
