// Stand-in for the app's backend server, which cannot be had here: answers every command the app posts and serves its pages, images and update package.
package stubs.server;

/*
 * POST /<cmd> (routed by the path; body {"cmd","token","params"}) -> HTTP 200 {"result","resultNote","detail"}.
 * GET /pages/<name>.html, /img/<name>.png, /pic/<uuid>/<picType>, /download/<name>.apk.
 * State lives in memory (Store), loaded from the data file; every reply is computed from it.
 *
 * Session: getValiCodeFromPhone makes a 6-digit code (printed "SMS code for <phone>: <code>", lastCode(phone)); login checks and
 *   uses it up, creates the customer on first login (step 1, nothing else) and returns uuid and a fresh token; the older token
 *   goes stale. A non-empty token that is not current (or a params.uuid not its customer's) -> result -1 登录已失效,请重新登录;
 *   no token where a customer is needed -> result 1 请先登录. homePage, productInfo, contactCustomerService work without one.
 * Identity (whichStep = first unmet step): 1 ID card front+back (uploadPic 0 with customName/idCard, 1) and live verification
 *   (getHuotiUrl marks it; a hand-held photo, uploadPic 2, replaces it) -- reported as 2 instead while liveVerifyNum >= 3 and no
 *   hand-held photo; 3 Zhima (queryZhiMaUrl records it when it hands out the page); 4 emergency contact (informationAuthentication); 5 done.
 * Order: rentProduct (step 5) makes an order confirmation (not listed; reused for the same sku) -> payOrder -> 待付款, 30 min to
 *   pay, then 已取消 by itself (cancelPay only records the abandoned payment; the payment SDK stand-in never pays) ->
 *   [paid] 待发货 -> 已发货 / 待收货 -> confirmTheGoods -> 租赁中 (status 6; one bill a month from the day of receipt, the first
 *   paid with the first payment) -> 已逾期 (status 8) while a bill is past its repay date unpaid -> 租赁中 status 7 once the term is
 *   over. 已完成 comes only from the data file (the phone goes back through a call to customer service).
 *   cancelOrder: 待付款 / 待发货 -> 已取消. Bills: "0" 待还款, "1" 已逾期 (overdue days, 0.5% of the rent a day), "2" 已还款.
 */

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import stubs.server.Store.Customer;
import stubs.server.Store.Order;
import stubs.server.Store.Product;

public class StubServer {
    /** queryServiceUrl 的更新设置:"0" 不更新,"1" 强制更新,"2" 可稍后更新 */
    public String update = "0";
    final String newVersion = "1.0.2", oldVersion = "1.0.1", comtent = "修复了已知问题。优化了租机流程。新增账单还款提醒。";
    /** true: 每个 POST 都回 HTTP 500 */
    public boolean fail500;
    /** 应答按到达先后取得此锁;调用方持有它时,应答等到它放开 */
    public final ReentrantLock answering = new ReentrantLock(true);

    private final int port;
    private final Store store;
    private final Commands commands;
    private HttpServer http;
    private ExecutorService pool;

    public StubServer(int port, String dataFile) {
        this.port = port;
        try {
            store = new Store(Paths.get(dataFile == null ? "stubs/server/data/data.json" : dataFile));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        commands = new Commands(this, store);
    }

    public void start() {
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + (http == null ? port : http.getAddress().getPort()) + "/";
    }

    /** 为该手机号发出、尚未用于登录的短信验证码,没有则为 null */
    public String lastCode(String phone) {
        answering.lock();
        try {
            return store.codes.get(phone);
        } finally {
            answering.unlock();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        answering.lock();
        try {
            String path = ex.getRequestURI().getPath();
            if ("POST".equals(ex.getRequestMethod())) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                if (fail500) {
                    send(ex, 500, "text/plain; charset=utf-8", "Internal Server Error".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                String reply = commands.run(path.substring(1), body).toString();
                send(ex, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
            } else {
                get(ex, path);
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", new byte[0]);
        } finally {
            answering.unlock();
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache, no-store");
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) ex.getResponseBody().write(b);
    }

    private void get(HttpExchange ex, String path) throws IOException {
        String[] seg = path.split("/");
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        String dir = seg.length > 1 ? seg[1] : "", name = seg.length == 3 ? seg[2] : "";
        Path f = name.matches("[\\w.-]+") ? store.dir.resolve(dir).resolve(name) : null;
        if ("pages".equals(dir) && f != null && Files.isRegularFile(f)) {
            String[] tb = Files.readString(f, StandardCharsets.UTF_8).split("\n", 2);   // 页面文件:首行标题,其余为正文
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                    + tb[0] + "</title></head><body><h3>" + tb[0] + "</h3>" + tb[1] + "</body></html>";
            send(ex, 200, "text/html; charset=utf-8", page(name, html, q).getBytes(StandardCharsets.UTF_8));
        } else if ("img".equals(dir) && f != null && Files.isRegularFile(f)) {
            send(ex, 200, "image/png", Files.readAllBytes(f));
        } else if (seg.length == 4 && "pic".equals(dir) && customer(seg[2]) != null && customer(seg[2]).pics.containsKey(seg[3])) {
            byte[] b = customer(seg[2]).pics.get(seg[3]);
            send(ex, 200, b[0] == (byte) 0x89 ? "image/png" : "image/jpeg", b);
        } else if ("download".equals(dir) && name.endsWith(".apk")) {
            // 更新包:一个未签名的小 zip,app 校验签名不符会删掉它
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(bo)) {
                z.putNextEntry(new ZipEntry("README.txt"));
                z.write(("今时租机 " + newVersion + " 更新包(未签名)\n" + comtent + "\n").getBytes(StandardCharsets.UTF_8));
            }
            send(ex, 200, "application/vnd.android.package-archive", bo.toByteArray());
        } else {
            send(ex, 404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private Customer customer(String uuid) {
        for (Customer c : store.byPhone.values()) if (c.uuid.equals(uuid)) return c;
        return null;
    }

    /** 页面模板里的 {key} 按请求参数(uuid, orderId, productId)从状态中填写;消息中心的 {list} 为消息列表 */
    private String page(String name, String html, Map<String, String> q) {
        Map<String, String> v = new HashMap<>();
        v.put("servicePhone", store.servicePhone);
        Customer c = customer(q.getOrDefault("uuid", ""));
        if (c != null) {
            v.put("phone", c.phone);
            for (Order o : c.orders)
                if (o.id.equals(q.get("orderId"))) {
                    String st = Store.status(o)[0];
                    v.put("orderNo", o.no);
                    v.put("productName", o.p.name);
                    v.put("statusName", st);
                    v.put("rentPeriod", String.valueOf(o.s.period));
                    v.put("price", Store.money(o.s.price));
                    v.put("safePrice", Store.money(o.p.safePrice));
                    v.put("firstPay", Store.money(Store.firstPay(o)));
                    v.put("address", o.addr == null ? "未填写" : o.addr.province + o.addr.city + o.addr.district + o.addr.address + " " + o.addr.shipName);
                    v.put("track", "待发货".equals(st) ? "仓库正在备货" : "已发货".equals(st) ? "包裹已发出,运单号 SF" + o.no
                            : "待收货".equals(st) ? "包裹已到达您所在的城市,正在派送" : "待付款".equals(st) || "已取消".equals(st) ? "暂无物流信息" : "已签收");
                }
        }
        Product p = store.products.get(q.get("productId"));
        if (p != null) {
            v.put("name", p.name);
            v.put("purchase", p.purchase);
            v.put("price", Store.money(Commands.minPrice(p, false)));
        }
        v.replaceAll((k, s) -> esc(s));
        if ("message.html".equals(name)) {
            StringBuilder list = new StringBuilder();
            for (int i = 0; i < store.messages.size(); i++) {
                JsonObject m = store.messages.get(i).getAsJsonObject();
                list.append("<li").append(c != null && i >= c.read ? " style=\"font-weight:bold\"" : "").append("><a href=\"jinrizuji://tab?type=")
                        .append(esc(m.get("type").getAsString())).append("\">").append(esc(m.get("title").getAsString())).append("</a><br>")
                        .append(esc(m.get("text").getAsString())).append("</li>");
            }
            v.put("list", list.toString());
            if (c != null) c.read = store.messages.size();   // 打开消息中心即已读
        }
        Matcher m = Pattern.compile("\\{(\\w+)}").matcher(html);
        StringBuilder out = new StringBuilder();
        while (m.find()) m.appendReplacement(out, Matcher.quoteReplacement(v.getOrDefault(m.group(1), "")));
        return m.appendTail(out).toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** args: [port] [dataFile] */
    public static void main(String[] args) throws InterruptedException {
        StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? args[1] : null);
        s.start();
        System.out.println(s.baseUrl());
        Thread.currentThread().join();
    }
}
