package com.fenradex.jinrizuji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenradex.jinrizuji.app.activity.LoadingActivity;
import com.fenradex.jinrizuji.app.activity.LoginActivity;
import com.fenradex.jinrizuji.app.activity.MainActivity;
import com.fenradex.jinrizuji.app.activity.ProductActivity;
import com.fenradex.jinrizuji.app.activity.my.RentOrderActivity;
import com.fenradex.jinrizuji.app.fragment.MineFragment;
import com.fenradex.jinrizuji.app.util.Configure;
import com.fenradex.jinrizuji.app.util.DialogUtil;
import com.fenradex.jinrizuji.app.widget.DefaultDialog;
import com.fenradex.jinrizuji.framework.SApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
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

    /** This test's (or the start launcher's) stand-in server; static so that the static helpers reach it too. */
    public static StubServer server;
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

    /** Starts the activity that {@code from} asked for last, checking its class; keeps its controller. */
    public static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return setup(Robolectric.buildActivity(type, intent));
    }

    /**
     * Sets an activity up as the device orders it: its first frame is laid out before an answer to its
     * own requests arrives (Robolectric runs the looper between resume and visible).
     */
    public static <T extends Activity> ActivityController<T> setup(ActivityController<T> activity) {
        server.answering.lock();
        try {
            return activity.setup();
        } finally {
            server.answering.unlock();
        }
    }

    /** Starts the activity that {@code from} asked for last, checking its class. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        return open(from, type).get();
    }

    /** Waits until the activity {@code from} asked for last is a {@code type} (answers come later), then starts it. */
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        waitFor(() -> {
            Intent last = shadowOf(from).peekNextStartedActivity();
            return last != null && last.getComponent() != null && type.getName().equals(last.getComponent().getClassName());
        });
        return open(from, type);
    }

    /** The intent {@code from} started last, once there is one. */
    public static Intent started(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return setup(Robolectric.buildActivity(type, intent)).get();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The views of an activity, a dialog, or a view. */
    static View view(Object in) {
        return in instanceof Activity ? ((Activity) in).getWindow().getDecorView()
                : in instanceof Dialog ? ((Dialog) in).getWindow().getDecorView() : (View) in;
    }

    /** Taps view {@code id} of an activity, a dialog, or a view. */
    public static void click(Object in, int id) {
        View view = view(in).findViewById(id);
        assertNotNull("no view", view);
        view.performClick();
    }

    public static String text(Object in, int id) {
        return ((TextView) view(in).findViewById(id)).getText().toString();
    }

    /** Waits until the latest toast reads {@code text}. */
    public static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The latest dialog once it is a shown {@code type} other than {@code old} (requests show a loading dialog too). */
    public static Dialog shown(Class<? extends Dialog> type, Dialog old) {
        waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog() != old
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The confirm dialog (DefaultDialog) showing last. */
    public static Dialog dialog() {
        return shown(DefaultDialog.class, null);
    }

    /** The dialog of the DialogFragment tagged {@code tag}, once it is added. */
    public static Dialog dialogOf(FragmentActivity a, String tag) {
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** The rows a list has laid out. */
    public static List<View> rows(RecyclerView list) {
        waitFor(() -> !list.isLayoutRequested());
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /** The row whose view {@code id} reads {@code text}. */
    public static View row(RecyclerView list, int id, String text) {
        for (View r : rows(list)) if (text(r, id).equals(text)) return r;
        throw new AssertionError("no row " + text);
    }

    /** Taps bottom tab 0, 1 or 2 (by its label's parent: the mine tab reuses the bar's ids). */
    public static void press(MainActivity m, int tab) {
        ((View) m.findViewById(new int[]{R.id.tv_home, R.id.tv_order, R.id.tv_mine}[tab]).getParent()).performClick();
    }

    /** View {@code id} of the mine tab, switching to the tab first. */
    public static <T extends View> T mine(MainActivity m, int id) {
        press(m, 2);
        Fragment[] mine = new Fragment[1];
        waitFor(() -> {
            for (Fragment f : m.getSupportFragmentManager().getFragments()) if (f instanceof MineFragment) mine[0] = f;
            return mine[0] != null && mine[0].getView() != null;
        });
        return mine[0].getView().findViewById(id);
    }

    /** The home grid, loaded and laid out. */
    public static RecyclerView grid(MainActivity main) {
        RecyclerView grid = main.findViewById(R.id.rv_commodity);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 1);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    /** Taps the first product of the home grid and waits for its details. */
    public static ProductActivity openProduct(MainActivity main) {
        grid(main).getChildAt(1).performClick();
        ProductActivity product = next(main, ProductActivity.class);
        waitFor(() -> ((TextView) product.findViewById(R.id.tv_product_title)).length() > 0);
        return product;
    }

    /** Opens the spec dialog through 立即租 (no spec chosen yet). */
    public static Dialog openSpec(ProductActivity product) {
        click(product, R.id.btn_lease);
        return dialogOf(product, "confSelectDialog");
    }

    /** Picks the given choices (by their text) in the spec dialog. */
    public static void pick(Dialog d, String... choices) {
        RecyclerView rows = d.findViewById(R.id.rv_conf);
        for (String c : choices)
            for (int i = 0; i < rows.getChildCount(); i++) {
                RadioGroup g = rows.getChildAt(i).findViewById(R.id.rg_conf);
                for (int j = 0; j < g.getChildCount(); j++)
                    if (((TextView) g.getChildAt(j)).getText().toString().equals(c)) g.getChildAt(j).performClick();
            }
    }

    /** Mine → 租赁订单, its first list loaded (or shown empty). */
    public static RentOrderActivity orders(MainActivity main) {
        mine(main, R.id.linearLayout1).performClick();
        RentOrderActivity orders = next(main, RentOrderActivity.class);
        RecyclerView active = orders.findViewById(R.id.myRecyclerView1);
        View none = ((ViewGroup) active.getParent()).getChildAt(1);
        waitFor(() -> active.getAdapter().getItemCount() > 0 || none.getVisibility() == View.VISIBLE);
        return orders;
    }

    /** Posts a command straight to the server with the app's session (a change or a look behind the app's back): its detail. */
    protected JSONObject post(String cmd, String params) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + cmd).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"cmd\":\"" + cmd + "\",\"token\":\"" + SApplication.getInstance().getGlobalData("TOKEN", "")
                    + "\",\"params\":" + params + "}").getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            JSONObject answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertEquals(answer.toString(), 0, answer.getInt("result"));
            return answer.getJSONObject("detail");
        }
    }

    /** The launcher to the home tab, the first-run guide already seen; keeps MainActivity's controller (singleTask: tags arrive as new intents). */
    protected ActivityController<MainActivity> mainController() {
        SApplication.getInstance().setGlobalData("isFirst", false);
        LoadingActivity loading = launch();
        pass(Duration.ofSeconds(2));
        return open(loading, MainActivity.class);
    }

    /** The launcher activity, its config request answered and its skip button shown. */
    protected LoadingActivity launch() {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        waitFor(() -> loading.findViewById(R.id.button1).getVisibility() == View.VISIBLE);
        return loading;
    }

    /** From the launcher to the home tab, the first-run guide already seen. */
    protected MainActivity launchToMain() {
        return mainController().get();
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
