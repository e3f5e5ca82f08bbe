// Stand-in for the app's backend server, which cannot be had here: the commands the app posts, answered from the state in Store.
package stubs.server;

import static stubs.server.Store.money;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import stubs.server.Store.Address;
import stubs.server.Store.Bill;
import stubs.server.Store.Customer;
import stubs.server.Store.Order;
import stubs.server.Store.Product;
import stubs.server.Store.Sku;

class Commands {
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String note) {
            super(note, null, false, false);
            this.code = code;
        }
    }

    static final Set<String> OPEN = Set.of("queryServiceUrl", "getValiCodeFromPhone", "login", "homePage", "productInfo", "contactCustomerService");
    static final String STALE = "登录已失效,请重新登录";
    final StubServer srv;
    final Store st;
    final SecureRandom rnd = new SecureRandom();

    Commands(StubServer srv, Store st) {
        this.srv = srv;
        this.st = st;
    }

    /** 处理一个 POST /<cmd>,返回 {result, resultNote, detail} */
    JsonObject run(String cmd, String text) {
        JsonObject r = new JsonObject();
        try {
            JsonElement b = JsonParser.parseString(text);
            if (!b.isJsonObject()) throw new Fail(1, "请求格式错误");
            JsonObject body = b.getAsJsonObject();
            JsonObject p = body.has("params") ? body.getAsJsonObject("params") : new JsonObject();
            JsonObject d = exec(cmd, body, p);
            r.addProperty("result", 0);
            r.addProperty("resultNote", "Success");
            r.add("detail", d);
        } catch (Fail f) {
            r.addProperty("result", f.code);
            r.addProperty("resultNote", f.getMessage());
            r.add("detail", new JsonObject());
        } catch (RuntimeException e) {   // 请求体无法解析等
            r.addProperty("result", 1);
            r.addProperty("resultNote", "请求格式错误");
            r.add("detail", new JsonObject());
        }
        return r;
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) j.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) j.addProperty((String) kv[i], (Number) v);
            else j.add((String) kv[i], v == null ? JsonNull.INSTANCE : new JsonPrimitive(v.toString()));
        }
        return j;
    }

    String url(String rel) {
        return srv.baseUrl() + rel;
    }

    /** 按 token 找到客户;token 非当前有效的回 -1,需要登录而未带 token 的回 1 */
    Customer who(JsonObject body, JsonObject p, boolean need) {
        String t = s(body, "token");
        if (t.isEmpty()) {
            if (need) throw new Fail(1, "请先登录");
            return null;
        }
        Customer c = st.byToken.get(t);
        String u = s(p, "uuid");
        if (c == null || !u.isEmpty() && !u.equals(c.uuid)) throw new Fail(-1, STALE);
        Store.expire(c);
        return c;
    }

    Order order(Customer c, String id) {
        for (Order o : c.orders) if (o.id.equals(id)) return o;
        throw new Fail(1, "订单不存在");
    }

    Address address(Customer c, String id) {
        for (Address a : c.addresses) if (String.valueOf(a.id).equals(id)) return a;
        throw new Fail(1, "收货地址不存在");
    }

    Bill bill(Customer c, String repayId) {
        for (Order x : c.orders)
            for (Bill b : Store.bills(x)) if ((x.id + "-" + b.period).equals(repayId)) return b;
        throw new Fail(1, "账单不存在");
    }

    JsonObject exec(String cmd, JsonObject body, JsonObject p) {
        Customer c = who(body, p, !OPEN.contains(cmd));
        Order od = c != null && p.has("orderId") ? order(c, s(p, "orderId")) : null;
        switch (cmd) {
            case "queryServiceUrl":
                return o("serviceUrl", srv.baseUrl(), "h5url", url("pages/index.html"), "agreement", url("pages/agreement.html"),
                        "servicePhoneNumber", st.servicePhone, "common_question", url("pages/question.html"),
                        "startpage", url("img/splash.png"), "update", srv.update, "azupdate_url", url("download/jinrizuji-" + srv.newVersion + ".apk"),
                        "newVersion", srv.newVersion, "oldVersion", srv.oldVersion, "comtent", srv.comtent);
            case "getValiCodeFromPhone": {
                String phone = s(p, "phone");
                if (!phone.matches("1\\d{10}")) throw new Fail(1, "请输入正确的手机号");
                String code = String.format("%06d", rnd.nextInt(1_000_000));
                st.codes.put(phone, code);
                System.out.println("SMS code for " + phone + ": " + code);   // 代替短信网关
                return o();
            }
            case "login": {
                String phone = s(p, "userCode"), code = st.codes.get(phone);
                if (!phone.matches("1\\d{10}")) throw new Fail(1, "请输入正确的手机号");
                if (code == null || !code.equals(s(p, "validCode"))) throw new Fail(1, "验证码错误");
                st.codes.remove(phone);   // 验证码只能用一次
                c = st.byPhone.computeIfAbsent(phone, k -> {
                    Customer n = new Customer();
                    n.phone = k;
                    return n;
                });
                if (c.token != null) st.byToken.remove(c.token);   // 旧 token 失效
                c.token = UUID.randomUUID().toString().replace("-", "");
                st.byToken.put(c.token, c);
                return o("uuid", c.uuid, "token", c.token);
            }
            case "mine":
                return o("customerPhoneNumber", c.phone, "servicePhoneNumber", st.servicePhone, "about_us", url("pages/about.html"),
                        "common_question", url("pages/question.html"), "photoUrl", url("img/avatar.png"));
            case "homePage": {
                JsonArray hot = new JsonArray(), banners = new JsonArray();
                for (Product pr : st.products.values())
                    hot.add(o("productId", pr.id, "productLogo", url("img/" + pr.logo), "productName", pr.name,
                            "productPurchase", pr.purchase, "productPrice", money(minPrice(pr, false))));
                for (JsonElement e : st.banners) {
                    JsonObject bn = e.getAsJsonObject();
                    banners.add(o("img", url("img/" + s(bn, "img")), "link", url(s(bn, "link"))));
                }
                boolean unread = c != null && c.read < st.messages.size();
                return o("hotProduct", hot, "banners", banners, "messageIsRead", unread ? "1" : "0",
                        "processUrl", url("pages/process.html"), "messageUrl", url("pages/message.html" + (c == null ? "" : "?uuid=" + c.uuid)));
            }
            case "productInfo": {
                Product pr = product(s(p, "productId"));
                JsonArray at = new JsonArray(), skus = new JsonArray();
                for (String e : pr.attaches) at.add(url("img/" + e));
                for (Sku k : pr.skus)
                    skus.add(o("sku", k.id, "color", k.color, "rentPeriod", String.valueOf(k.period), "versionType", k.versionType,
                            "capicity", k.capicity, "network", k.network, "price", money(k.price), "marketPrice", "￥" + money(k.marketPrice)));
                return o("attaches", at, "securityMsg", Store.GSON.toJsonTree(pr.securityMsg), "name", pr.name, "price", money(minPrice(pr, false)),
                        "marketPrice", "￥" + money(minPrice(pr, true)), "detailUrl", url("pages/product.html?productId=" + pr.id),
                        "logo", url("img/" + pr.logo), "safePrice", new BigDecimal(money(pr.safePrice)), "skus", skus);
            }
            case "rentProduct": {
                Product pr = product(s(p, "productId"));
                Sku k = null;
                for (Sku x : pr.skus) if (x.id.equals(s(p, "sku")) && String.valueOf(x.period).equals(s(p, "rentPeriod"))) k = x;
                if (k == null) throw new Fail(1, "请选择商品规格");
                int step = Store.whichStep(c);
                if (step < 5) return o("whichStep", String.valueOf(step));
                od = null;   // 同一规格的未下单确认单复用
                for (Order x : c.orders) if ("new".equals(x.state) && x.s == k) od = x;
                if (od == null) od = st.newOrder(c, pr, k.id);
                od.addr = Store.defaultAddress(c);
                return orderBean(c, od);
            }
            case "payOrder": {
                if (!"new".equals(od.state) && !"unpaid".equals(od.state)) throw new Fail(1, "订单" + Store.status(od)[0] + ",不能支付");
                if (!s(p, "productId").isEmpty() && !s(p, "productId").equals(od.p.id) || !s(p, "sku").isEmpty() && !s(p, "sku").equals(od.s.id))
                    throw new Fail(1, "订单信息不符");
                Address a;
                try {
                    a = address(c, s(p, "addressId"));
                } catch (Fail f) {
                    throw new Fail(1, "请选择收货地址");
                }
                od.addr = Store.GSON.fromJson(Store.GSON.toJson(a), Address.class);   // 记下当时的地址
                od.message = s(p, "buyerMessage");
                if ("new".equals(od.state)) {
                    od.state = "unpaid";
                    od.placed = System.currentTimeMillis();
                }
                return o("amount", new BigDecimal(money(Store.firstPay(od))), "orderId", od.id);
            }
            case "appAlipayFirst":
                if (!"unpaid".equals(od.state)) throw new Fail(1, "订单" + Store.status(od)[0] + ",不能支付");
                return o("orderInfo", orderInfo(od.no, Store.firstPay(od), od.p.name + " 首期租金"));
            case "appAlipayPay": {
                Bill b = bill(c, s(p, "repayId"));
                if ("2".equals(b.status)) throw new Fail(1, "该账单已还款");
                return o("orderInfo", orderInfo(b.o.no + "-" + b.period, b.o.s.price + b.penalty, b.o.p.name + " 第" + b.period + "期租金"));
            }
            case "cancelPay":
                if ("unpaid".equals(od.state)) od.payCancels++;
                return o();
            case "appClickToPay":
                if (!"unpaid".equals(od.state)) throw new Fail(1, "订单" + Store.status(od)[0] + ",不能支付");
                return orderBean(c, od);
            case "cancelOrder":
                if (!"unpaid".equals(od.state) && !"paid".equals(od.state)) throw new Fail(1, "该订单不能取消");
                od.state = "cancelled";
                od.cancelReason = "用户取消";
                return o();
            case "confirmTheGoods":
                if ("paid".equals(od.state)) throw new Fail(1, "商品尚未发货");
                if (!"shipped".equals(od.state) && !"delivering".equals(od.state)) throw new Fail(1, "该订单不能确认收货");
                od.state = "rent";
                od.start = LocalDate.now();
                od.paid = 1;
                return o();
            case "appLogistics":
                return o("logisticsUrl", url("pages/logistics.html?orderId=" + od.id + "&uuid=" + c.uuid));
            case "repairUrl":
                return o("repairUrl", url("pages/repair.html?orderId=" + od.id + "&uuid=" + c.uuid));
            case "contactCustomerService":
                if ("0".equals(s(p, "type")))
                    return o("document", "租期已满,可按剩余价值买断手机。请致电客服 " + st.servicePhone + " 办理购买。", "phone", st.servicePhone);
                if ("1".equals(s(p, "type")))
                    return o("document", "请致电客服 " + st.servicePhone + " 预约归还,快递上门取件,验机后结清订单。", "phone", st.servicePhone);
                throw new Fail(1, "未知的服务类型");
            case "getAllOrder": {
                JsonArray active = new JsonArray(), done = new JsonArray(), cancel = new JsonArray();
                for (int i = c.orders.size() - 1; i >= 0; i--) {
                    Order x = c.orders.get(i);
                    if ("new".equals(x.state)) continue;
                    ("done".equals(x.state) ? done : "cancelled".equals(x.state) ? cancel : active).add(row(x));
                }
                return o("active", active, "completed", done, "cancel", cancel);
            }
            case "billList": {
                List<Bill> l = new ArrayList<>();
                for (Order x : c.orders) l.addAll(Store.bills(x));
                l.sort(Comparator.comparing((Bill x) -> "102".indexOf(x.status)).thenComparing(x -> x.due));
                JsonArray a = new JsonArray();
                for (Bill b : l)
                    a.add(o("repayId", b.o.id + "-" + b.period, "productName", b.o.p.name, "rentPeriod", b.due.getYear() + "年" + b.due.getMonthValue() + "月",
                            "status", b.status, "statusName", billStatus(b), "repayTime", b.due.toString(),
                            "currentPeriod", b.period + "/" + b.o.s.period + "期", "monthPay", money(b.o.s.price)));
                return o("billList", a);
            }
            case "billListDetail": {
                Bill b = bill(c, s(p, "repayId"));
                Order x = b.o;
                return o("repayId", x.id + "-" + b.period, "productLogo", url("img/" + x.p.logo), "productName", x.p.name,
                        "versionType", x.s.versionType, "capicity", x.s.capicity, "color", x.s.color, "orderNo", x.no,
                        "period", "第" + b.period + "期", "status", b.status, "statusName", billStatus(b), "repayTime", b.due.toString(),
                        "monthPay", money(x.s.price), "repayLimit", String.valueOf(x.s.period), "overDays", String.valueOf(b.overDays),
                        "penalty", money(b.penalty), "totalMoney", money("2".equals(b.status) ? 0 : x.s.price + b.penalty));
            }
            case "getShipAddress": {
                JsonArray a = new JsonArray();
                for (Address x : c.addresses) a.add(addressJson(x));
                return o("dataList", a);
            }
            case "queryEditorShipAddress":
                return addressJson(address(c, s(p, "shipAddressId")));
            case "addShipAddress":
            case "updateShipAddress": {
                Address a = "addShipAddress".equals(cmd) ? new Address() : address(c, s(p, "shipAddressId"));
                String name = s(p, "shipName").trim(), phone = s(p, "phone"), addr = s(p, "address").trim();
                if (name.isEmpty()) throw new Fail(1, "请输入收货人姓名");
                if (!phone.matches("1\\d{10}")) throw new Fail(1, "请输入正确的手机号");
                if (s(p, "province").isEmpty() || s(p, "city").isEmpty() || s(p, "district").isEmpty()) throw new Fail(1, "请选择省市区");
                if (addr.length() < 5 || addr.length() > 60) throw new Fail(1, "详细地址为5到60个字");
                a.shipName = name;
                a.phone = phone;
                a.province = s(p, "province");
                a.city = s(p, "city");
                a.district = s(p, "district");
                a.address = addr;
                if (a.id == 0) {
                    a.id = st.nextAddress++;
                    c.addresses.add(a);
                }
                boolean def = !"0".equals(s(p, "isDefault"));
                if (def) for (Address x : c.addresses) x.def = x == a;
                else a.def = false;
                oneDefault(c, def ? null : a);
                return o("id", a.id);
            }
            case "deleteShipAddress":
                c.addresses.remove(address(c, s(p, "shipAddressId")));
                oneDefault(c, null);
                return o();
            case "setDefaultAddress": {
                Address a = address(c, s(p, "shipAddressId"));
                for (Address x : c.addresses) x.def = x == a;
                return o();
            }
            case "queryIdentityInformation":
                return o("whichStep", String.valueOf(Store.whichStep(c)));
            case "queryCustomerPicNameId":
                return o("fileUrl0", picUrl(c, "0"), "fileUrl1", picUrl(c, "1"), "fileUrl2", picUrl(c, "2"),
                        "liveVerify", c.live || c.pics.containsKey("2") ? "1" : "0", "liveVerifyNum", String.valueOf(c.liveNum),
                        "idCard", c.idCard, "userName", c.name);
            case "uploadPic": {
                String type = s(p, "picType");
                if (!type.matches("[012]")) throw new Fail(1, "图片类型错误");
                byte[] img;
                try {
                    img = Base64.getMimeDecoder().decode(s(p, "imgIo"));
                } catch (IllegalArgumentException e) {
                    throw new Fail(1, "图片格式错误");
                }
                if (img.length < 4) throw new Fail(1, "请上传图片");
                if ("0".equals(type)) {
                    String name = s(p, "customName").trim(), id = s(p, "idCard").trim();
                    if (name.isEmpty()) throw new Fail(1, "请输入姓名");
                    if (!id.matches("\\d{17}[\\dXx]")) throw new Fail(1, "身份证号码格式错误");
                    c.name = name;
                    c.idCard = id.toUpperCase();
                }
                c.pics.put(type, img);
                st.picVersion++;
                return o();
            }
            case "getHuotiUrl":
                if (!c.pics.containsKey("0") || !c.pics.containsKey("1")) throw new Fail(1, "请先上传身份证正反面");
                // Liveness is recorded as passed as soon as its page address is handed out, the
                // same shortcut as the Zhima case below, so no face check happens before
                // queryCustomerPicNameId reports liveVerify as "1".
                c.live = true;
                return o("huotiUrl", url("pages/huoti.html?uuid=" + c.uuid));
            case "queryZhiMaUrl":
                c.zhima = true;   // 芝麻信用授权无法在此完成,交出授权页即记为已授权
                return o("zhimaUrl", url("pages/zhima.html?uuid=" + c.uuid));
            case "queryCustomerInfo":
                return o("contactName", c.contactName, "contactPhone", c.contactPhone, "relation", c.relation);
            case "informationAuthentication": {
                String name = s(p, "contactName").trim(), phone = s(p, "contactPhone").replaceAll("[\\s-]", ""), rel = s(p, "relation").trim();
                if (name.isEmpty()) throw new Fail(1, "请输入联系人姓名");
                if (!phone.matches("\\d{11}")) throw new Fail(1, "请输入11位联系人手机号");
                if (phone.equals(c.phone)) throw new Fail(1, "联系人手机号不能是本人手机号");
                if (rel.isEmpty()) throw new Fail(1, "请选择与联系人的关系");
                c.contactName = name;
                c.contactPhone = phone;
                c.relation = rel;
                return o();
            }
            default:
                throw new Fail(1, "未知命令 " + cmd);
        }
    }

    Product product(String id) {
        Product p = st.products.get(id);
        if (p == null) throw new Fail(1, "商品不存在");
        return p;
    }

    static double minPrice(Product p, boolean market) {
        double m = Double.MAX_VALUE;
        for (Sku k : p.skus) m = Math.min(m, market ? k.marketPrice : k.price);
        return m;
    }

    String picUrl(Customer c, String type) {
        return c.pics.containsKey(type) ? url("pic/" + c.uuid + "/" + type + "?v=" + st.picVersion) : "";
    }

    static String billStatus(Bill b) {
        return "2".equals(b.status) ? "已还款" : "1".equals(b.status) ? "已逾期" : "待还款";
    }

    /**
     * A real Alipay app-pay order string carries out_trade_no, total_amount and subject inside a
     * biz_content JSON field and is signed with sign and sign_type, but this one puts them at top
     * level unsigned, so it only suits the PayTask stub, which ignores orderInfo.
     */
    static String orderInfo(String no, double amount, String subject) {
        return "app_id=jinrizuji-stub&method=alipay.trade.app.pay&out_trade_no=" + no + "&total_amount=" + money(amount)
                + "&subject=" + URLEncoder.encode(subject, StandardCharsets.UTF_8);
    }

    /** 有地址而没有默认地址时,第一个(尽量不是刚取消默认的 unset)成为默认 */
    static void oneDefault(Customer c, Address unset) {
        if (c.addresses.isEmpty() || Store.defaultAddress(c) != null) return;
        for (Address a : c.addresses) if (a != unset) { a.def = true; return; }
        unset.def = true;
    }

    static JsonObject addressJson(Address a) {
        return o("id", a.id, "isDefault", a.def ? "1" : "0", "shipName", a.shipName, "phone", a.phone, "province", a.province,
                "city", a.city, "district", a.district, "address", a.address);
    }

    JsonObject orderBean(Customer c, Order x) {
        Address a = null;   // 已记录的地址仍存在时用它,否则用默认地址
        if (x.addr != null) for (Address y : c.addresses) if (y.id == x.addr.id) a = x.addr;
        if (a == null) a = Store.defaultAddress(c);
        return o("whichStep", "5", "orderId", x.id, "productId", x.p.id, "sku", x.s.id, "name", x.p.name, "color", x.s.color,
                "capicity", x.s.capicity, "rentPeriod", String.valueOf(x.s.period), "price", money(x.s.price),
                "safePrice", money(x.p.safePrice), "firstPay", money(Store.firstPay(x)), "message", x.message,
                "logo", url("img/" + x.p.logo), "android_audit", "1",
                "agreement_service", url("pages/service.html?orderId=" + x.id + "&uuid=" + c.uuid),
                "agreement_loan", url("pages/loan.html?orderId=" + x.id + "&uuid=" + c.uuid),
                "agreement_safe", url("pages/safe.html?orderId=" + x.id + "&uuid=" + c.uuid),
                "addresses", a == null ? null : addressJson(a));
    }

    /** getAllOrder 的一行 */
    JsonObject row(Order x) {
        String[] stt = Store.status(x);
        String msg, right;
        switch (stt[1]) {
            case "1":
                right = String.valueOf(Math.max(1, (x.placed + Store.PAY_MS - System.currentTimeMillis()) / 1000));
                msg = "首期应付 ¥" + money(Store.firstPay(x)) + (x.payCancels > 0 ? ",支付未完成" : "");
                break;
            case "6":
            case "7":
            case "8":
                right = x.paid >= x.s.period ? "已还清" : "已还" + x.paid + "/" + x.s.period + "期";
                msg = "7".equals(stt[1]) ? "租期已满,可购买或归还手机" : "8".equals(stt[1]) ? "账单已逾期,请尽快还款" : "月租金 ¥" + money(x.s.price);
                break;
            case "0":
                right = "";
                msg = x.cancelReason.isEmpty() ? "订单已取消" : x.cancelReason;
                break;
            default:
                right = "租期" + x.s.period + "个月";
                msg = "2".equals(stt[1]) ? "等待发货" : "3".equals(stt[1]) ? "商品已发出" : "9".equals(stt[1]) ? "已归还,订单完成" : "商品已到达,请确认收货";
        }
        return o("orderId", x.id, "orderNo", x.no, "productName", x.p.name, "productLogo", url("img/" + x.p.logo),
                "versionType", x.s.versionType, "network", x.s.network, "color", x.s.color, "capicity", x.s.capicity,
                "statusName", stt[0], "status", stt[1], "msg", msg, "rightMsg", right);
    }
}
