// Stand-in backend server for tests and local runs: shop routes (the design list of the Home and
// Shop tabs).
package stubserver;

import static stubserver.Json.obj;
import static stubserver.Store.str;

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
            int page = Math.max(1, r.intParam("page", 1));
            int size = Math.max(1, r.intParam("page_size", 10));
            String sort = r.param("sort", "create_time");
            Comparator<Map<String, Object>> cmp = sort.equals("good") || sort.equals("buy_num")
                    ? Comparator.comparingInt(d -> Store.num(d.get(sort)))
                    : Comparator.comparing(d -> str(d.get("create_time")));
            cmp = cmp.thenComparingInt(d -> Store.num(d.get("design_id")));
            if (!"ASC".equalsIgnoreCase(r.param("order", "DESC"))) cmp = cmp.reversed();
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> d : st.table("designs")) {
                if (cid.equals("0") || str(d.get("category_id")).equals(cid) || str(d.get("sub_category_id")).equals(cid)) found.add(d);
            }
            found.sort(cmp);
            List<Object> list = new ArrayList<>();
            for (int k = (page - 1) * size; k < found.size() && k < page * size; k++) list.add(item(st, found.get(k)));
            Map<String, Object> c = st.find("design_categories", "category_id", cid);
            String parent = c == null || str(c.get("parent_id")).equals("0") ? cid : str(c.get("parent_id"));
            List<Object> sub = new ArrayList<>();
            for (Map<String, Object> sc : st.table("design_categories")) {
                if (!parent.equals("0") && str(sc.get("parent_id")).equals(parent)) {
                    sub.add(obj("category_id", str(sc.get("category_id")), "name", str(sc.get("name"))));
                }
            }
            return obj("status", "1", "total", found.size(), "page", page, "list", list, "sub", sub);
        });
    }

    /** A design as list rows show it. */
    static Map<String, Object> item(Store st, Map<String, Object> d) {
        Map<String, Object> top = st.find("design_categories", "category_id", d.get("category_id"));
        Map<String, Object> sub = st.find("design_categories", "category_id", d.get("sub_category_id"));
        return obj("design_id", str(d.get("design_id")), "name", str(d.get("name")),
                "category_id", str(d.get("category_id")), "category_name", top == null ? "" : str(top.get("name")),
                "sub_category_id", str(d.get("sub_category_id")), "sub_category_name", sub == null ? "" : str(sub.get("name")),
                "customer_id", str(d.get("customer_id")), "designer", str(d.get("designer")),
                "img_url_thumb", str(d.get("img_url_thumb")), "price", Store.money(d.get("price")).toPlainString(),
                "good", Store.num(d.get("good")), "buy_num", Store.num(d.get("buy_num")),
                "create_time", str(d.get("create_time")));
    }
}
