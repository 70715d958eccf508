// Stand-in backend server for tests and local runs: the Me tab's routes (avatar, profile, address,
// bank card, districts, orders, feedback). Tables: profiles, addresses, banks, districts, orders,
// feedback. Each profile item filled for the first time earns 5 G coins once (the app's help text:
// "每完善一项信息可获得5个G币（修改资料不重复累计）"); a complete address and a complete bank card
// count as one item each ("addresses", "banks"). The items already rewarded are kept in the profile row ("rewarded").
package stubserver;

import static stubserver.Json.obj;
import static stubserver.Store.str;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MeRoutes {
    static final int ITEM_GOLD = 5;
    static final List<String> INFO = Arrays.asList("nickname", "sex", "birthdate", "love_status", "industry", "interest",
            "mobile_number", "qq", "weixin", "weibo", "school", "major", "class");

    static void register(StubServer s) {
        // multipart customer_id, img_file (session cookie) -> the user's new avatar, served back under "avatar".
        s.route("account/customer/avatar_save", r -> {
            Store st = r.store();
            String uid = r.sessionUid();
            byte[] img = r.file("img_file");
            if (uid == null || !uid.equals(r.param("customer_id", uid))) return obj("status", "0", "msg", "请先登录");
            if (img == null || img.length == 0) return obj("status", "0", "msg", "没有图片");
            String path = st.saveUpload(img, "jpg");
            st.user(uid).put("avatar", path);
            return obj("status", "1", "avatar", path);
        });

        // customer_id -> the profile fields (strings); an unset birthday is today (age 0), as the screen shows before loading.
        s.route("account/customer/info", r -> {
            Store st = r.store();
            Map<String, Object> u = st.user(r.uid()), p = profile(st, r.uid());
            if (u == null) return obj("status", "0", "msg", "用户不存在");
            Map<String, Object> out = obj("status", "1");
            for (String k : INFO) out.put(k, str(p.get(k)));
            out.put("nickname", str(u.get("nickname")));
            if (str(p.get("mobile_number")).isEmpty()) out.put("mobile_number", str(u.get("mobile_number")));
            if (str(p.get("sex")).isEmpty()) out.put("sex", "1");
            if (str(p.get("love_status")).isEmpty()) out.put("love_status", "1");
            if (str(p.get("birthdate")).isEmpty()) out.put("birthdate", st.today().toString());
            return out;
        });

        // the INFO fields -> "1" saved with gold_get (5 a newly filled item) and gold; "0" a nickname another user has.
        s.route("account/customer/info_save", r -> {
            Store st = r.store();
            String uid = r.uid();
            Map<String, Object> u = st.user(uid);
            if (u == null) return obj("status", "0", "msg", "用户不存在");
            String nick = r.param("nickname", "").trim();
            Map<String, Object> other = nick.isEmpty() ? null : st.find("users", "nickname", nick);
            if (other != null && other != u) return obj("status", "0", "msg", "昵称已被使用");
            Map<String, Object> p = profile(st, uid);
            List<String> items = new ArrayList<>();
            for (String k : INFO) {
                String v = r.param(k, "").trim();
                if (k.equals("nickname") && v.isEmpty()) continue; // a blank nickname keeps the old one
                p.put(k, v);
                if (!v.isEmpty()) items.add(k);
            }
            if (!nick.isEmpty()) u.put("nickname", nick);
            return reward(st, uid, p, items);
        });

        // parent_id (0 = provinces) -> list of {district_id (number), name}.
        s.route("account/district", r -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> d : r.store().table("districts")) {
                if (str(d.get("parent_id")).equals(r.param("parent_id", "0"))) {
                    list.add(obj("district_id", Store.num(d.get("district_id")), "name", str(d.get("name"))));
                }
            }
            return obj("status", "1", "list", list);
        });

        // customer_id -> ship_name, province, city, dist (names), address, postcode, phone; all "" when none.
        s.route("account/customer/address", r -> shown(r, "addresses", "ship_name", "province", "city", "dist", "address", "postcode", "phone"));

        // ship_name, province_id, city_id, dist_id, address, postcode, phone -> "1" with gold_get and
        // gold; "0" when a region is not under the one above it. A region id -1 (picker not opened)
        // keeps the saved one, -2 (level not chosen) clears it.
        s.route("account/customer/address_save", r -> save(r, "addresses", new String[] {"province", "city", "dist"},
                new String[] {"ship_name", "address", "postcode", "phone"}, "ship_name", "province", "city", "address", "phone"));

        // customer_id -> real_name, bank_name, bank_code, branch_name, province, city (names); "" when none.
        s.route("account/customer/bank", r -> shown(r, "banks", "real_name", "bank_name", "bank_code", "branch_name", "province", "city"));

        // real_name, bank_name, bank_code (16-19 digits), province_id, city_id, branch_name -> "1"
        // with gold_get and gold; "0" on a card number or region the bank would not take.
        s.route("account/customer/bank_save", r -> {
            if (!r.param("bank_code", "").matches("\\d{16,19}")) return obj("status", "0", "msg", "卡号错误");
            String[] fields = {"real_name", "bank_name", "bank_code", "branch_name"};
            return save(r, "banks", new String[] {"province", "city"}, fields, "real_name", "bank_name", "bank_code", "branch_name", "province", "city");
        });

        // customer_id -> total: what the paid orders of the last three months came to.
        s.route("account/customer/getTotalByThreeMonth", r -> {
            Store st = r.store();
            String from = st.today().minusMonths(3).toString();
            BigDecimal total = BigDecimal.ZERO.setScale(2);
            for (Map<String, Object> o : orders(st, r.uid(), "2")) {
                if (str(o.get("create_time")).compareTo(from) >= 0) total = total.add(Store.money(o.get("all_price")));
            }
            return obj("status", "1", "total", total.toPlainString());
        });

        // customer_id, status ("1" unpaid, "2" paid), page, page_size -> list of {order_id,
        // create_time, name, all_price, img_url_thumb, status (as shown)}, newest first.
        s.route("account/customer/getOrderList", r -> {
            List<Map<String, Object>> found = orders(r.store(), r.uid(), r.param("status", "2"));
            List<Object> list = r.page(found, o -> obj("order_id", str(o.get("order_id")), "create_time", str(o.get("create_time")),
                    "name", str(o.get("name")), "all_price", Store.yuan(o.get("all_price")),
                    "img_url_thumb", str(o.get("img_url_thumb")), "status", str(o.get("status")).equals("2") ? "已付款" : "未付款"));
            return obj("status", "1", "total", found.size(), "page", Math.max(1, r.intParam("page", 1)), "list", list);
        });

        // customer_id, order_id -> "1" the unpaid order is gone; "0" not the user's unpaid order.
        s.route("account/order/delete", r -> {
            for (Iterator<Map<String, Object>> it = r.store().table("orders").iterator(); it.hasNext();) {
                Map<String, Object> o = it.next();
                if (str(o.get("order_id")).equals(r.param("order_id")) && str(o.get("customer_id")).equals(r.uid())
                        && str(o.get("status")).equals("1")) {
                    it.remove();
                    return obj("status", "1");
                }
            }
            return obj("status", "0", "msg", "订单不能删除");
        });

        // customer_id, qq, content -> "1" kept; "0" without content.
        s.route("system/message/feedback", r -> {
            Store st = r.store();
            String content = r.param("content", "").trim();
            if (content.isEmpty()) return obj("status", "0", "msg", "反馈内容不能为空");
            st.table("feedback").add(obj("feedback_id", st.nextId("feedback", "feedback_id"), "customer_id", r.uid(),
                    "qq", r.param("qq", ""), "content", content, "create_time", st.now()));
            return obj("status", "1");
        });
    }


    /** The user's row of a table, added empty when there is none. */
    static Map<String, Object> row(Store st, String table, String uid) {
        Map<String, Object> row = st.find(table, "customer_id", uid);
        if (row == null) st.table(table).add(row = obj("customer_id", uid));
        return row;
    }

    static Map<String, Object> profile(Store st, String uid) { return row(st, "profiles", uid); }

    /** The user's row of the table as a screen reads it: these keys as strings, all "" when there is none. */
    static Map<String, Object> shown(Request r, String table, String... keys) {
        Map<String, Object> row = r.store().find(table, "customer_id", r.uid());
        Map<String, Object> out = obj("status", "1");
        for (String k : keys) out.put(k, row == null ? "" : str(row.get(k)));
        return out;
    }

    /**
     * Saves the region levels (see regions) and the fields into the user's row of the table. A row
     * with all the required keys filled is one profile item (the table's name) for the reward.
     */
    static Map<String, Object> save(Request r, String table, String[] levels, String[] fields, String... required) {
        Store st = r.store();
        String uid = r.uid();
        if (st.user(uid) == null) return obj("status", "0", "msg", "用户不存在");
        Map<String, Object> row = row(st, table, uid), next = obj();
        if (!regions(st, r, next, levels)) return obj("status", "0", "msg", "地区错误");
        row.putAll(next);
        for (String k : fields) row.put(k, r.param(k, "").trim());
        for (String k : required) if (str(row.get(k)).isEmpty()) return reward(st, uid, profile(st, uid), List.of());
        return reward(st, uid, profile(st, uid), List.of(table));
    }

    /**
     * Reads the region ids levels[i]+"_id" of the request into next (ids and names). Ids -1 (the
     * picker was not opened) change nothing; -2 or 0 clears a level. False when a chosen region is
     * not a child of the level above.
     */
    static boolean regions(Store st, Request r, Map<String, Object> next, String... levels) {
        String parent = "0";
        for (String level : levels) {
            int id = r.intParam(level + "_id", -1);
            if (id == -1) return true;
            Map<String, Object> d = id > 0 ? st.find("districts", "district_id", id) : null;
            if (id > 0 && (d == null || !str(d.get("parent_id")).equals(parent))) return false;
            next.put(level + "_id", d == null ? "" : String.valueOf(id));
            next.put(level, d == null ? "" : str(d.get("name")));
            parent = d == null ? "none" : String.valueOf(id);
        }
        return true;
    }

    /** Credits 5 G coins for each item not rewarded before; the reply of a successful save. */
    static Map<String, Object> reward(Store st, String uid, Map<String, Object> profile, List<String> items) {
        List<String> done = new ArrayList<>(Arrays.asList(str(profile.get("rewarded")).split(",")));
        int get = 0;
        for (String k : items) {
            if (!done.contains(k)) {
                done.add(k);
                get += ITEM_GOLD;
            }
        }
        if (get > 0) {
            st.credit(uid, "gold", get, "完善资料");
            profile.put("rewarded", String.join(",", done).replaceFirst("^,", ""));
        }
        return obj("status", "1", "gold_get", String.valueOf(get), "gold", String.valueOf(Store.gold(st.user(uid))));
    }

    /** The user's orders of a status, newest first. */
    static List<Map<String, Object>> orders(Store st, String uid, String status) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> o : st.table("orders")) {
            if (str(o.get("customer_id")).equals(uid) && str(o.get("status")).equals(status)) out.add(o);
        }
        out.sort((a, b) -> str(b.get("create_time")).compareTo(str(a.get("create_time"))));
        return out;
    }
}
