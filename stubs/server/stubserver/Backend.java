/*
 * Stand-in for the 1桶水 backend (www.api-server.example and upload.example), which can't be had here:
 * the state and the rules behind every ".action" path the app posts to. Everything is kept in memory,
 * seeded from seed.json at start-up; ApiServer.java does the HTTP side and calls handle(path, params).
 * Field names of the replies are the ones the app's beans (cn.tortador.bean) read.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class Backend {

    /** A refusal: the reply gets this infoCode and message. */
    static class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** What a path answers when it is not refused: data plus message. */
    static class Result {
        final JsonElement data;
        final String message;

        Result(JsonElement data, String message) {
            this.data = data;
            this.message = message;
        }
    }

    static final int NOT_LOGGED_IN = 401;
    static final int REFUSED = 400;
    static final int NOT_FOUND = 404;

    static class Ticket {
        int id;
        int type;            // 1 general, 2 for some products only
        String name;
        String img;
        String brandIds;
        int num;
    }

    static class User {
        int id;
        String phone;
        String token;
        double balance;
        int integral;
        boolean generalReceived;
        final List<JsonObject> addresses = new ArrayList<>();
        final Map<String, Ticket> tickets = new LinkedHashMap<>();
        final List<JsonObject> orders = new ArrayList<>();
        final List<JsonObject> ticketUses = new ArrayList<>();
        final List<JsonObject> messages = new ArrayList<>();
    }

    static class PayOrder {
        String orderNo;
        String prepayId;
        User user;
        String kind;         // goods, chongzhi, qianggou
        double amount;       // to pay, before points
        boolean usePoints;
        int goodsId;
        int num;
        boolean paid;
    }

    static class Comment {
        JsonObject json;     // the Comment bean
        User owner;          // null for seeded reviews
        String ownerName;
        final List<JsonObject> replies = new ArrayList<>();
        final List<User> replyOwners = new ArrayList<>();
    }

    private final ApiServer server;
    private final JsonObject seed;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, User> usersByPhone = new HashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();
    private final Map<Integer, JsonObject> products = new LinkedHashMap<>();
    private final List<Comment> comments = new ArrayList<>();   // newest first
    private final Map<Integer, Set<Integer>> signups = new HashMap<>();   // activity id -> user ids
    private final Map<String, List<String>> attachments = new HashMap<>();       // attachRelaId -> file ids
    private final List<JsonObject> feedback = new ArrayList<>();
    private final JsonObject flashSale;
    private final long saleStart;
    private final long saleEnd;
    private int nextId = 100;

    Backend(ApiServer server, JsonObject seed) {
        this.server = server;
        this.seed = seed;
        for (JsonElement e : seed.getAsJsonArray("products")) {
            products.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        flashSale = seed.getAsJsonObject("flashSale");
        long now = System.currentTimeMillis();
        saleStart = now + flashSale.get("startMinutesFromNow").getAsLong() * 60000L;
        saleEnd = saleStart + flashSale.get("durationMinutes").getAsLong() * 60000L;
        for (JsonElement e : seed.getAsJsonArray("comments")) {
            JsonObject s = e.getAsJsonObject();
            Comment c = new Comment();
            c.ownerName = s.get("userName").getAsString();
            c.json = new JsonObject();
            c.json.addProperty("id", nextId++);
            c.json.addProperty("gDesc", s.get("gDesc").getAsString());
            c.json.addProperty("evaluation", s.get("evaluation").getAsInt());
            c.json.addProperty("goodsBrandName", s.get("goodsBrandName").getAsString());
            c.json.addProperty("goodsBrandCode", s.get("goodsIds").getAsString());
            c.json.addProperty("evaluationLabel", s.get("label").getAsString());
            c.json.addProperty("userName", c.ownerName);
            c.json.addProperty("createTime", now - s.get("minutesAgo").getAsLong() * 60000L);
            JsonArray imgs = new JsonArray();
            for (JsonElement img : s.getAsJsonArray("imgs")) {
                imgs.add(new JsonPrimitive("img:" + img.getAsString()));
            }
            c.json.add("imagesList", imgs);
            for (JsonElement r : s.getAsJsonArray("replies")) {
                JsonObject ro = r.getAsJsonObject();
                c.replies.add(reply(ro.get("userName").getAsString(), ro.get("content").getAsString(), null,
                        c.json.get("createTime").getAsLong() + 3600000L));
                c.replyOwners.add(null);
            }
            c.json.addProperty("replyCount", c.replies.size());
            comments.add(c);
        }
        Collections.sort(comments, (a, b) -> Long.compare(b.json.get("createTime").getAsLong(),
                a.json.get("createTime").getAsLong()));
    }

    // ------------------------------------------------------------------ helpers

    private String img(String name) {
        return server.getUrl() + "/img/" + name;
    }

    private static String str(Map<String, String> p, String name) {
        String v = p.get(name);
        return v == null ? null : v.trim();
    }

    private static String text(Map<String, String> p, String name) {
        String v = str(p, name);
        return v == null ? "" : v;
    }

    private static int num(Map<String, String> p, String name, int def) {
        String v = str(p, name);
        if (v == null || v.isEmpty()) {
            return def;
        }
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new Refusal(REFUSED, "参数错误：" + name);
        }
    }

    private static double round2(double d) {
        return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    private static String money(double d) {
        return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private User user(Map<String, String> p) {
        String token = str(p, "token");
        User u = token == null ? null : usersByToken.get(token);
        if (u == null) {
            throw new Refusal(NOT_LOGGED_IN, "请先登录");
        }
        return u;
    }

    private User userOrNull(Map<String, String> p) {
        String token = str(p, "token");
        return token == null ? null : usersByToken.get(token);
    }

    private JsonObject product(int id) {
        JsonObject p = products.get(id);
        if (p == null) {
            throw new Refusal(NOT_FOUND, "商品不存在");
        }
        return p;
    }

    private JsonObject address(User u, int id) {
        for (JsonObject a : u.addresses) {
            if (a.get("id").getAsInt() == id) {
                return a;
            }
        }
        throw new Refusal(REFUSED, "请选择收货地址");
    }

    private static Result ok(JsonElement data, String message) {
        return new Result(data, message);
    }

    private static Result done(String message) {
        return new Result(new JsonPrimitive(""), message);
    }

    private static JsonArray array(List<JsonObject> list, boolean newestFirst) {
        JsonArray a = new JsonArray();
        for (int i = 0; i < list.size(); i++) {
            a.add(list.get(newestFirst ? list.size() - 1 - i : i).deepCopy());
        }
        return a;
    }

    private JsonObject productJson(JsonObject s) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "goodsNameIndex", "goodsName", "goodsPrice", "goodsDesc", "edibleWay",
                "goodsShelfLife", "goodsStandard", "goodsStorageType", "goodsType", "hanliang"}) {
            o.add(k, s.get(k));
        }
        o.addProperty("imgUrl", img(s.get("img").getAsString()));
        JsonArray imgs = new JsonArray();
        for (JsonElement e : s.getAsJsonArray("imgs")) {
            imgs.add(new JsonPrimitive(img(e.getAsString())));
        }
        o.add("imgsUrl", imgs);
        return o;
    }

    private int ticketCount(User u) {
        int n = 0;
        for (Ticket t : u.tickets.values()) {
            n += t.num;
        }
        return n;
    }

    private JsonObject userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("token", u.token);
        o.addProperty("userName", u.phone);
        o.addProperty("userId", "" + u.id);
        o.addProperty("kuseIntegral", u.integral);
        o.addProperty("totalPiao", ticketCount(u));
        o.addProperty("shuiStatus", u.generalReceived ? 1 : 0);
        o.addProperty("totalKuse", round2(u.balance));
        return o;
    }

    private JsonObject ticketJson(Ticket t) {
        JsonObject o = new JsonObject();
        o.addProperty("id", t.id);
        o.addProperty("piaoType", t.type);
        o.addProperty("piaoName", t.name);
        o.addProperty("piaoImg", img(t.img));
        o.addProperty("brandIds", t.brandIds);
        o.addProperty("piaoNum", t.num);
        return o;
    }

    private static boolean includes(Ticket t, int goodsId) {
        for (String id : t.brandIds.split(",")) {
            if (id.trim().equals("" + goodsId)) {
                return true;
            }
        }
        return false;
    }

    private void addTickets(User u, int type, int goodsId, int n) {
        String key = type == 1 ? "general" : "goods" + goodsId;
        Ticket t = u.tickets.get(key);
        if (t == null) {
            t = new Ticket();
            t.id = nextId++;
            t.type = type;
            if (type == 1) {
                JsonObject g = seed.getAsJsonObject("generalTicket");
                t.name = g.get("name").getAsString();
                t.img = g.get("img").getAsString();
                StringBuilder ids = new StringBuilder();
                for (Integer id : products.keySet()) {
                    ids.append(ids.length() > 0 ? "," : "").append(id);
                }
                t.brandIds = ids.toString();
            } else {
                t.name = product(goodsId).get("goodsNameIndex").getAsString() + "水票";
                t.img = "ticket_" + goodsId + ".png";
                t.brandIds = "" + goodsId;
            }
            u.tickets.put(key, t);
        }
        t.num += n;
    }

    private JsonObject activityJson(User u) {
        JsonObject o = new JsonObject();
        int id = flashSale.get("id").getAsInt();
        Set<Integer> signed = signups.get(id);
        o.addProperty("id", id);
        o.addProperty("activityImg", img(flashSale.get("img").getAsString()));
        o.addProperty("unActivityImg", img(flashSale.get("unImg").getAsString()));
        o.addProperty("startTime", saleStart);
        o.addProperty("endTime", saleEnd);
        o.addProperty("sign", u != null && signed != null && signed.contains(u.id));
        o.addProperty("piaoId", flashSale.get("goodsId").getAsInt());
        o.addProperty("desc", flashSale.get("desc").getAsString());
        o.addProperty("signupNum", signed == null ? 0 : signed.size());
        o.addProperty("title", flashSale.get("title").getAsString());
        o.addProperty("price", flashSale.get("price").getAsDouble());
        o.addProperty("dizhione", flashSale.get("dizhione").getAsDouble());
        o.addProperty("dizhitwo", flashSale.get("dizhitwo").getAsDouble());
        return o;
    }

    private void checkActivity(Map<String, String> p) {
        if (!text(p, "activityId").isEmpty() && num(p, "activityId", 0) != flashSale.get("id").getAsInt()) {
            throw new Refusal(NOT_FOUND, "活动不存在");
        }
    }

    private JsonObject reply(String userName, String content, JsonObject answered, long time) {
        JsonObject r = new JsonObject();
        r.addProperty("id", nextId++);
        r.addProperty("isTop", answered == null ? 1 : 2);
        r.addProperty("content", content);
        if (answered != null) {
            r.addProperty("replyComment", answered.get("content").getAsString());
            r.addProperty("replyUserName", answered.get("userName").getAsString());
        }
        r.addProperty("userName", userName);
        r.addProperty("createTime", time);
        return r;
    }

    private JsonObject commentJson(Comment c) {
        JsonObject o = c.json.deepCopy();
        JsonArray urls = new JsonArray();
        for (JsonElement e : c.json.getAsJsonArray("imagesList")) {
            String s = e.getAsString();
            urls.add(new JsonPrimitive(s.startsWith("img:") ? img(s.substring(4))
                    : server.getUrl() + "/files/" + s.substring(5)));
        }
        o.add("imagesList", urls);
        return o;
    }

    private Comment comment(Map<String, String> p) {
        int id = num(p, "commentId", -1);
        for (Comment c : comments) {
            if (c.json.get("id").getAsInt() == id) {
                return c;
            }
        }
        throw new Refusal(NOT_FOUND, "评论不存在");
    }

    private void message(User to, String from, String replyContent, String myContent) {
        JsonObject m = new JsonObject();
        m.addProperty("id", nextId++);
        m.addProperty("replyUserName", from);
        m.addProperty("replyComment", replyContent);
        m.addProperty("content", myContent);
        m.addProperty("createTime", System.currentTimeMillis());
        to.messages.add(m);
    }

    // ------------------------------------------------------------------ payments

    /** Creates a pay order and answers as the app expects for the pay type (1 WeChat, 2 balance, 3 Alipay). */
    private Result pay(PayOrder o, int zhifuType) {
        if (zhifuType < 1 || zhifuType > 3) {
            throw new Refusal(REFUSED, "请选择支付方式");
        }
        o.amount = round2(o.amount);
        o.orderNo = "" + System.currentTimeMillis() + (nextId++);
        if (zhifuType == 2 || due(o) <= 0) {
            if (zhifuType == 2 && "chongzhi".equals(o.kind)) {
                throw new Refusal(REFUSED, "充值不能使用余额支付");
            }
            double due = due(o);
            if (o.user.balance + 1e-9 < due) {
                throw new Refusal(REFUSED, "账户余额不足");
            }
            o.user.balance = round2(o.user.balance - due);
            complete(o);
        }
        JsonObject d = new JsonObject();
        if (zhifuType == 3) {
            d.addProperty("out_trade_no", o.orderNo);
            d.addProperty("total_fee", money(due(o)));
            d.addProperty("notify_url", server.getUrl() + "/appPay/notify.action");
        } else {
            d.addProperty("payStatus", o.paid ? 1 : 0);
            if (!o.paid) {
                o.prepayId = "wx" + UUID.randomUUID().toString().replace("-", "");
                d.addProperty("prepayId", o.prepayId);
            }
            d.addProperty("orderNo", o.orderNo);
        }
        return ok(d, o.paid ? "支付成功" : "订单已创建，等待支付");
    }

    private static int pointsUsed(PayOrder o) {
        if (!o.usePoints) {
            return 0;
        }
        return (int) Math.min(o.user.integral, Math.ceil(o.amount * 10 - 1e-9));
    }

    private static double due(PayOrder o) {
        return round2(Math.max(0, o.amount - pointsUsed(o) / 10.0));
    }

    private void complete(PayOrder o) {
        if (o.paid) {
            return;
        }
        double paid = due(o);
        o.user.integral -= pointsUsed(o);
        o.paid = true;
        addTickets(o.user, 2, o.goodsId, o.num);
        o.user.integral += (int) Math.floor(paid);
    }

    synchronized String getLastCode(String phone) {
        return codes.get(phone);
    }

    synchronized void addAttachment(String relaId, String fileId) {
        List<String> list = attachments.get(relaId);
        if (list == null) {
            list = new ArrayList<>();
            attachments.put(relaId, list);
        }
        list.add(fileId);
    }

    // ------------------------------------------------------------------ the paths

    synchronized Result handle(String path, Map<String, String> p) {
        switch (path) {
            case "appUser/getRandomCode.action": {
                String phone = str(p, "phone");
                if (phone == null || !phone.matches("1\\d{10}")) {
                    throw new Refusal(REFUSED, "请输入正确的手机号");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone, code);
                System.out.println("[stubserver] SMS to " + phone + ": 您的1桶水验证码是 " + code);
                return done("验证码已发送");
            }
            case "appUser/userLogin.action": {
                String phone = str(p, "userName");
                String code = str(p, "randomCode");
                if (phone == null || code == null || !code.equals(codes.get(phone))) {
                    throw new Refusal(REFUSED, "验证码错误");
                }
                codes.remove(phone);
                User u = usersByPhone.get(phone);
                if (u == null) {
                    u = new User();
                    u.id = nextId++;
                    u.phone = phone;
                    u.token = UUID.randomUUID().toString().replace("-", "");
                    JsonObject n = seed.getAsJsonObject("newUser");
                    u.balance = n.get("balance").getAsDouble();
                    u.integral = n.get("integral").getAsInt();
                    usersByPhone.put(phone, u);
                    usersByToken.put(u.token, u);
                }
                return ok(new JsonPrimitive(u.token), "登录成功");
            }
            case "appUser/getUserAccount.action":
                return ok(userJson(user(p)), "");
            case "appIndex/index.action": {
                JsonObject d = new JsonObject();
                JsonArray news = new JsonArray();
                int i = 1;
                for (JsonElement e : seed.getAsJsonArray("news")) {
                    JsonObject n = new JsonObject();
                    n.addProperty("id", i++);
                    n.addProperty("title", e.getAsString());
                    news.add(n);
                }
                d.add("newsList", news);
                JsonArray goods = new JsonArray();
                for (JsonObject g : products.values()) {
                    goods.add(productJson(g));
                }
                d.add("goodsList", goods);
                JsonArray banners = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("banners")) {
                    JsonObject s = e.getAsJsonObject();
                    JsonObject b = new JsonObject();
                    b.addProperty("title", s.get("title").getAsString());
                    b.addProperty("imgUrl", img(s.get("img").getAsString()));
                    b.addProperty("activityUrl", s.get("activityUrl").getAsString());
                    banners.add(b);
                }
                d.add("slideAdList", banners);
                if (System.currentTimeMillis() < saleEnd) {
                    d.add("activity", activityJson(userOrNull(p)));
                }
                return ok(d, "");
            }
            case "appGoods/getGoods.action":
                return ok(productJson(product(num(p, "goodsId", -1))), "");
            case "appGoods/findUserPiaosByGoodsId.action": {
                User u = user(p);
                int goodsId = num(p, "goodsId", -1);
                product(goodsId);
                JsonArray a = new JsonArray();
                for (Ticket t : u.tickets.values()) {
                    if (t.num > 0 && includes(t, goodsId)) {
                        a.add(ticketJson(t));
                    }
                }
                return ok(a, "");
            }
            case "appPay/index.action": {
                User u = user(p);
                JsonObject d = new JsonObject();
                d.add("goods", productJson(product(num(p, "goodsId", -1))));
                d.add("userAccount", userJson(u));
                return ok(d, "");
            }
            case "appPay/createPayRecord.action": {
                PayOrder o = new PayOrder();
                o.user = user(p);
                o.kind = "goods";
                o.goodsId = num(p, "goodsId", -1);
                o.num = num(p, "goodsNum", 1);
                if (o.num < 1) {
                    throw new Refusal(REFUSED, "购买数量不能少于1");
                }
                address(o.user, num(p, "addressId", -1));
                o.amount = product(o.goodsId).get("goodsPrice").getAsDouble() * o.num;
                o.usePoints = "1".equals(str(p, "fractional"));
                return pay(o, num(p, "zhifuType", 0));
            }
            case "appPay/findPayActivity.action": {
                JsonObject d = new JsonObject();
                int i = 1;
                for (JsonElement e : seed.getAsJsonArray("topUps")) {
                    d.add("CZ_" + i++, e.deepCopy());
                }
                return ok(d, "");
            }
            case "appPay/createChongzhiPayRecord.action": {
                PayOrder o = new PayOrder();
                o.user = user(p);
                o.kind = "chongzhi";
                String typeId = str(p, "payActivityId");
                if (typeId != null && !typeId.isEmpty()) {
                    JsonObject type = null;
                    for (JsonElement e : seed.getAsJsonArray("topUps")) {
                        if (e.getAsJsonObject().get("id").getAsString().equals(typeId)) {
                            type = e.getAsJsonObject();
                        }
                    }
                    if (type == null) {
                        throw new Refusal(NOT_FOUND, "充值活动不存在");
                    }
                    o.amount = Double.parseDouble(type.get("chong").getAsString());
                } else {
                    try {
                        o.amount = round2(Double.parseDouble(str(p, "amt")));
                    } catch (RuntimeException e) {
                        o.amount = 0;
                    }
                    if (o.amount <= 0) {
                        throw new Refusal(REFUSED, "请输入充值金额");
                    }
                }
                return pay(o, num(p, "zhifuType", 0));
            }
            case "appPay/createQianggouPayRecord.action": {
                PayOrder o = new PayOrder();
                o.user = user(p);
                o.kind = "qianggou";
                checkActivity(p);
                long now = System.currentTimeMillis();
                if (now < saleStart || now >= saleEnd) {
                    throw new Refusal(REFUSED, now < saleStart ? "抢购还没有开始" : "抢购已经结束");
                }
                Set<Integer> signed = signups.get(flashSale.get("id").getAsInt());
                if (signed == null || !signed.contains(o.user.id)) {
                    throw new Refusal(REFUSED, "请先报名参加抢购");
                }
                o.goodsId = flashSale.get("goodsId").getAsInt();
                o.num = num(p, "goodsNum", 1);
                if (o.num < 1 || o.num > 20) {
                    throw new Refusal(REFUSED, "每单可抢购1到20桶");
                }
                address(o.user, num(p, "addressId", -1));
                String tier = o.num >= 20 ? "dizhitwo" : o.num >= 10 ? "dizhione" : "price";
                o.amount = flashSale.get(tier).getAsDouble() * o.num;
                o.usePoints = "1".equals(str(p, "fractional"));
                return pay(o, num(p, "zhifuType", 0));
            }
            case "appActivity/getActivity.action": {
                checkActivity(p);
                JsonObject rule = flashSale.getAsJsonObject("rule");
                JsonObject r = new JsonObject();
                r.addProperty("dictName", rule.get("dictName").getAsString());
                r.addProperty("imagesPath", img(rule.get("img").getAsString()));
                r.addProperty("remarks", rule.get("remarks").getAsString());
                JsonArray values = new JsonArray();
                int i = 1;
                for (JsonElement e : rule.getAsJsonArray("values")) {
                    JsonObject v = new JsonObject();
                    v.addProperty("remarks", e.getAsString());
                    v.addProperty("sort", i++);
                    values.add(v);
                }
                r.add("dictValueList", values);
                JsonObject d = new JsonObject();
                d.add("activity", activityJson(userOrNull(p)));
                d.add("qiangShuiRule", r);
                return ok(d, "");
            }
            case "appActivity/saveSignup.action": {
                User u = user(p);
                checkActivity(p);
                int id = flashSale.get("id").getAsInt();
                Set<Integer> signed = signups.get(id);
                if (signed == null) {
                    signed = new LinkedHashSet<>();
                    signups.put(id, signed);
                }
                if (num(p, "signupStatus", 1) == 0) {
                    signed.remove(u.id);
                    return done("已取消报名");
                }
                if (System.currentTimeMillis() >= saleEnd) {
                    throw new Refusal(REFUSED, "抢购已经结束");
                }
                signed.add(u.id);
                return done("报名成功");
            }
            case "appActivity/toActivityPay.action": {
                User u = user(p);
                checkActivity(p);
                if (System.currentTimeMillis() >= saleEnd) {
                    throw new Refusal(REFUSED, "抢购已经结束");
                }
                JsonObject piao = new JsonObject();
                piao.addProperty("imgUrl", img(flashSale.get("ticketImg").getAsString()));
                JsonObject d = new JsonObject();
                d.add("piao", piao);
                d.add("activity", activityJson(u));
                d.add("userAccount", userJson(u));
                return ok(d, "");
            }
            case "appAddress/findShippingAddress.action":
                return ok(array(user(p).addresses, false), "");
            case "appAddress/saveShippingAddress.action": {
                User u = user(p);
                String idKey = !text(p, "id").isEmpty() ? "id" : !text(p, "addressId").isEmpty() ? "addressId" : null;
                JsonObject a = idKey == null ? null : address(u, num(p, idKey, -1));
                JsonObject province = null;
                JsonObject city = null;
                for (JsonElement e : seed.getAsJsonArray("areas")) {
                    if (e.getAsJsonObject().get("id").getAsInt() == num(p, "province", -1)) {
                        province = e.getAsJsonObject();
                        for (JsonElement c : province.getAsJsonArray("cities")) {
                            if (c.getAsJsonObject().get("id").getAsInt() == num(p, "city", -1)) {
                                city = c.getAsJsonObject();
                            }
                        }
                    }
                }
                if (province == null || city == null) {
                    throw new Refusal(REFUSED, "该地区不在服务范围内");
                }
                String name = text(p, "shipName");
                String phone = text(p, "shipMobilePhone");
                String place = text(p, "placeName");
                if (name.isEmpty() || phone.isEmpty() || place.isEmpty()) {
                    throw new Refusal(REFUSED, "请填写完整的收货信息");
                }
                if (a == null) {
                    a = new JsonObject();
                    a.addProperty("id", nextId++);
                    u.addresses.add(a);
                }
                a.addProperty("province", province.get("id").getAsInt());
                a.addProperty("provinceName", province.get("name").getAsString());
                a.addProperty("city", city.get("id").getAsInt());
                a.addProperty("cityName", city.get("name").getAsString());
                a.addProperty("placeName", place);
                a.addProperty("sex", num(p, "sex", 1));
                a.addProperty("shipName", name);
                a.addProperty("shipMobilePhone", phone);
                a.addProperty("zipCode", "");
                return done("保存成功");
            }
            case "appAddress/deleteShippingAddress.action": {
                User u = user(p);
                u.addresses.remove(address(u, num(p, "addressId", -1)));
                return done("删除成功");
            }
            case "appAddress/findServiceArea.action": {
                int areaId = num(p, "areaId", 0);
                JsonArray a = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("areas")) {
                    JsonObject prov = e.getAsJsonObject();
                    if (areaId == 0) {
                        a.add(area(prov, 0));
                    } else if (prov.get("id").getAsInt() == areaId) {
                        for (JsonElement c : prov.getAsJsonArray("cities")) {
                            a.add(area(c.getAsJsonObject(), areaId));
                        }
                    }
                }
                return ok(a, "");
            }
            case "appAddress/positionAddress.action": {
                String place = str(p, "placeName");
                for (JsonElement e : seed.getAsJsonArray("areas")) {
                    JsonObject prov = e.getAsJsonObject();
                    for (JsonElement c : prov.getAsJsonArray("cities")) {
                        JsonObject city = c.getAsJsonObject();
                        boolean match = place != null && place.contains(city.get("name").getAsString());
                        for (JsonElement k : city.getAsJsonArray("keys")) {
                            match |= place != null && place.contains(k.getAsString());
                        }
                        if (match) {
                            JsonObject d = new JsonObject();
                            JsonArray ps = new JsonArray();
                            ps.add(area(prov, 0));
                            JsonArray cs = new JsonArray();
                            cs.add(area(city, prov.get("id").getAsInt()));
                            d.add("provinceList", ps);
                            d.add("cityList", cs);
                            return ok(d, "");
                        }
                    }
                }
                throw new Refusal(REFUSED, "该地址不在服务范围内");
            }
            case "appOrder/findSongShuiData.action": {
                JsonObject d = new JsonObject();
                JsonArray goods = new JsonArray();
                for (JsonObject g : products.values()) {
                    goods.add(productJson(g));
                }
                d.add("goodsList", goods);
                d.add("dictValueList", seed.getAsJsonArray("sendTimes").deepCopy());
                return ok(d, "");
            }
            case "appOrder/saveOrder.action": {
                User u = user(p);
                int goodsId = num(p, "goodsId", -1);
                JsonObject g = product(goodsId);
                int n = num(p, "goodsNum", 0);
                if (n < 1) {
                    throw new Refusal(REFUSED, "请选择送水数量");
                }
                JsonObject a = address(u, num(p, "addressId", -1));
                String date = text(p, "sendTime");
                String range = text(p, "sendTimeRange");
                if (date.isEmpty() || range.isEmpty()) {
                    throw new Refusal(REFUSED, "请选择送水时间");
                }
                int type = num(p, "piaoType", 1) == 1 ? 1 : 2;
                List<Ticket> usable = new ArrayList<>();
                int have = 0;
                for (Ticket t : u.tickets.values()) {
                    if (t.type == type && t.num > 0 && includes(t, goodsId)) {
                        usable.add(t);
                        have += t.num;
                    }
                }
                if (have < n) {
                    throw new Refusal(REFUSED, (type == 1 ? "通用水票" : "水票") + "不足，还有" + have + "张");
                }
                long now = System.currentTimeMillis();
                int left = n;
                for (Ticket t : usable) {
                    int use = Math.min(left, t.num);
                    if (use == 0) {
                        continue;
                    }
                    t.num -= use;
                    left -= use;
                    JsonObject h = new JsonObject();
                    h.addProperty("piaoName", t.name);
                    h.addProperty("kuseNum", t.num);
                    h.addProperty("piaoNum", use);
                    h.addProperty("createTime", now);
                    u.ticketUses.add(h);
                }
                JsonObject o = new JsonObject();
                o.addProperty("id", nextId++);
                o.addProperty("imgUrl", img(g.get("img").getAsString()));
                o.addProperty("goodsDesc", g.get("goodsName").getAsString());
                o.addProperty("goodsNum", n);
                o.addProperty("goodsId", goodsId);
                o.addProperty("isComment", 0);
                o.addProperty("time", date + " " + range);
                o.addProperty("createDate", now);
                o.addProperty("orderNo", "SS" + now + o.get("id").getAsInt());
                o.addProperty("address", a.get("provinceName").getAsString() + a.get("cityName").getAsString()
                        + a.get("placeName").getAsString());
                u.orders.add(o);
                return done("下单成功");
            }
            case "appMy/findOrderList.action":
                return ok(array(user(p).orders, true), "");
            case "appMy/findMyMessage.action":
                return ok(array(user(p).messages, true), "");
            case "appMy/saveFeedback.action": {
                String text = text(p, "myDesc");
                if (text.isEmpty()) {
                    throw new Refusal(REFUSED, "请输入意见和建议");
                }
                User u = userOrNull(p);
                JsonObject f = new JsonObject();
                f.addProperty("userId", u == null ? "" : "" + u.id);
                f.addProperty("myDesc", text);
                f.addProperty("createTime", System.currentTimeMillis());
                feedback.add(f);
                return done("反馈成功");
            }
            case "appMy/findIntegralRule.action": {
                JsonObject d = new JsonObject();
                d.add("userAccount", userJson(user(p)));
                JsonArray rules = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("integralRules")) {
                    JsonObject r = new JsonObject();
                    r.addProperty("content", e.getAsString());
                    rules.add(r);
                }
                d.add("integralRuleList", rules);
                return ok(d, "");
            }
            case "appPiao/findMyPiaoList.action": {
                JsonArray a = new JsonArray();
                for (Ticket t : user(p).tickets.values()) {
                    if (t.num > 0) {
                        a.add(ticketJson(t));
                    }
                }
                return ok(a, "");
            }
            case "appPiao/findMyPiaoUseList.action":
                return ok(array(user(p).ticketUses, true), "");
            case "appPiao/toLingquPiao.action": {
                User u = userOrNull(p);
                JsonObject g = seed.getAsJsonObject("generalTicket");
                long created = saleStart;
                JsonObject piao = new JsonObject();
                piao.addProperty("createDate", created);
                piao.addProperty("createTime", created);
                piao.addProperty("delFlag", 0);
                piao.addProperty("dictKey", g.get("dictKey").getAsString());
                piao.addProperty("dictName", g.get("dictName").getAsString());
                piao.addProperty("id", g.get("id").getAsInt());
                piao.addProperty("imagesPath", img(g.get("img").getAsString()));
                piao.addProperty("remarks", g.get("remarks").getAsString());
                piao.addProperty("updateDate", created);
                JsonArray values = new JsonArray();
                int i = 1;
                for (JsonElement e : g.getAsJsonArray("values")) {
                    JsonObject v = new JsonObject();
                    v.addProperty("id", g.get("id").getAsInt() * 100 + i);
                    v.addProperty("dictKey", g.get("dictKey").getAsString());
                    v.addProperty("sort", i);
                    v.addProperty("valuecode", "" + i++);
                    v.addProperty("valuename", e.getAsString());
                    values.add(v);
                }
                piao.add("dictValueList", values);
                JsonObject d = new JsonObject();
                d.add("lingShuiPiao", piao);
                JsonObject a = u == null || u.addresses.isEmpty() ? null : u.addresses.get(u.addresses.size() - 1);
                d.addProperty("shipAddress", a == null ? "" : a.get("provinceName").getAsString()
                        + a.get("cityName").getAsString() + a.get("placeName").getAsString());
                d.addProperty("shipMobilePhone", a == null ? "" : a.get("shipMobilePhone").getAsString());
                d.addProperty("shipName", a == null ? "" : a.get("shipName").getAsString());
                return ok(d, "");
            }
            case "appPiao/saveLingqu.action": {
                User u = user(p);
                address(u, num(p, "addressId", -1));
                if (u.generalReceived) {
                    throw new Refusal(REFUSED, "您已经领取过通用水票了");
                }
                u.generalReceived = true;
                addTickets(u, 1, 0, seed.getAsJsonObject("generalTicket").get("count").getAsInt());
                return done("领取成功");
            }
            case "appComment/shaidanPage.action": {
                int size = Math.max(1, num(p, "pageSize", 10));
                int page = Math.max(0, num(p, "pageNum", 0));
                JsonArray list = new JsonArray();
                for (int i = page * size; i < Math.min(comments.size(), (page + 1) * size); i++) {
                    list.add(commentJson(comments.get(i)));
                }
                int sent = 0;
                for (User u : usersByPhone.values()) {
                    for (JsonObject o : u.orders) {
                        sent += o.get("goodsNum").getAsInt();
                    }
                }
                JsonObject head = new JsonObject();
                head.addProperty("songNum", sent);
                head.addProperty("songAmount", comments.size());
                JsonObject d = new JsonObject();
                d.add("songRecordNum", head);
                d.add("goodsCommentList", list);
                return ok(d, "");
            }
            case "appComment/getComment.action": {
                Comment c = comment(p);
                JsonObject d = new JsonObject();
                d.add("goodsComment", commentJson(c));
                d.add("commentReplyList", array(c.replies, false));
                return ok(d, "");
            }
            case "appComment/saveComment.action": {
                User u = user(p);
                int orderId = num(p, "orderId", -1);
                JsonObject order = null;
                if (orderId > 0) {
                    for (JsonObject o : u.orders) {
                        if (o.get("id").getAsInt() == orderId) {
                            order = o;
                        }
                    }
                    if (order == null) {
                        throw new Refusal(NOT_FOUND, "订单不存在");
                    }
                    if (order.get("isComment").getAsInt() == 1) {
                        throw new Refusal(REFUSED, "该订单已经评价过了");
                    }
                }
                String text = text(p, "gDesc");
                String names = text(p, "goodsBrandName");
                if (text.isEmpty() || names.isEmpty()) {
                    throw new Refusal(REFUSED, "请选择品牌并填写评价内容");
                }
                Comment c = new Comment();
                c.owner = u;
                c.ownerName = u.phone;
                c.json = new JsonObject();
                c.json.addProperty("id", nextId++);
                c.json.addProperty("gDesc", text);
                c.json.addProperty("evaluation", Math.max(0, Math.min(5, num(p, "evaluation", 5))));
                c.json.addProperty("goodsBrandName", names);
                c.json.addProperty("goodsBrandCode", text(p, "goodsBrandCode"));
                c.json.addProperty("evaluationLabel", text(p, "evaluationLabel"));
                c.json.addProperty("userName", u.phone);
                c.json.addProperty("createTime", System.currentTimeMillis());
                c.json.addProperty("replyCount", 0);
                JsonArray imgs = new JsonArray();
                List<String> files = attachments.get(text(p, "imagesPath"));
                if (files != null) {
                    for (String f : files) {
                        imgs.add(new JsonPrimitive("file:" + f));
                    }
                }
                c.json.add("imagesList", imgs);
                comments.add(0, c);
                if (order != null) {
                    order.addProperty("isComment", 1);
                }
                u.integral += 3;
                return done("评价成功");
            }
            case "appComment/saveReply.action": {
                User u = user(p);
                Comment c = comment(p);
                String text = text(p, "content");
                if (text.isEmpty()) {
                    throw new Refusal(REFUSED, "请输入回复内容");
                }
                int replyId = num(p, "replyId", 0);
                JsonObject answered = null;
                User answeredOwner = null;
                if (replyId > 0) {
                    for (int i = 0; i < c.replies.size(); i++) {
                        if (c.replies.get(i).get("id").getAsInt() == replyId) {
                            answered = c.replies.get(i);
                            answeredOwner = c.replyOwners.get(i);
                        }
                    }
                    if (answered == null) {
                        throw new Refusal(NOT_FOUND, "回复不存在");
                    }
                }
                c.replies.add(reply(u.phone, text, answered, System.currentTimeMillis()));
                c.replyOwners.add(u);
                c.json.addProperty("replyCount", c.replies.size());
                if (answered != null && answeredOwner != null && answeredOwner != u) {
                    message(answeredOwner, u.phone, text, answered.get("content").getAsString());
                }
                if (c.owner != null && c.owner != u && c.owner != answeredOwner) {
                    message(c.owner, u.phone, text, c.json.get("gDesc").getAsString());
                }
                return done("回复成功");
            }
            default:
                throw new Refusal(NOT_FOUND, "接口不存在：" + path);
        }
    }

    private static JsonObject area(JsonObject a, int parentId) {
        JsonObject o = new JsonObject();
        o.addProperty("id", a.get("id").getAsInt());
        o.addProperty("areaName", a.get("name").getAsString());
        o.addProperty("areaParentId", parentId);
        return o;
    }
}
