// Stand-in for the app's backend server, which cannot be had here: its in-memory state, loaded from the data file.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

class Store {
    static final long PAY_MS = 30 * 60_000L;   // 待付款 的付款时限
    static final double PENALTY_RATE = 0.005;  // 逾期违约金:每天月租的 0.5%

    static class Product {
        String id, name, purchase, logo;
        double safePrice, base, market;   // 月租与市场价的基数,租期与容量各有加价
        List<String> attaches, securityMsg, colors, versions, networks;
        Map<String, Double> periods, capacities;
        final transient List<Sku> skus = new ArrayList<>();
    }

    static class Sku {
        String id, color, versionType, capicity, network;
        int period;
        double price, marketPrice;
    }

    static class Address {
        int id;
        boolean def;
        String shipName, phone, province, city, district, address;
    }

    static class Order {
        String id, no, state, message = "", cancelReason = "";
        Product p;
        Sku s;
        long placed;        // 下单(payOrder)时间
        LocalDate start;    // 起租日(确认收货)
        int paid;           // 已还期数(首期随下单支付)
        int payCancels;     // 放弃支付次数(cancelPay)
        Address addr;
    }

    static class Bill {
        Order o;
        int period;
        LocalDate due;
        String status;      // "0" 待还款, "1" 已逾期, "2" 已还款
        long overDays;
        double penalty;
    }

    static class Customer {
        String phone, uuid = UUID.randomUUID().toString(), token, name = "", idCard = "";
        final transient Map<String, byte[]> pics = new HashMap<>();   // picType -> image
        boolean live, zhima;
        int liveNum, read;
        String contactName = "", contactPhone = "", relation = "";
        final List<Address> addresses = new ArrayList<>();
        final transient List<Order> orders = new ArrayList<>();
    }

    static final Gson GSON = new Gson();
    final Path dir;
    final String servicePhone;
    final Map<String, Product> products = new LinkedHashMap<>();
    final JsonArray banners, messages;
    final Map<String, Customer> byPhone = new LinkedHashMap<>();
    final Map<String, Customer> byToken = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    int nextOrder = 10001, nextAddress = 1, picVersion;

    Store(Path file) throws IOException {
        dir = file.toAbsolutePath().getParent();
        JsonObject d = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
        servicePhone = d.get("servicePhone").getAsString();
        banners = d.getAsJsonArray("banners");
        messages = d.getAsJsonArray("messages");
        for (JsonElement e : d.getAsJsonArray("products")) {
            Product p = GSON.fromJson(e, Product.class);
            // 规格取各维度的全排列,sku 编号为 商品id-颜色/租期/版本/容量/网络 的下标
            List<String> colors = p.colors, versions = p.versions, networks = p.networks;
            List<String> pk = new ArrayList<>(p.periods.keySet()), ck = new ArrayList<>(p.capacities.keySet());
            for (int c = 0; c < colors.size(); c++)
                for (int r = 0; r < pk.size(); r++)
                    for (int v = 0; v < versions.size(); v++)
                        for (int k = 0; k < ck.size(); k++)
                            for (int n = 0; n < networks.size(); n++) {
                                Sku s = new Sku();
                                s.id = p.id + "-" + c + r + v + k + n;
                                s.color = colors.get(c);
                                s.period = Integer.parseInt(pk.get(r));
                                s.versionType = versions.get(v);
                                s.capicity = ck.get(k);
                                s.network = networks.get(n);
                                double add = p.periods.get(pk.get(r)) + p.capacities.get(ck.get(k));
                                s.price = p.base + add;
                                s.marketPrice = p.market + add;
                                p.skus.add(s);
                            }
            products.put(p.id, p);
        }
        long now = System.currentTimeMillis();
        for (JsonElement e : d.getAsJsonArray("customers")) {
            // 客户的简单字段和地址按字段名读入,证件照(cards)与订单(history)另行读入
            JsonObject j = e.getAsJsonObject();
            Customer c = GSON.fromJson(j, Customer.class);
            for (Address a : c.addresses) a.id = nextAddress++;
            if (j.has("cards"))
                for (Map.Entry<String, JsonElement> pe : j.getAsJsonObject("cards").entrySet())
                    c.pics.put(pe.getKey(), Files.readAllBytes(dir.resolve("img").resolve(pe.getValue().getAsString())));
            if (j.has("history"))
                for (JsonElement oe : j.getAsJsonArray("history")) {
                    JsonObject a = oe.getAsJsonObject();
                    String sku = a.get("sku").getAsString();
                    Order o = newOrder(c, products.get(sku.substring(0, sku.indexOf('-'))), sku);
                    o.state = a.get("state").getAsString();
                    int days = a.has("daysAgo") ? a.get("daysAgo").getAsInt() : 0;
                    o.placed = now - (a.has("minAgo") ? a.get("minAgo").getAsLong() * 60_000L : days * 86_400_000L);
                    if ("rent".equals(o.state)) o.start = LocalDate.now().minusDays(days);
                    if ("cancelled".equals(o.state)) o.cancelReason = "用户取消";
                    o.paid = a.has("paid") ? a.get("paid").getAsInt() : 0;
                    o.addr = defaultAddress(c);
                }
            byPhone.put(c.phone, c);
        }
    }

    static String money(double d) {
        return String.format(Locale.ROOT, "%.2f", d);
    }

    Order newOrder(Customer c, Product p, String skuId) {
        Order o = new Order();
        o.p = p;
        for (Sku s : p.skus) if (s.id.equals(skuId)) o.s = s;
        o.id = String.valueOf(nextOrder++);
        o.no = "JR" + LocalDate.now().toString().replace("-", "") + o.id;
        o.state = "new";
        c.orders.add(o);
        return o;
    }

    static Address defaultAddress(Customer c) {
        for (Address a : c.addresses) if (a.def) return a;
        return null;
    }

    /** 身份认证进度:第一个未完成的步骤,全部完成为 5 */
    static int whichStep(Customer c) {
        boolean card = c.pics.containsKey("0") && c.pics.containsKey("1");
        if (!card || !(c.live || c.pics.containsKey("2")))
            return c.liveNum >= 3 && !c.pics.containsKey("2") ? 2 : 1;
        if (!c.zhima) return 3;
        if (c.contactName.isEmpty()) return 4;
        return 5;
    }

    static double firstPay(Order o) {
        return o.s.price + o.p.safePrice;
    }

    /** 付款时限已过的待付款订单自动取消 */
    static void expire(Customer c) {
        for (Order o : c.orders)
            if ("unpaid".equals(o.state) && System.currentTimeMillis() - o.placed > PAY_MS) {
                o.state = "cancelled";
                o.cancelReason = "超时未支付";
            }
    }

    /** 租赁中订单的账单:每期一张,第 i 期的还款日为起租日加 i-1 个月 */
    static List<Bill> bills(Order o) {
        List<Bill> l = new ArrayList<>();
        if (!"rent".equals(o.state)) return l;
        LocalDate today = LocalDate.now();
        for (int i = 1; i <= o.s.period; i++) {
            Bill b = new Bill();
            b.o = o;
            b.period = i;
            b.due = o.start.plusMonths(i - 1);
            boolean late = b.due.isBefore(today);
            b.status = i <= o.paid ? "2" : late ? "1" : "0";
            b.overDays = "1".equals(b.status) ? ChronoUnit.DAYS.between(b.due, today) : 0;
            b.penalty = Math.round(o.s.price * PENALTY_RATE * b.overDays * 100) / 100.0;
            l.add(b);
        }
        return l;
    }

    /** 订单列表的 {statusName, status} */
    static String[] status(Order o) {
        switch (o.state) {
            case "unpaid": return new String[]{"待付款", "1"};
            case "paid": return new String[]{"待发货", "2"};
            case "shipped": return new String[]{"已发货", "3"};
            case "delivering": return new String[]{"待收货", "4"};
            case "rent":
                for (Bill b : bills(o)) if ("1".equals(b.status)) return new String[]{"已逾期", "8"};
                return !LocalDate.now().isBefore(o.start.plusMonths(o.s.period))
                        ? new String[]{"租赁中", "7"} : new String[]{"租赁中", "6"};
            case "done": return new String[]{"已完成", "9"};
            default: return new String[]{"已取消", "0"};
        }
    }
}
