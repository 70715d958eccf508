// Stand-in backend server for tests and local runs: designer routes (publish a design, my published
// designs by review status, the designs adopted with their sales and the designer's commission and
// level). Published designs are rows of the designs table with a publish "status": "0" under review,
// "1" approved (adopted, on sale; rows without a status are approved), "2" rejected. A design's sales
// are its buy_num, which the checkout (StoreRoutes) raises by the pieces of each paid order. Levels
// come from the designer_levels table.
package stubserver;

import static stubserver.Json.obj;
import static stubserver.Store.str;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DesignerRoutes {
    /** The shortest designer's note the app and the server accept. */
    static final int MIN_NOTE = 30;

    static void register(StubServer s) {
        // Multipart POST: customer_id, category_id (the template model), name, note, design_id ("0"
        // for a new one), img_file (the composed picture), img_source1 (the user's content photo) ->
        // status as a number: 1 stored for review, with design_id and the designer's level figures
        // designer_current, designer_next (names) and next_buy_num (sales still needed, a number);
        // 0 a field or picture missing or the note too short; 2 the design may not be changed (another
        // user's or approved; a new one named like one of the user's approved designs); -2 the
        // session is not that user's (logged out, timed out, or the guest). A pending or rejected
        // design of the same name is submitted again in place.
        s.route("product/publish/save", r -> {
            Store st = r.store();
            String uid = r.param("customer_id", "");
            Map<String, Object> u = st.user(uid);
            if (u == null || uid.startsWith("-") || !uid.equals(r.sessionUid())) return obj("status", -2);
            String model = r.param("category_id", ""), name = r.param("name", "").trim(), note = r.param("note", "").trim();
            if (model.isEmpty() || name.isEmpty() || note.length() < MIN_NOTE || r.file("img_file") == null
                    || r.file("img_source1") == null) return obj("status", 0);
            Map<String, Object> d = null;
            if (!r.param("design_id", "0").equals("0")) {
                d = st.design(r.param("design_id"));
            } else {
                for (Map<String, Object> own : designs(st, uid, null)) if (str(own.get("name")).equals(name)) d = own;
            }
            if (d != null && (!uid.equals(str(d.get("customer_id"))) || status(d).equals("1"))) return obj("status", 2);
            if (d == null) {
                d = obj("design_id", st.nextId("designs", "design_id"), "customer_id", uid, "price", "0.00", "good", 0, "buy_num", 0);
                st.table("designs").add(d);
            }
            // The kind (1 phone, 2 photo, 3 cup) is the parent of the model among the template models.
            Map<String, Object> c = st.find("custom_categories", "category_id", model);
            String kind = c == null || str(c.get("parent_id")).equals("0") ? model : str(c.get("parent_id"));
            String img = st.saveUpload(r.file("img_file"), "jpg");
            d.putAll(obj("name", name, "note", note, "category_id", kind, "sub_category_id", "", "model_category_id", model,
                    "designer", str(u.get("nickname")), "img_url_thumb", img, "img_url", img,
                    "img_source1", st.saveUpload(r.file("img_source1"), "jpg"), "status", "0", "create_time", st.now()));
            Map<String, Object> lv = level(st, uid);
            return obj("status", 1, "design_id", str(d.get("design_id")), "designer_current", str(((Map<?, ?>) lv.get("current")).get("name")),
                    "designer_next", str(((Map<?, ?>) lv.get("next")).get("name")), "next_buy_num", lv.get("left"));
        });

        // customer_id, status ("0" under review, "1" approved, "2" rejected), page, page_size ->
        // list (newest first) of {design_id, name, img_url_thumb, create_time, buy_num}.
        s.route("product/publish/myDesign", r -> {
            Store st = r.store();
            List<Map<String, Object>> found = designs(st, r.param("customer_id", ""), r.param("status", "0"));
            found.sort(Comparator.comparing((Map<String, Object> d) -> str(d.get("create_time"))).reversed());
            List<Object> list = r.page(found, d -> obj("design_id", str(d.get("design_id")), "name", str(d.get("name")),
                    "img_url_thumb", str(d.get("img_url_thumb")),
                    "create_time", str(d.get("create_time")), "buy_num", String.valueOf(Store.num(d.get("buy_num")))));
            return obj("status", "1", "list", list);
        });

        // customer_id -> the user's adopted designs in sum: all_buy_num (pieces sold), all_commission
        // (sales times price times the rate of the designer's level), rmb_take (commission paid into
        // the wallet: the user's "作品销售" cash ledger rows), rmb (the cash balance).
        s.route("product/publish/takeCount", r -> {
            Store st = r.store();
            String uid = r.param("customer_id", "");
            Map<String, Object> u = st.user(uid);
            if (u == null) return obj("status", "0", "msg", "用户不存在");
            Map<String, Object> lv = level(st, uid);
            BigDecimal rate = new BigDecimal(str(((Map<?, ?>) lv.get("current")).get("rate")));
            BigDecimal sales = BigDecimal.ZERO, taken = Store.money(0);
            for (Map<String, Object> d : designs(st, uid, "1")) sales = sales.add(Store.money(d.get("price")).multiply(BigDecimal.valueOf(Store.num(d.get("buy_num")))));
            for (Map<String, Object> l : st.ledger(uid, "rmb")) if (str(l.get("category_name")).equals("作品销售")) taken = taken.add(Store.money(l.get("rmb")));
            return obj("status", "1", "all_buy_num", String.valueOf(lv.get("sold")),
                    "all_commission", sales.multiply(rate).setScale(2, RoundingMode.HALF_UP).toPlainString(),
                    "rmb_take", taken.toPlainString(), "rmb", Store.rmb(u).toPlainString());
        });

        // customer_id, status (publish status, "1" adopted), page, page_size -> list (best selling
        // first) of {design_id, name, img_url_thumb, buy_num, price}.
        s.route("product/publish/takeList", r -> {
            Store st = r.store();
            List<Map<String, Object>> found = designs(st, r.param("customer_id", ""), r.param("status", "1"));
            found.sort(Comparator.comparingInt((Map<String, Object> d) -> Store.num(d.get("buy_num"))).reversed()
                    .thenComparingInt(d -> Store.num(d.get("design_id"))));
            List<Object> list = r.page(found, d -> obj("design_id", str(d.get("design_id")), "name", str(d.get("name")),
                    "img_url_thumb", str(d.get("img_url_thumb")),
                    "buy_num", String.valueOf(Store.num(d.get("buy_num"))), "price", Store.yuan(d.get("price"))));
            return obj("status", "1", "list", list);
        });

        // parent_id (0 all kinds, else 1 phone, 2 photo, 3 cup) -> list of the template models that
        // have approved designs: {category_id, custom_exist (designs on sale), custom_sales (pieces sold)}.
        s.route("product/publish/category", r -> {
            Store st = r.store();
            String parent = r.param("parent_id", "0");
            Map<String, int[]> byModel = new LinkedHashMap<>();
            for (Map<String, Object> d : st.table("designs")) {
                String model = str(d.get("model_category_id"));
                if (model.isEmpty() || !status(d).equals("1") || !(parent.equals("0") || str(d.get("category_id")).equals(parent))) continue;
                int[] n = byModel.computeIfAbsent(model, k -> new int[2]);
                n[0]++;
                n[1] += Store.num(d.get("buy_num"));
            }
            List<Object> list = new ArrayList<>();
            byModel.forEach((m, n) -> list.add(obj("category_id", m, "custom_exist", String.valueOf(n[0]), "custom_sales", String.valueOf(n[1]))));
            return obj("status", "1", "list", list);
        });
    }

    /** A design's publish status; seeded shop designs without one are approved. */
    static String status(Map<String, Object> d) {
        String s = str(d.get("status"));
        return s.isEmpty() ? "1" : s;
    }

    /** The user's designs, of one publish status (null: all). */
    static List<Map<String, Object>> designs(Store st, String uid, String status) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> d : st.table("designs")) {
            if (str(d.get("customer_id")).equals(uid) && (status == null || status(d).equals(status))) out.add(d);
        }
        return out;
    }

    /**
     * The designer's level by the pieces sold of all the user's designs: sold, current and next
     * (designer_levels rows {name, min_sales, rate}; next is current at the top) and left (sales
     * still needed for next, 0 at the top).
     */
    static Map<String, Object> level(Store st, String uid) {
        int sold = 0;
        for (Map<String, Object> d : designs(st, uid, null)) sold += Store.num(d.get("buy_num"));
        List<Map<String, Object>> levels = new ArrayList<>(st.table("designer_levels"));
        levels.sort(Comparator.comparingInt(l -> Store.num(l.get("min_sales"))));
        Map<String, Object> current = levels.get(0), next = null;
        for (Map<String, Object> l : levels) {
            if (sold >= Store.num(l.get("min_sales"))) current = l;
            else if (next == null) next = l;
        }
        return obj("sold", sold, "current", current, "next", next == null ? current : next,
                "left", next == null ? 0 : Store.num(next.get("min_sales")) - sold);
    }
}
