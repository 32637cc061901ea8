// Stand-in for the app's backend (stubs/server; not the real one): its money side (weekend trips and
// orders, balances and records, payment passwords, withdrawals, red envelopes) and those addresses.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import stubserver.Campus.User;
import stubserver.StubServer.Api;
import stubserver.StubServer.Req;

import static stubserver.StubServer.check;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.map;
import static stubserver.StubServer.url;

/**
 * Billing can't be had here: Alipay and WeChat orders (trips and deposits) are made and signed but
 * stay unpaid, so their status checks never succeed. Money moves only inside the server: balances
 * pay red envelopes, grabbed shares and refunds come back, withdrawals leave.
 */
final class Money {

    /**
     * Keeps trips (read from the campus data), orders and red envelopes in memory and answers the
     * addresses that register adds to the table. Trip and deposit orders get payment parameters,
     * but nothing in the class marks them paid, and an unpaid trip order shows as closed once it
     * is listed more than 30 minutes after it was made. Envelopes are paid from the balance after
     * the pay-password checks and split into random shares when sent. Each opening takes the next
     * share. Whatever nobody took goes back to the owner when the envelope is cancelled, deleted
     * with its moment, or read more than a day after it was sent.
     */
    private static final long DAY_MS = 24 * 3600000L;
    private static final long ORDER_CLOSE_MS = 30 * 60000L;

    static final class Envelope {
        String token, owner;
        long cents, created;
        int num, type; // type 0 girls only, 1 boys only, 2 anyone
        final List<Long> shares = new ArrayList<Long>();
        final Map<String, Long> taken = new LinkedHashMap<String, Long>();
        Campus.Moment moment;
        boolean closed;
    }

    /** A trip order or a deposit, by its out_biz_no. */
    static final class Order {
        String no, userId, goodsId, time;
        long cents, created;
        int num, status; // 0 unpaid, 1 paid, 2 done, 3 closed, 4 refunded
        boolean deposit;
    }

    private final Campus campus;
    final Map<String, Envelope> envelopes = new LinkedHashMap<String, Envelope>();
    private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    private final Map<String, JsonNode> trips = new LinkedHashMap<String, JsonNode>();

    Money(Campus campus) {
        this.campus = campus;
        for (JsonNode t : campus.data.path("trips")) {
            trips.put(t.path("id").asText(), t);
        }
    }

    /** The address table: weekend trips and orders, balance and withdrawal, red envelopes. */
    void register(Map<String, Api> r) {
        r.put("weekend/WeekendIndex", q -> {
            List<Object> list = new ArrayList<Object>();
            for (JsonNode t : trips.values()) {
                list.add(tripItem(t));
            }
            return Campus.page(list, q);
        });
        r.put("weekend/CircleList", q -> {
            List<Object> list = new ArrayList<Object>();
            for (JsonNode id : campus.data.path("circle")) {
                list.add(tripItem(trip(id.asText())));
            }
            return list;
        });
        r.put("weekend/weekendinfo", q -> {
            JsonNode t = trip(q.p("weekend_id"));
            @SuppressWarnings("unchecked")
            Map<String, Object> detail = StubServer.JSON.convertValue(t, Map.class);
            detail.put("seller_logo", url(t.path("seller_logo").asText()));
            List<String> images = new ArrayList<String>();
            for (JsonNode image : t.path("images")) {
                images.add(url(image.asText()));
            }
            detail.put("images", images);
            return detail;
        });
        r.put("weekend/orderAction", q -> {
            User u = campus.checked(q);
            JsonNode t = trip(q.p("goods_id"));
            int num = number(q.p("goods_num"));
            check(num >= 1 && num <= 99, "请选择出行人数");
            check(q.p("mobile").matches("1\\d{10}"), "请填写正确的手机号");
            check(!q.p("time").isEmpty(), "请选择出行日期");
            checkPayType(q.p("pay_type"));
            Order o = order(u, Math.round(t.path("price").asDouble() * 100) * num, false);
            o.goodsId = t.path("id").asText();
            o.num = num;
            q.msg = "下单成功";
            return payInfo(o, q.p("pay_type"), t.path("name").asText());
        });
        r.put("user/myOrderList", q -> {
            User u = campus.user(q);
            List<Object> list = new ArrayList<Object>();
            for (Order o : Campus.newest(new ArrayList<Order>(orders.values()))) {
                if (!o.deposit && o.userId.equals(u.id)) {
                    JsonNode t = trip(o.goodsId);
                    if (o.status == 0 && System.currentTimeMillis() - o.created > ORDER_CLOSE_MS) {
                        o.status = 3;
                    }
                    list.add(map("status", o.status, "time", o.time, "goods_id", o.goodsId, "name", t.path("name").asText(),
                            "feature", t.path("feature").asText(), "goods_num", String.valueOf(o.num),
                            "amount", yuan(o.cents), "image", tripItem(t).get("image")));
                }
            }
            return Campus.page(list, q);
        });
        r.put("Pay/getOnlinePayStaus", q -> paid(campus.user(q), q.p("out_biz_no"), false));
        r.put("Pay/getPayStaus", q -> paid(campus.user(q), q.p("out_biz_no"), true));
        r.put("Pay/getRechargeOrderInfo", q -> {
            User u = campus.user(q);
            long cents = cents(q.p("money"));
            check(cents > 0, "请输入正确的充值金额");
            checkPayType(q.p("type"));
            return payInfo(order(u, cents, true), q.p("type"), "余额充值");
        });
        r.put("User/mycash", q -> {
            User u = campus.user(q);
            return map("money", u.cents / 100.0, "is_set_passwd", u.payPass.isEmpty() ? 0 : u.passFails >= 3 ? 2 : 1);
        });
        r.put("user/myrecord", q -> Campus.page(new ArrayList<Object>(campus.user(q).records), q));
        r.put("user/paymentCodeaction", q -> {
            User u = campus.user(q);
            check(q.p("password1").matches("\\d{6}"), "支付密码应为6位数字");
            check(q.p("password1").equals(q.p("password2")), "两次输入的密码不一致");
            campus.checkSms(u.phone, q.p("code"));
            u.payPass = q.p("password1");
            u.passFails = 0;
            return q.ok("支付密码设置成功");
        });
        r.put("Pay/withdrawCash", q -> {
            User u = campus.checked(q);
            long cents = cents(q.p("money"));
            check(cents > 0, "请输入正确的提现金额");
            check(cents <= u.cents, "余额不足");
            check(!q.p("account").isEmpty() && !q.p("true_name").isEmpty(), "请填写支付宝账号和姓名");
            campus.checkSms(u.phone, q.p("code"));
            u.cents -= cents;
            record(u, "提现", -cents);
            return q.ok("提现申请已提交");
        });
        r.put("Publish/sendRedpacket", q -> {
            User u = campus.checked(q);
            long cents = cents(q.p("money"));
            int num = number(q.p("num"));
            int type = number(q.p("type"));
            check(cents > 0 && num >= 1 && cents >= num, "每个红包至少0.01元");
            check(type >= 0 && type <= 2, "请选择红包类型");
            // Paid from outside (trade_no): that would be a paid deposit, and none is here.
            if (!q.p("trade_no").isEmpty()) {
                throw fail(5, "支付未完成，红包未发出");
            }
            if (u.payPass.isEmpty()) {
                throw fail(1, "请先设置支付密码");
            }
            if (u.passFails >= 3) {
                throw fail(2, "支付密码错误次数过多，已锁定");
            }
            if (u.cents < cents) {
                throw fail(4, "余额不足");
            }
            if (!u.payPass.equals(q.p("password"))) {
                u.passFails++;
                throw fail(u.passFails >= 3 ? 2 : 3, "支付密码错误");
            }
            u.passFails = 0;
            u.cents -= cents;
            record(u, "发红包", -cents);
            Envelope e = new Envelope();
            e.token = UUID.randomUUID().toString().replace("-", "");
            e.owner = u.id;
            e.cents = cents;
            e.num = num;
            e.type = type;
            e.created = System.currentTimeMillis();
            split(e);
            envelopes.put(e.token, e);
            q.msg = "红包已塞好";
            return map("money", cents / 100.0, "red_token", e.token);
        });
        r.put("Publish/getRedPacked", q -> {
            User u = campus.checked(q);
            Envelope e = envelope(q.p("red_token"));
            q.code = state(e, u);
            q.msg = stateMsg(q.code);
            return detail(e, u);
        });
        r.put("Publish/openRedPacked", q -> {
            User u = campus.checked(q);
            Envelope e = envelope(q.p("red_token"));
            int state = state(e, u);
            if (state != 202) {
                throw new StubServer.Fail(state, stateMsg(state), detail(e, u));
            }
            long share = e.shares.get(e.taken.size());
            e.taken.put(u.id, share);
            u.cents += share;
            record(u, "抢红包", share);
            q.msg = "恭喜你抢到" + yuan(share) + "元";
            return detail(e, u);
        });
        r.put("Publish/cancelDynamic", q -> {
            User u = campus.user(q);
            Envelope e = envelope(q.p("red_token"));
            check(e.owner.equals(u.id), "只能取消自己的红包");
            check(!e.closed, "红包已失效");
            close(e);
            campus.moments.remove(e.moment);
            return q.ok("红包已退回余额");
        });
    }

    private JsonNode trip(String id) {
        JsonNode t = trips.get(id);
        check(t != null, "该行程不存在");
        return t;
    }

    private static Map<String, Object> tripItem(JsonNode t) {
        return map("id", t.path("id").asText(), "name", t.path("name").asText(), "feature", t.path("feature").asText(),
                "price", t.path("price").asDouble(), "image", url(t.path("images").path(0).asText()));
    }

    private static void checkPayType(String type) {
        check("1".equals(type) || "2".equals(type), "请选择支付方式");
    }

    private Order order(User u, long cents, boolean deposit) {
        Order o = new Order();
        o.no = "LM" + System.currentTimeMillis() + campus.nextId();
        o.userId = u.id;
        o.cents = cents;
        o.deposit = deposit;
        o.created = System.currentTimeMillis();
        o.time = Campus.time(0);
        orders.put(o.no, o);
        return o;
    }

    /** Pay type 1 (Alipay): the order string; 2 (WeChat): the PayReq fields. */
    private Object payInfo(Order o, String payType, String subject) {
        long now = System.currentTimeMillis() / 1000;
        if ("1".equals(payType)) {
            String biz = "{\"out_trade_no\":\"" + o.no + "\",\"total_amount\":\"" + yuan(o.cents) + "\",\"subject\":\""
                    + subject + "\",\"product_code\":\"QUICK_MSECURITY_PAY\"}";
            // The sign is a name-based UUID of the order number, not the RSA2 signature over the
            // parameters that sign_type declares, and app_id is a fixed value, so Alipay would not
            // accept this order string.
            return "app_id=2018000000000000&biz_content=" + encode(biz) + "&charset=utf-8&method=alipay.trade.app.pay"
                    + "&sign_type=RSA2&timestamp=" + encode(Campus.time(0) + ":00") + "&version=1.0&sign="
                    + encode(UUID.nameUUIDFromBytes(o.no.getBytes()).toString());
        }
        // appid and partnerid are fixed values, and prepayid is made here from the order number
        // rather than issued by WeChat Pay. The sign is a name-based UUID of the order number and
        // timestamp, not the signature WeChat Pay computes over these fields with the merchant
        // key, so the WeChat SDK cannot pay with it.
        return map("appid", "wx0000000000000000", "partnerid", "1000000000", "prepayid", "wx" + o.no,
                "package", "Sign=WXPay", "noncestr", UUID.randomUUID().toString().replace("-", ""), "timestamp", now,
                "sign", UUID.nameUUIDFromBytes((o.no + now).getBytes()).toString().replace("-", "").toUpperCase(Locale.ROOT),
                "out_biz_no", o.no);
    }

    /** A paid order answers its amount as text; here none ever is. */
    private Object paid(User u, String no, boolean deposit) {
        Order o = orders.get(no);
        check(o != null && o.deposit == deposit && o.userId.equals(u.id), "订单不存在");
        check(o.status == 1 || o.status == 2, "订单未支付");
        return yuan(o.cents);
    }

    private static void record(User u, String title, long cents) {
        u.records.addFirst(map("title", title, "money", (cents < 0 ? "-" : "+") + yuan(Math.abs(cents)), "time", Campus.time(0)));
    }

    /** num random shares, each at least 0.01, summing to the total. */
    private void split(Envelope e) {
        long rest = e.cents - e.num;
        long[] cuts = new long[e.num - 1];
        for (int i = 0; i < cuts.length; i++) {
            cuts[i] = (long) (campus.random.nextDouble() * (rest + 1));
        }
        Arrays.sort(cuts);
        long previous = 0;
        for (long cut : cuts) {
            e.shares.add(1 + cut - previous);
            previous = cut;
        }
        e.shares.add(1 + rest - previous);
    }

    private Envelope envelope(String token) {
        Envelope e = envelopes.get(token);
        check(e != null, "红包不存在");
        return e;
    }

    /** 203 taken by this user, 201 all taken, 200 expired, 100/101 refused by gender, 202 can open. */
    private int state(Envelope e, User u) {
        expire(e);
        if (e.taken.containsKey(u.id)) {
            return 203;
        }
        if (e.taken.size() >= e.num) {
            return 201;
        }
        if (e.closed) {
            return 200;
        }
        if (e.type == 0 && "1".equals(u.sex)) {
            return 100;
        }
        if (e.type == 1 && "0".equals(u.sex)) {
            return 101;
        }
        return 202;
    }

    private static String stateMsg(int state) {
        switch (state) {
            case 100: return "女神的红包，宅男走开";
            case 101: return "男神的红包，腐女走开";
            case 200: return "红包已经过期啦";
            case 201: return "红包已经抢光了";
            case 203: return "你已经抢过这个红包了";
            default: return "快拆开红包看看";
        }
    }

    /** {data_list: [RedEnvelopDetail], self} (self only once this user took a share). */
    private Map<String, Object> detail(Envelope e, User u) {
        List<Object> list = new ArrayList<Object>();
        Map<String, Object> result = map("data_list", list);
        for (Map.Entry<String, Long> t : e.taken.entrySet()) {
            User taker = campus.users.get(t.getKey());
            Map<String, Object> share = map("money", yuan(t.getValue()), "true_name", taker.name, "head_pic", url(taker.headPic));
            list.add(share);
            if (taker == u) {
                result.put("self", share);
            }
        }
        return result;
    }

    /** MomentItem.red_type for this viewer: "null" none, "3" opened by me, "5" all taken, "4" expired, else the type. */
    String redType(Envelope e, User viewer) {
        if (e == null) {
            return "null";
        }
        expire(e);
        if (viewer != null && e.taken.containsKey(viewer.id)) {
            return "3";
        }
        return e.taken.size() >= e.num ? "5" : e.closed ? "4" : String.valueOf(e.type);
    }

    boolean isOver(Envelope e) {
        return e != null && (e.closed || e.taken.size() >= e.num);
    }

    /** Deletes a moment, giving back what is left of its envelope. */
    void removeMoment(Campus.Moment m) {
        if (m.envelope != null && !m.envelope.closed) {
            close(m.envelope);
        }
        campus.moments.remove(m);
    }

    /** An envelope expires a day after it was sent. */
    private void expire(Envelope e) {
        if (!e.closed && System.currentTimeMillis() - e.created > DAY_MS) {
            close(e);
        }
    }

    /** Closes an envelope and refunds the shares nobody took. */
    private void close(Envelope e) {
        e.closed = true;
        long left = e.cents;
        for (long share : e.taken.values()) {
            left -= share;
        }
        if (left > 0) {
            User owner = campus.users.get(e.owner);
            owner.cents += left;
            record(owner, "红包退款", left);
        }
    }

    // ---- helpers

    /** Yuan text to cents, -1 when it is not an amount. */
    private static long cents(String yuan) {
        try {
            return new BigDecimal(yuan).setScale(2, RoundingMode.HALF_UP).movePointRight(2).longValueExact();
        } catch (ArithmeticException | NumberFormatException e) {
            return -1;
        }
    }

    static String yuan(long cents) {
        return String.format(Locale.ROOT, "%d.%02d", cents / 100, cents % 100);
    }

    private static int number(String text) {
        return text.matches("\\d{1,6}") ? Integer.parseInt(text) : -1;
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
