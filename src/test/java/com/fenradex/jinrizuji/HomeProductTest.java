/*
 * Tests the home tab and the product page against the stub server, driving the app through
 * AppHarness helpers from the launcher onward. The home test checks the grid, the message icon,
 * pull to refresh after login and the banner pager. The product tests check the detail page, the
 * spec dialog and renting before and after login. restart swaps the server for one running on an
 * edited copy of the data file, so it must run before launchToMain for the app to see that data.
 */
package com.fenradex.jinrizuji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenradex.jinrizuji.app.activity.LoginActivity;
import com.fenradex.jinrizuji.app.activity.MainActivity;
import com.fenradex.jinrizuji.app.activity.OrderActivity;
import com.fenradex.jinrizuji.app.activity.ProductActivity;
import com.fenradex.jinrizuji.app.activity.my.PublicWebViewActivity;
import com.fenradex.jinrizuji.app.util.Configure;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.Consumer;

import stubs.server.StubServer;

public class HomeProductTest extends AppHarness {

    /** Row i of the open spec dialog as "label:choice,choice". */
    static String row(Dialog d, int i) {
        // getChildAt(i) counts laid-out children, not adapter positions, so the list must already
        // have laid out at least i + 1 rows.
        View r = ((RecyclerView) d.findViewById(R.id.rv_conf)).getChildAt(i);
        RadioGroup g = r.findViewById(R.id.rg_conf);
        StringBuilder b = new StringBuilder(((TextView) r.findViewById(R.id.tv_conf_title)).getText() + ":");
        // For example, a colour row with two choices reads "颜色:曜石黑,冰川蓝".
        for (int j = 0; j < g.getChildCount(); j++) b.append(j > 0 ? "," : "").append(((TextView) g.getChildAt(j)).getText());
        return b.toString();
    }

    /** Job 10: the grid with its banner header, pages, message icon, a product tap, pull to refresh, banners turning every 4 s. */
    @Test
    public void homeShowsProductsBannersAndOpensPages() throws Exception {
        MainActivity main = launchToMain();
        RecyclerView grid = grid(main);
        // Position 0 is the banner header spanning both columns, so 4 items mean the header plus
        // three product cells.
        assertEquals(4, grid.getAdapter().getItemCount());
        GridLayoutManager.SpanSizeLookup span = ((GridLayoutManager) grid.getLayoutManager()).getSpanSizeLookup();
        assertEquals(2, span.getSpanSize(0));
        assertEquals(1, span.getSpanSize(1));
        // Child 0 is the header, so child 1 is the first product.
        View first = grid.getChildAt(1);
        assertEquals("星耀 S10", text(first, R.id.tv_title));
        assertEquals("¥99.00/月起", text(first, R.id.tv_price));

        click(main, R.id.iv_flow);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals("租机流程", web.getStringExtra("name"));
        assertEquals(server.baseUrl() + "pages/process.html", web.getStringExtra("url"));

        // 未登录:消息已读图标;消息中心页拦截 app 链接
        TextView message = main.findViewById(R.id.tv_toolbar_right);
        // Index 2 of the compound drawables is the right-hand one; its resource id tells the read
        // icon from the unread one.
        assertEquals(R.mipmap.icon_message, shadowOf(message.getCompoundDrawables()[2]).getCreatedFromResId());
        message.performClick();
        web = shadowOf(main).getNextStartedActivity();
        assertEquals("消息中心", web.getStringExtra("name"));
        assertTrue(web.getBooleanExtra("isIntercept", false));

        // Robolectric starts nothing, so the tap is checked only through the recorded intent and
        // its product id extra.
        first.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1", open.getStringExtra(ProductActivity.PRODUCT_ID));

        // 登录后下拉刷新:再次请求首页,样例客户有未读消息
        login(SAMPLE_PHONE);
        SwipeRefreshLayout srl = main.findViewById(R.id.srl_refresh);
        // A synthetic drag with events 10 ms apart: down at y 100, moves to 150 and 700, then up;
        // the 600 px pull is enough to start refreshing.
        long t = SystemClock.uptimeMillis();
        int[] ys = {100, 150, 700, 700};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) srl.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 100, ys[i], 0));
        assertTrue(srl.isRefreshing());
        // 下拉的回弹动画要绘制才结束;它结束时调用的就是这个监听
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // The listener is read by reflection because it would otherwise run only when the
        // unrendered bounce animation ends.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(srl)).onRefresh();
        // onRefresh has already turned the spinner off; the reload's answer arrives later, hence
        // the wait below.
        assertFalse(srl.isRefreshing());
        waitFor(() -> shadowOf(message.getCompoundDrawables()[2]).getCreatedFromResId() == R.mipmap.icon_message_not);
        message.performClick();
        web = shadowOf(main).getNextStartedActivity();
        // Once logged in, the message centre URL carries a uuid parameter.
        assertTrue(web.getStringExtra("url").contains("uuid="));

        // 两张轮播图:两个点,每 4 秒翻一页,点随页走
        ViewPager banner = main.findViewById(R.id.vp_banner);
        LinearLayout dots = main.findViewById(R.id.ll_indicator);
        assertEquals(2, dots.getChildCount());
        // The lit dot is the enabled one.
        assertTrue(dots.getChildAt(0).isEnabled());
        pass(Duration.ofSeconds(4));
        assertEquals(1, banner.getCurrentItem());
        assertTrue(dots.getChildAt(1).isEnabled());
        assertFalse(dots.getChildAt(0).isEnabled());
        pass(Duration.ofSeconds(4));
        // After two turns the item is 2, yet dot 0 is lit: dots follow the item modulo the banner
        // count, 2 mod 2 = 0.
        assertEquals(2, banner.getCurrentItem());
        assertTrue(dots.getChildAt(0).isEnabled());
        // Each page keeps the URL it opens in its tag.
        View page = banner.getChildAt(0);
        page.performClick();
        web = shadowOf(main).getNextStartedActivity();
        assertEquals(PublicWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").startsWith(server.baseUrl() + "pages/"));
        assertEquals(page.getTag(), web.getStringExtra("url"));

        // 刷新后轮播图变少:页与点跟新列表,第 1 点亮着时也不出错
        pass(Duration.ofSeconds(4));
        // Item 3 lights dot 1 (3 mod 2 = 1), the case where that dot disappears after the list
        // shrinks.
        assertTrue(dots.getChildAt(1).isEnabled());
        // The banner list is removed from the running server's private store by reflection, so the
        // next home request returns one banner without a restart.
        Field store = StubServer.class.getDeclaredField("store");
        store.setAccessible(true);
        Field banners = store.getType().getDeclaredField("banners");
        banners.setAccessible(true);
        ((JsonArray) banners.get(store.get(server))).remove(1);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(srl)).onRefresh();
        waitFor(() -> dots.getChildCount() == 1);
        // The single page stays put, and dot 0 stays lit instead of an index out of range.
        pass(Duration.ofSeconds(4));
        assertEquals(1, banner.getAdapter().getCount());
        assertTrue(dots.getChildAt(0).isEnabled());
    }

    /** Restarts the server on a copy of the default data file, changed first. */
    File restart(Consumer<JsonObject> change) throws Exception {
        // The default data file is read by a path relative to the test run's working directory.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data/data.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        change.accept(data);
        data.add("customers", new JsonArray());   // their ID images lie beside the default file only
        File file = File.createTempFile("data", ".json");
        // Both deleteOnExit and the caller's explicit delete clean up the copy.
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        server.stop();
        // Port 0 picks a free port, so Configure.URL must be reset to the new base URL; URL_PREFIX
        // stays as startServer left it.
        server = new StubServer(0, file.getPath());
        server.start();
        Configure.URL = server.baseUrl();
        return file;
    }

    /** Job 10: a single banner has one dot and does not turn. */
    @Test
    public void oneBannerHasOneDotAndStays() throws Exception {
        // The second banner is dropped before launch so the home tab loads a single one.
        File file = restart(data -> data.getAsJsonArray("banners").remove(1));
        MainActivity main = launchToMain();
        grid(main);
        ViewPager banner = main.findViewById(R.id.vp_banner);
        assertEquals(1, banner.getAdapter().getCount());
        assertEquals(1, ((LinearLayout) main.findViewById(R.id.ll_indicator)).getChildCount());
        // Nine seconds cover two 4 s turns, but the pager never moves.
        pass(Duration.ofSeconds(9));
        assertEquals(0, banner.getCurrentItem());
        file.delete();
    }

    /** Job 11: images with dots, tags, prices, detail page; the spec dialog's rows and rents; renting asks to log in, then opens the order (step 5). */
    @Test
    public void productShowsDetailsAndRentsAfterLogin() {
        MainActivity main = launchToMain();
        // 详情未到时点规格或立即租:什么也不打开
        ProductActivity early = start(ProductActivity.class, new Intent(app, ProductActivity.class).putExtra("id", "1"));
        click(early, R.id.tv_product_conf);
        click(early, R.id.btn_lease);
        assertNull(early.getSupportFragmentManager().findFragmentByTag("confSelectDialog"));
        ProductActivity product = openProduct(main);
        assertEquals("星耀 S10", text(product, R.id.tv_product_title));
        assertEquals("￥99.00起", text(product, R.id.tv_product_money));
        TextView market = product.findViewById(R.id.tv_market_money);
        assertEquals("￥129.00起", market.getText().toString());
        // The market price is struck through.
        assertTrue((market.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(3, ((RecyclerView) product.findViewById(R.id.rv_product_tag)).getAdapter().getItemCount());
        assertEquals(server.baseUrl() + "pages/product.html?productId=1",
                shadowOf((WebView) product.findViewById(R.id.wv_product_context)).getLastLoadedUrl());
        ViewPager images = product.findViewById(R.id.vp_product);
        LinearLayout dots = product.findViewById(R.id.ll_indicator);
        assertEquals(2, images.getAdapter().getCount());
        assertEquals(2, dots.getChildCount());
        // Moving the pager moves the lit dot with it.
        images.setCurrentItem(1);
        assertTrue(dots.getChildAt(1).isEnabled());
        assertFalse(dots.getChildAt(0).isEnabled());

        // 未选规格时立即租打开规格框:每行在自己的标签下列出不重复的选项
        Dialog d = openSpec(product);
        RecyclerView conf = d.findViewById(R.id.rv_conf);
        conf.getAdapter().notifyDataSetChanged();   // 重新绑定的行不重复选项
        rows(conf);
        pick(d, "冰川蓝", "6", "128G");
        // Choices are matched in either order, as their order is not fixed.
        assertTrue(row(d, 0).matches("颜色:(曜石黑,冰川蓝|冰川蓝,曜石黑)"));
        assertTrue(row(d, 1).matches("租期:(6,12|12,6)"));
        assertEquals("版本类型:公开版", row(d, 2));
        assertTrue(row(d, 3).matches("容量:(128G,256G|256G,128G)"));
        assertEquals("网络:全网通", row(d, 4));
        // Worked numbers: 109.0 a month over the chosen 6 periods gives the total 654.00.
        assertEquals("月租金\n¥109.0/月", text(d, R.id.tv_month));
        assertEquals("总租金\n¥654.00", text(d, R.id.tv_sum));
        assertEquals("商业保险\n¥15.0", text(d, R.id.tv_insurance));
        d.findViewById(R.id.btn_accomplish).performClick();
        // The summary shows the chosen colour and term.
        assertEquals("规格   冰川蓝    6期    ", text(product, R.id.tv_product_conf));
        // Without a session the lease tap shows a toast and asks for LoginActivity instead of an
        // order.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(product).getNextStartedActivity().getComponent().getClassName());
        // 下拉刷新只重载详情,不再下单
        WebView detail = product.findViewById(R.id.wv_product_context);
        // The web view is blanked so that a reload shows as a new last-loaded URL.
        detail.loadUrl("about:blank");
        product.onRefresh();
        waitFor(() -> !"about:blank".equals(shadowOf(detail).getLastLoadedUrl()));
        // No new start proves the refresh did not repeat the lease.
        assertNull(shadowOf(product).getNextStartedActivity());
        assertEquals("规格   冰川蓝    6期    ", text(product, R.id.tv_product_conf));

        login(SAMPLE_PHONE);
        click(product, R.id.btn_lease);
        // follow waits, because the order screen is started only after the server answers.
        OrderActivity order = follow(product, OrderActivity.class).get();
        assertEquals("颜色：冰川蓝", text(order, R.id.tv_config));
        assertEquals("￥109.00/月", text(order, R.id.tv_number));
    }

    /** Job 11: skus without a network value leave that row empty and still price; the open spec dialog survives re-creation. */
    @Test
    public void specWithoutNetworkPricesAndSurvivesRecreation() throws Exception {
        // The first product gets a single empty network value.
        restart(data -> data.getAsJsonArray("products").get(0).getAsJsonObject().add("networks", JsonParser.parseString("[\"\"]")));
        MainActivity main = launchToMain();
        grid(main).getChildAt(1).performClick();
        ActivityController<ProductActivity> c = open(main, ProductActivity.class);
        waitFor(() -> text(c.get(), R.id.tv_product_title).length() > 0);
        Dialog d = openSpec(c.get());
        // The network row keeps its label with an empty choice.
        assertEquals("网络:", row(d, 4));
        assertTrue(text(d, R.id.tv_month).startsWith("月租金\n¥"));
        // recreate replaces the activity, so c.get() now returns the new instance; the dialog
        // fragment comes back under the same tag.
        c.recreate();
        Dialog again = dialogOf(c.get(), "confSelectDialog");
        // The restored list is laid out again before its rows are read.
        rows(again.findViewById(R.id.rv_conf));
        assertEquals("网络:", row(again, 4));
        pick(again, "冰川蓝", "6");
        again.findViewById(R.id.btn_accomplish).performClick();
        assertEquals("规格   冰川蓝    6期    ", text(c.get(), R.id.tv_product_conf));
    }
}
