// Stand-in backend server for tests and local runs: system routes (banner ads).
package stubserver;

import static stubserver.Json.obj;
import static stubserver.Store.str;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SystemRoutes {
    static void register(StubServer s) {
        // limit, type (1 shop, 2 customise) -> list of {img_id, img_url, title}.
        s.route("system/img", r -> {
            int limit = r.intParam("limit", 3);
            String type = r.param("type", "1");
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> b : r.store().table("banners")) {
                if (list.size() >= limit) break;
                if (str(b.get("type")).equals(type)) {
                    list.add(obj("img_id", str(b.get("img_id")), "img_url", str(b.get("img_url")), "title", str(b.get("title"))));
                }
            }
            return obj("status", "1", "list", list);
        });

        // img_id -> title, content, img_url (all strings).
        s.route("system/img/get", r -> {
            Map<String, Object> b = r.store().find("banners", "img_id", r.param("img_id"));
            if (b == null) return obj("status", "0", "msg", "广告不存在");
            return obj("status", "1", "img_id", str(b.get("img_id")), "title", str(b.get("title")),
                    "content", str(b.get("content")), "img_url", str(b.get("img_url")));
        });
    }
}
