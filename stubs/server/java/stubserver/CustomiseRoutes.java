// Stand-in backend server for tests and local runs: customise routes (the phone-case, photo-frame
// and cup templates, their categories, materials/colours and prices), coupons at checkout and the
// customised order. Tables: custom_categories, custom_prices, custom_templates (seed-customise.json),
// coupons (WalletRoutes: state "0" unused / "1" used), addresses, orders (StoreRoutes.placeOrder).
package stubserver;

import static stubserver.Json.obj;
import static stubserver.Store.str;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CustomiseRoutes {
    static void register(StubServer s) {
        // parent_id (1 phone, 2 photo frame, 3 cup) -> list of {category_id, name}.
        s.route("custom/index/category", r -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> c : r.store().table("custom_categories")) {
                if (str(c.get("parent_id")).equals(r.param("parent_id", ""))) {
                    list.add(obj("category_id", str(c.get("category_id")), "name", str(c.get("name"))));
                }
            }
            return obj("status", "1", "list", list);
        });

        // category_id ("0" all), parent_id -> list of templates, each with its price row's ids and price.
        s.route("custom/index/getImg", r -> {
            Store st = r.store();
            String cid = r.param("category_id", "0");
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> t : st.table("custom_templates")) {
                Map<String, Object> p = st.find("custom_prices", "price_id", t.get("price_id"));
                Map<String, Object> c = p == null ? null : st.find("custom_categories", "category_id", p.get("category_id"));
                if (c == null || !str(c.get("parent_id")).equals(r.param("parent_id", ""))) continue;
                if (!cid.equals("0") && !cid.equals(str(c.get("category_id")))) continue;
                list.add(obj("price_id", str(p.get("price_id")), "category_id", str(c.get("category_id")),
                        "stuff_id", str(p.get("stuff_id")), "color_id", str(p.get("color_id")),
                        "price", Store.yuan(p.get("price")), "img_url", str(t.get("img_url")),
                        "img_title", str(t.get("img_title")), "category_name", str(c.get("name"))));
            }
            return obj("status", "1", "list", list);
        });

        // customer_id, category_id -> rmb (the balance, a string) and style: the materials and
        // colours this model comes in, each with its price and price_id.
        s.route("custom/index/getStyle", r -> {
            Store st = r.store();
            Map<String, Object> u = r.user();
            List<Object> style = new ArrayList<>();
            for (Map<String, Object> p : st.table("custom_prices")) {
                if (!str(p.get("category_id")).equals(r.param("category_id", ""))) continue;
                style.add(obj("color_id", str(p.get("color_id")), "color_name", str(p.get("color_name")),
                        "price", Store.yuan(p.get("price")), "price_id", str(p.get("price_id")),
                        "stuff_id", str(p.get("stuff_id")), "stuff_name", str(p.get("stuff_name"))));
            }
            return obj("status", "1", "rmb", u == null ? "0.00" : Store.rmb(u).toPlainString(), "style", style);
        });

        // customer_id, order_price -> coupons: the user's coupons usable on an order of that total.
        s.route("store/cart/coupon", r -> {
            Store st = r.store();
            String uid = r.uid();
            BigDecimal total = Store.money(r.param("order_price"));
            List<Object> coupons = new ArrayList<>();
            for (Map<String, Object> c : st.table("coupons")) {
                if (str(c.get("customer_id")).equals(uid) && WalletRoutes.couponError(st, c, total) == null) {
                    coupons.add(obj("code", str(c.get("code")), "discount", Store.yuan(c.get("discount"))));
                }
            }
            return obj("status", "1", "coupons", coupons);
        });

        // code, total (the session's user) -> status "1" + discount, or "0" + error.
        s.route("system/coupon/check", r -> WalletRoutes.checkCoupon(r.store(), r.sessionUid(), r.param("code", ""),
                Store.money(r.param("total"))));

        // Multipart: customer_id, payment_method ("1" balance, "2" online, "1,2" both), price_id,
        // coupon_code, img_finish and img_source1..N (files) -> status "1" + order_id, pay_price
        // ("0" when paid), payment_method; "0" + error.
        s.route("custom/checkout/create", r -> {
            Store st = r.store();
            String uid = r.sessionUid();
            Map<String, Object> p = st.find("custom_prices", "price_id", r.param("price_id"));
            if (uid == null || !uid.equals(r.param("customer_id"))) return obj("status", "0", "error", "请先登录");
            if (p == null) return obj("status", "0", "error", "请先选择样式");
            if (r.file("img_finish") == null) return obj("status", "0", "error", "缺少定制图片");
            Map<String, Object> c = st.find("custom_categories", "category_id", p.get("category_id"));
            Map<String, Object> parent = c == null ? null : st.find("custom_categories", "category_id", c.get("parent_id"));
            List<Object> sources = new ArrayList<>();
            for (int k = 1; r.file("img_source" + k) != null; k++) sources.add(st.saveUpload(r.file("img_source" + k), "jpg"));
            Map<String, Object> fields = obj("price_id", str(p.get("price_id")), "img_source", sources,
                    "img_url_thumb", st.saveUpload(r.file("img_finish"), "jpg"));
            if (st.find("addresses", "customer_id", uid) == null) return obj("status", "0", "error", "请先填写收货地址");
            return StoreRoutes.placeOrder(st, uid,
                    (c == null ? "" : str(c.get("name")) + " ") + str(p.get("stuff_name")) + (parent == null ? "" : str(parent.get("name"))),
                    Store.money(p.get("price")), r.param("coupon_code", ""), r.param("payment_method", "2"), "定制订单", fields);
        });
    }
}
