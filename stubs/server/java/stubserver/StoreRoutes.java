// Stand-in backend server for tests and local runs: shop routes (the design list of the Home and
// Shop tabs, a design's detail, likes, comments, the cart and its checkout into "orders").
package stubserver;

import static stubserver.Json.obj;
import static stubserver.Store.str;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class StoreRoutes {
    static void register(StubServer s) {
        // category_id (0 all, 1 phone, 2 photo, 3 cup, or a sub-category id), filter_type (ignored),
        // page, page_size, sort (good|create_time|buy_num), order (ASC|DESC) -> list (one page of
        // designs) and sub (the sub-categories of that category; empty for 0).
        s.route("store/store", r -> {
            Store st = r.store();
            String cid = r.param("category_id", "0");
            String sort = r.param("sort", "create_time");
            Comparator<Map<String, Object>> cmp = sort.equals("good") || sort.equals("buy_num")
                    ? Comparator.comparingInt(d -> Store.num(d.get(sort)))
                    : Comparator.comparing(d -> str(d.get("create_time")));
            cmp = cmp.thenComparingInt(d -> Store.num(d.get("design_id")));
            if (!"ASC".equalsIgnoreCase(r.param("order", "DESC"))) cmp = cmp.reversed();
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> d : st.table("designs")) {
                if (!DesignerRoutes.status(d).equals("1")) continue; // on sale once approved
                if (cid.equals("0") || str(d.get("category_id")).equals(cid) || str(d.get("sub_category_id")).equals(cid)) found.add(d);
            }
            found.sort(cmp);
            List<Object> list = r.page(found, d -> item(st, d));
            Map<String, Object> c = st.find("design_categories", "category_id", cid);
            String parent = c == null || str(c.get("parent_id")).equals("0") ? cid : str(c.get("parent_id"));
            List<Object> sub = new ArrayList<>();
            for (Map<String, Object> sc : st.table("design_categories")) {
                if (!parent.equals("0") && str(sc.get("parent_id")).equals(parent)) {
                    sub.add(obj("category_id", str(sc.get("category_id")), "name", str(sc.get("name"))));
                }
            }
            return obj("status", "1", "total", found.size(), "page", Math.max(1, r.intParam("page", 1)), "list", list, "sub", sub);
        });

        // design_id -> the design: name, category_name, designer, good, price, images[], url (its
        // details page), style[] (the materials/colours of its category, each priced design price
        // + extra, with its price_id) and related[] (other designs of the category, most liked first).
        s.route("store/view", r -> {
            Store st = r.store();
            Map<String, Object> d = st.design(r.param("design_id"));
            if (d == null) return obj("status", "0", "msg", "作品不存在");
            Map<String, Object> it = item(st, d);
            List<Object> images = new ArrayList<>();
            for (String k : new String[] {"img_url", "img_url_thumb"}) {
                if (!str(d.get(k)).isEmpty() && !images.contains(str(d.get(k)))) images.add(str(d.get(k)));
            }
            List<Object> style = new ArrayList<>();
            for (Map<String, Object> p : st.table("store_prices")) {
                if (str(p.get("category_id")).equals(str(d.get("category_id")))) style.add(style(st, d, p));
            }
            List<Map<String, Object>> others = new ArrayList<>();
            for (Map<String, Object> o : st.table("designs")) {
                if (o != d && DesignerRoutes.status(o).equals("1") && str(o.get("category_id")).equals(str(d.get("category_id")))) others.add(o);
            }
            others.sort(Comparator.comparingInt((Map<String, Object> o) -> Store.num(o.get("good"))).reversed());
            List<Object> related = new ArrayList<>();
            for (Map<String, Object> o : others.subList(0, Math.min(4, others.size()))) {
                related.add(obj("design_id", str(o.get("design_id")), "img_url_thumb", str(o.get("img_url_thumb")),
                        "price", Store.yuan(o.get("price"))));
            }
            it.put("status", "1");
            it.put("good", String.valueOf(it.get("good")));
            it.put("images", images);
            it.put("url", "catalog/view/image/html/design.html?design_id=" + str(d.get("design_id")));
            it.put("style", style);
            it.put("related", related);
            return it;
        });

        // design_id (the liker is the session's user) -> "1" and the new like count; "0" when this
        // user liked it already.
        s.route("store/view/good", r -> {
            Store st = r.store();
            Map<String, Object> d = st.design(r.param("design_id"));
            String uid = r.sessionUid();
            if (d == null || uid == null) return obj("status", "0", "msg", "点赞失败");
            for (Map<String, Object> l : st.table("design_likes")) {
                if (str(l.get("design_id")).equals(str(d.get("design_id"))) && str(l.get("customer_id")).equals(uid)) {
                    return obj("status", "0", "msg", "已经赞过了", "good", str(d.get("good")));
                }
            }
            st.table("design_likes").add(obj("design_id", str(d.get("design_id")), "customer_id", uid, "create_time", st.now()));
            d.put("good", Store.num(d.get("good")) + 1);
            return obj("status", "1", "good", str(d.get("good")));
        });

        // design_id, page, page_size -> total and one page of list[] {user, content, create_time,
        // user_pic}, newest first.
        s.route("store/view/getWords", r -> {
            Store st = r.store();
            String id = r.param("design_id", "");
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> c : st.table("comments")) if (str(c.get("design_id")).equals(id)) found.add(c);
            found.sort(Comparator.comparing((Map<String, Object> c) -> str(c.get("create_time")))
                    .thenComparingInt(c -> Store.num(c.get("comment_id"))).reversed());
            List<Object> list = r.page(found, c -> {
                Map<String, Object> u = st.user(str(c.get("customer_id")));
                return obj("user", u == null ? "" : str(u.get("nickname")), "content", str(c.get("content")),
                        "create_time", str(c.get("create_time")),
                        "user_pic", u == null ? AccountRoutes.DEFAULT_AVATAR : str(u.getOrDefault("avatar", AccountRoutes.DEFAULT_AVATAR)));
            });
            return obj("status", "1", "total", String.valueOf(found.size()), "list", list);
        });

        // customer_id, content (5..60 characters once trimmed), design_id -> "1" kept; "0" refused.
        s.route("store/view/createWords", r -> {
            Store st = r.store();
            String uid = r.uid(), text = r.param("content", "").trim();
            if (st.user(uid) == null || uid.startsWith("-")) return obj("status", "0", "msg", "请先登录");
            if (st.design(r.param("design_id")) == null) return obj("status", "0", "msg", "作品不存在");
            if (text.length() < 5 || text.length() > 60) return obj("status", "0", "msg", "评价字数为5到60个字");
            st.table("comments").add(obj("comment_id", st.nextId("comments", "comment_id"), "design_id", r.param("design_id"),
                    "customer_id", uid, "content", text, "create_time", st.now()));
            return obj("status", "1");
        });

        // customer_id -> the shipping address (ship_name, phone, address: province city dist
        // address; all "" when none is saved) and the cash balance rmb.
        s.route("store/cart/address", r -> {
            Store st = r.store();
            Map<String, Object> u = r.user();
            if (u == null) return obj("status", "0", "msg", "用户不存在");
            Map<String, Object> a = st.find("addresses", "customer_id", u.get("customer_id"));
            String full = a == null ? "" : fullAddress(a).trim();
            return obj("status", "1", "ship_name", a == null ? "" : str(a.get("ship_name")), "phone", a == null ? "" : str(a.get("phone")),
                    "address", full, "rmb", Store.rmb(u).toPlainString());
        });

        // customer_id, design_list ("design_id@price_id@quantity,...") -> list[] of the lines:
        // design_id, name, img_url_thumb, price (one piece), stuff, color, price_id, quantity.
        s.route("store/cart/design", r -> {
            Store st = r.store();
            String uid = r.uid(), lines = r.param("design_list", "");
            List<Object> list = new ArrayList<>();
            for (Object[] l : lines(st, lines)) {
                Map<String, Object> d = (Map<String, Object>) l[0], p = (Map<String, Object>) l[1];
                list.add(obj("design_id", str(d.get("design_id")), "name", str(d.get("name")), "img_url_thumb", str(d.get("img_url_thumb")),
                        "price", l[3].toString(), "stuff", str(p.get("stuff_name")), "color", str(p.get("color_name")),
                        "price_id", str(p.get("price_id")), "quantity", String.valueOf(l[2])));
            }
            return obj("status", "1", "list", list);
        });

        // customer_id, design_list ("design_id@price_id@quantity,..."), payment_method ("1" balance,
        // "2" Alipay, "1,2" both), coupon_code -> placeOrder's reply for the total priced from the
        // price ids; a paid order raises each design's buy_num and the join of today's deal in it.
        s.route("store/checkout/create", r -> {
            // A chest's design slot (cultivate_id) is ordered by TodayRoutes.
            if (r.param("cultivate_id") != null) return TodayRoutes.cultivateOrder(r);
            Store st = r.store();
            String uid = r.uid(), way = r.param("payment_method", "2");
            List<Object[]> lines = lines(st, r.param("design_list", ""));
            if (st.user(uid) == null || uid.startsWith("-") || lines.isEmpty()) {
                return obj("status", "0", "msg", "订单无效", "order_id", "", "pay_price", "0.00", "payment_method", way);
            }
            BigDecimal all = BigDecimal.ZERO;
            StringBuilder list = new StringBuilder();
            for (Object[] l : lines) {
                all = all.add(((BigDecimal) l[3]).multiply(BigDecimal.valueOf((Integer) l[2])));
                list.append(list.length() == 0 ? "" : ",").append(((Map<?, ?>) l[0]).get("design_id")).append('@')
                        .append(((Map<?, ?>) l[1]).get("price_id")).append('@').append(l[2]);
            }
            // A coupon that can't be used on this total is left out; the order goes ahead without it.
            String code = r.param("coupon_code", "");
            if (!"1".equals(WalletRoutes.checkCoupon(st, uid, code, all).get("status"))) code = "";
            Map<String, Object> first = (Map<String, Object>) lines.get(0)[0];
            Map<String, Object> out = placeOrder(st, uid, str(first.get("name")), all, code, way, "商城购物",
                    obj("img_url_thumb", str(first.get("img_url_thumb")), "design_list", list.toString()));
            if ("0".equals(out.get("pay_price"))) {
                for (Object[] l : lines) ((Map<String, Object>) l[0]).merge("buy_num", l[2], (n, q) -> Store.num(n) + (Integer) q);
                Map<String, Object> deal = null; // one deal a day: the order counts once for it
                for (Object[] l : lines) if (deal == null) deal = TodayRoutes.todaysDeal(st, (Map<String, Object>) l[0]);
                if (deal != null) deal.put("join", String.valueOf(Store.num(deal.get("join")) + 1));
            }
            return out;
        });
    }

    /**
     * Makes an order of the user (the cart's, a customised piece's, a chest's design) for total
     * before the coupon (couponCode "" for none; one WalletRoutes.checkCoupon refuses refuses the
     * order), shipped to the user's address when there is one. paymentMethod "1" pays from the
     * balance (Store.credit under ledgerCategory), and when the balance is short nothing is made
     * and pay_price is the shortfall; "2" leaves an unpaid order (status "1") for online payment;
     * "1,2" is paid from the balance when it covers the order, else left unpaid with pay_price the
     * part the balance does not cover. The coupon is used once the order exists. fields are extra
     * order columns (design_list, price_id, img_url_thumb...). Returns {status "1", order_id (""
     * when none made), all_price, pay_price ("0" when paid), payment_method} or {status "0", error}.
     */
    public static Map<String, Object> placeOrder(Store st, String uid, String name, BigDecimal total,
            String couponCode, String paymentMethod, String ledgerCategory, Map<String, Object> fields) {
        Map<String, Object> u = st.user(uid);
        if (u == null) return obj("status", "0", "error", "请先登录");
        BigDecimal due = total;
        if (!couponCode.isEmpty()) {
            Map<String, Object> check = WalletRoutes.checkCoupon(st, uid, couponCode, total);
            if (!"1".equals(check.get("status"))) return check;
            due = total.subtract(Store.money(check.get("discount")));
        }
        BigDecimal fromBalance = paymentMethod.contains("1") ? Store.rmb(u).min(due) : BigDecimal.ZERO;
        BigDecimal left = due.subtract(fromBalance);
        Map<String, Object> out = obj("status", "1", "order_id", "", "all_price", total.toPlainString(),
                "pay_price", left.toPlainString(), "payment_method", paymentMethod);
        if (paymentMethod.equals("1") && left.signum() > 0) {
            out.put("msg", "余额不足");
            return out;
        }
        String orderId = st.nextId("orders", "order_id");
        boolean paid = left.signum() == 0;
        if (paid && fromBalance.signum() > 0) st.credit(uid, "rmb", fromBalance.negate(), ledgerCategory);
        if (!couponCode.isEmpty()) WalletRoutes.useCoupon(st, couponCode);
        Map<String, Object> a = st.find("addresses", "customer_id", uid);
        Map<String, Object> order = obj("order_id", orderId, "customer_id", uid, "name", name,
                "all_price", total.toPlainString(), "pay_price", left.toPlainString(), "payment_method", paymentMethod,
                "status", paid ? "2" : "1", "create_time", st.now(), "coupon_code", couponCode);
        if (a != null) order.putAll(obj("ship_name", str(a.get("ship_name")), "phone", str(a.get("phone")),
                "address", fullAddress(a)));
        order.putAll(fields);
        st.table("orders").add(order);
        out.putAll(obj("order_id", orderId, "pay_price", paid ? "0" : left.toPlainString()));
        return out;
    }

    /** A price row of store_prices as a design's style[] row: the design's price today (TodayRoutes.price) plus the row's extra. */
    static Map<String, Object> style(Store st, Map<String, Object> d, Map<String, Object> p) {
        return obj("stuff_id", str(p.get("stuff_id")), "stuff_name", str(p.get("stuff_name")), "color_id", str(p.get("color_id")),
                "color_name", str(p.get("color_name")), "price", TodayRoutes.price(st, d).add(Store.money(p.get("extra"))).toPlainString(),
                "price_id", str(p.get("price_id")));
    }

    /**
     * The lines of a "design_id@price_id@quantity,..." list that name a design and a price id of its
     * category, with a quantity of 1..1000: each {design, price row, quantity, piece price}.
     */
    static List<Object[]> lines(Store st, String list) {
        List<Object[]> out = new ArrayList<>();
        for (String line : list.split(",")) {
            String[] f = line.trim().split("@");
            if (f.length < 3) continue;
            Map<String, Object> d = st.design(f[0]), p = st.find("store_prices", "price_id", f[1]);
            int qty = Store.num(f[2]);
            if (d == null || p == null || !str(p.get("category_id")).equals(str(d.get("category_id"))) || qty < 1 || qty > 1000) continue;
            out.add(new Object[] {d, p, qty, new BigDecimal(str(style(st, d, p).get("price")))});
        }
        return out;
    }

    /** An addresses row as one line: province city dist address. */
    static String fullAddress(Map<String, Object> a) {
        return str(a.get("province")) + str(a.get("city")) + str(a.get("dist")) + str(a.get("address"));
    }

    /** A design as list rows show it. */
    static Map<String, Object> item(Store st, Map<String, Object> d) {
        Map<String, Object> top = st.find("design_categories", "category_id", d.get("category_id"));
        Map<String, Object> sub = st.find("design_categories", "category_id", d.get("sub_category_id"));
        return obj("design_id", str(d.get("design_id")), "name", str(d.get("name")),
                "category_id", str(d.get("category_id")), "category_name", top == null ? "" : str(top.get("name")),
                "sub_category_id", str(d.get("sub_category_id")), "sub_category_name", sub == null ? "" : str(sub.get("name")),
                "customer_id", str(d.get("customer_id")), "designer", str(d.get("designer")),
                "img_url_thumb", str(d.get("img_url_thumb")), "price", Store.yuan(d.get("price")),
                "good", Store.num(d.get("good")), "buy_num", Store.num(d.get("buy_num")),
                "create_time", str(d.get("create_time")));
    }
}
