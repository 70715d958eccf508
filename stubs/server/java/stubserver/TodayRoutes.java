// Stand-in backend server for tests and local runs: the Home tab's events (group-buy, PK, rankings,
// chests, lottery, share, thanks and referral figures, announcements). Seed: seed-today.json.
// Tables: deals, pk_days (days_ago, customer_id, gold), pk_claims, cultivations, prizes,
// lottery_draws, shares, news; it reads users, designs, ledger, addresses and adds to coupons
// (WalletRoutes.issueCoupon) and orders (StoreRoutes.placeOrder, unpaid for online payment).
package stubserver;

import static stubserver.Json.obj;
import static stubserver.Store.str;

import java.math.BigDecimal;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Function;

public class TodayRoutes {
    static final String[] STATES = {"已结束", "正在进行", "即将开始"};
    static final int[] PK_REWARDS = {100, 50, 20};
    static final int LOTTERY_TIMES = 3, SHARE_GOLD = 20, HARVEST_GOLD = 100;
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** Today's day of the week as the deals number it: 0 Sunday .. 6 Saturday. */
    static int week(Store st) {
        return st.today().getDayOfWeek().getValue() % 7;
    }

    /** The deal row of today whose design is d, or null. */
    static Map<String, Object> todaysDeal(Store st, Map<String, Object> d) {
        for (Map<String, Object> deal : st.table("deals")) {
            if (Store.num(deal.get("week")) == week(st) && str(deal.get("design_id")).equals(str(d.get("design_id")))) return deal;
        }
        return null;
    }

    /** The deal's price (special) of its design d: the shop price times the deal's discount. */
    static BigDecimal special(Map<String, Object> deal, Map<String, Object> d) {
        return Store.money(Store.money(d.get("price")).multiply(new BigDecimal(str(deal.get("discount")))));
    }

    /** A design's price before its material's extra: its deal's price on the day of its deal, else the shop price. */
    static BigDecimal price(Store st, Map<String, Object> d) {
        Map<String, Object> deal = todaysDeal(st, d);
        return deal == null ? Store.money(d.get("price")) : special(deal, d);
    }

    static void register(StubServer s) {
        // no params -> now (today's deal, with week "0".."6" from Sunday) and list (this week's
        // deals, Sunday first); all fields strings. time = seconds left of today's deal, else "0".
        s.route("store/game/juhuasuan", r -> {
            Store st = r.store();
            int w = week(st);
            long left = Duration.between(LocalDateTime.now(st.clock), st.today().plusDays(1).atStartOfDay()).getSeconds();
            List<Object> list = new ArrayList<>();
            Map<String, Object> now = null;
            List<Map<String, Object>> deals = new ArrayList<>(st.table("deals"));
            deals.sort(Comparator.comparingInt(d -> Store.num(d.get("week"))));
            for (Map<String, Object> d : deals) {
                Map<String, Object> ds = st.design(str(d.get("design_id")));
                Map<String, Object> item = StoreRoutes.item(st, ds);
                int day = Store.num(d.get("week"));
                BigDecimal price = Store.money(ds.get("price"));
                Map<String, Object> row = obj("design_id", item.get("design_id"), "category_name", item.get("category_name"),
                        "price", price.toPlainString(), "discount", str(d.get("discount")),
                        "special", special(d, ds).toPlainString(),
                        "join", str(d.get("join")), "state", STATES[Integer.signum(day - w) + 1],
                        "img_url_thumb", item.get("img_url_thumb"), "title", item.get("name"), "designer", item.get("designer"),
                        "time", String.valueOf(day == w ? left : 0));
                list.add(row);
                if (day == w) {
                    now = new LinkedHashMap<>(row);
                    now.put("week", String.valueOf(w));
                }
            }
            return obj("status", now == null ? "0" : "1", "now", now, "list", list);
        });

        // customer_id, date (yyyy-M-d) -> sign_total and list (that day's standings by G coins
        // earned) {no, nickname, gold, reward, state, customer_id}; state 1 claimable, -1 not in
        // the top 3, -2 not yet (today or later), -3 claimed.
        s.route("store/game/pkShow", r -> {
            Store st = r.store();
            LocalDate day = LocalDate.parse(r.param("date", ""), DateTimeFormatter.ofPattern("y-M-d"));
            List<Object> list = new ArrayList<>();
            List<Map<String, Object>> rows = pkStandings(st, day);
            for (Map<String, Object> row : rows) {
                Map<String, Object> u = st.user(str(row.get("customer_id")));
                list.add(obj("no", row.get("no"), "nickname", str(u.get("nickname")), "gold", str(row.get("gold")),
                        "reward", str(row.get("reward")), "state", pkState(st, day, row), "customer_id", str(row.get("customer_id"))));
            }
            return obj("status", "1", "sign_total", String.valueOf(rows.size()), "list", list);
        });

        // customer_id, date -> status 1 (reward credited once) with reward, or the pkShow state.
        s.route("store/game/pkReward", r -> {
            Store st = r.store();
            String uid = uid(r);
            LocalDate day = LocalDate.parse(r.param("date", ""), DateTimeFormatter.ofPattern("y-M-d"));
            Map<String, Object> mine = null;
            for (Map<String, Object> row : pkStandings(st, day)) if (str(row.get("customer_id")).equals(uid)) mine = row;
            int state = mine == null ? -1 : pkState(st, day, mine);
            if (state != 1) return obj("status", String.valueOf(state));
            st.credit(uid, "gold", (Integer) mine.get("reward"), "PK奖励");
            st.table("pk_claims").add(obj("customer_id", uid, "date", day.toString()));
            return obj("status", "1", "reward", str(mine.get("reward")));
        });

        // customer_id, category (1003 sign-in G coins, 0 all G coins earned) -> rank, list.
        s.route("account/rank/gold", r -> rank(r, "gold", u -> earned(r.store(), u, "gold",
                "1003".equals(r.param("category")) ? "每日签到" : null).intValue()));
        s.route("account/rank/refer1", r -> rank(r, "refer1", u -> friends(r.store(), u, 1)));
        s.route("account/rank/rmb", r -> rank(r, "rmb", u -> earned(r.store(), u, "rmb", null)));

        // customer_id -> status 1 (number), gold, coupon, design slots, address (1 has one).
        s.route("account/cultivate", r -> {
            Store st = r.store();
            String uid = uid(r);
            if (st.user(uid) == null) return obj("status", 0);
            Map<String, Object> out = obj("status", 1);
            for (String kind : new String[] {"gold", "coupon", "design"}) {
                Map<String, Object> c = slot(st, uid, kind);
                Map<String, Object> o = obj("cultivate_id", str(c.get("cultivate_id")),
                        "is_active", str(c.get("active_time")).isEmpty() ? 0 : 1, "countdown", countdown(st, c));
                if (kind.equals("design")) {
                    Map<String, Object> d = st.design(str(c.get("design_id")));
                    o.putAll(obj("design_id", str(d.get("design_id")), "price_id", str(c.get("price_id")),
                            "img_url_thumb", str(d.get("img_url_thumb")), "price", Store.yuan(d.get("price")),
                            "total", cultivatePrice(d).toPlainString()));
                }
                out.put(kind, o);
            }
            out.put("address", st.find("addresses", "customer_id", uid) == null ? 0 : 1);
            return out;
        });

        // customer_id, cultivate_id -> status 1 and countdown (seconds) when the slot starts; 0
        // when it is already forging or not the user's.
        s.route("account/cultivate/active", r -> {
            Store st = r.store();
            Map<String, Object> c = ownSlot(r);
            if (c == null || !str(c.get("active_time")).isEmpty()) return obj("status", "0", "msg", "正在锻造中");
            c.put("active_time", st.now());
            return obj("status", "1", "countdown", countdown(st, c));
        });

        // customer_id, cultivate_id -> status 1: a ripe gold slot pays G coins, a ripe coupon slot
        // gives a coupon; the slot can be forged again. 0 when not ripe.
        s.route("account/cultivate/get", r -> {
            Store st = r.store();
            Map<String, Object> c = ownSlot(r);
            if (c == null || str(c.get("active_time")).isEmpty() || countdown(st, c) > 0 || "design".equals(c.get("kind"))) {
                return obj("status", "0", "msg", "领取失败");
            }
            String uid = str(c.get("customer_id"));
            if ("gold".equals(c.get("kind"))) st.credit(uid, "gold", HARVEST_GOLD, "养成收割");
            else WalletRoutes.issueCoupon(st, uid, "5.00", 365);
            c.put("active_time", "");
            return obj("status", "1");
        });

        // customer_id -> status 1, times (left today), list of prizes {name}.
        s.route("lottery/lottery", r -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> p : r.store().table("prizes")) list.add(obj("name", str(p.get("name"))));
            return obj("status", "1", "times", String.valueOf(drawsLeft(r.store(), uid(r))), "list", list);
        });

        // customer_id -> status 1 with prize, gold (credited), times left; 0 when none is left.
        s.route("lottery/lottery/start", r -> {
            Store st = r.store();
            String uid = uid(r);
            if (st.user(uid) == null || drawsLeft(st, uid) <= 0) return obj("status", "0", "times", "0");
            int total = 0;
            for (Map<String, Object> p : st.table("prizes")) total += Store.num(p.get("weight"));
            int pick = ThreadLocalRandom.current().nextInt(Math.max(total, 1));
            Map<String, Object> prize = null;
            for (Map<String, Object> p : st.table("prizes")) {
                prize = p;
                if ((pick -= Store.num(p.get("weight"))) < 0) break;
            }
            int gold = Store.num(prize.get("gold"));
            if (gold > 0) st.credit(uid, "gold", gold, "免费抽奖");
            st.table("lottery_draws").add(obj("customer_id", uid, "date", st.today().toString(), "prize", str(prize.get("name"))));
            return obj("status", "1", "prize", str(prize.get("name")), "gold", String.valueOf(gold),
                    "times", String.valueOf(drawsLeft(st, uid)));
        });

        // customer_id -> status 1 and gold: the first share of the day earns G coins; 0 and msg after.
        s.route("open/share/callback", r -> {
            Store st = r.store();
            String uid = uid(r), today = st.today().toString();
            if (st.user(uid) == null || uid.startsWith("-")) return obj("status", "0", "msg", "请先登录");
            for (Map<String, Object> sh : st.table("shares")) {
                if (str(sh.get("customer_id")).equals(uid) && str(sh.get("date")).equals(today)) return obj("status", "0", "msg", "今天已经分享过了");
            }
            st.table("shares").add(obj("customer_id", uid, "date", today));
            st.credit(uid, "gold", SHARE_GOLD, "分享奖励");
            return obj("status", "1", "gold", String.valueOf(SHARE_GOLD));
        });

        // customer_id -> status 1 and mobile_number of the user's referrer ("" for none).
        s.route("account/customer/thanks", r -> {
            Map<String, Object> u = r.store().user(uid(r));
            if (u == null) return obj("status", "0");
            Map<String, Object> ref = r.store().user(str(u.get("referrer")));
            return obj("status", "1", "mobile_number", ref == null ? "" : str(ref.get("mobile_number")));
        });

        // customer_id, mobile_number -> 1 linked (5元 coupon to the user, 1.00 to the referrer and
        // 0.50 to the referrer's referrer), 0 already has one, 3 self, 4 no such user, 5 mutual,
        // 6 a circle of three.
        s.route("account/customer/thanks_save", r -> {
            Store st = r.store();
            Map<String, Object> u = st.user(uid(r)), to = st.userByMobile(r.param("mobile_number"));
            if (u == null) return obj("status", "0");
            String uid = str(u.get("customer_id"));
            if (to == null || str(to.get("customer_id")).startsWith("-")) return obj("status", "4");
            Map<String, Object> up = st.user(str(to.get("referrer")));
            String status = to == u ? "3" : uid.equals(str(to.get("referrer"))) ? "5"
                    : up != null && uid.equals(str(up.get("referrer"))) ? "6" : !str(u.get("referrer")).isEmpty() ? "0" : "1";
            if (!status.equals("1")) return obj("status", status);
            u.put("referrer", str(to.get("customer_id")));
            WalletRoutes.issueCoupon(st, uid, "5.00", 365);
            st.credit(str(to.get("customer_id")), "rmb", new BigDecimal("1.00"), "邀请好友");
            if (up != null) st.credit(str(up.get("customer_id")), "rmb", new BigDecimal("0.50"), "邀请好友");
            return obj("status", "1");
        });

        // customer_id -> refer1, refer2 (friends of friends), rate (number: the share of the other
        // users they make, %), rank (% of the other users with fewer friends).
        s.route("account/customer/thanks_count", r -> {
            Store st = r.store();
            String uid = uid(r);
            int refer1 = friends(st, uid, 1), refer2 = friends(st, uid, 2), others = 0, fewer = 0;
            for (Map<String, Object> o : st.table("users")) {
                String id = str(o.get("customer_id"));
                if (id.startsWith("-") || id.equals(uid)) continue;
                others++;
                if (friends(st, id, 1) < refer1) fewer++;
            }
            int n = Math.max(others, 1);
            return obj("status", "1", "refer1", String.valueOf(refer1), "refer2", String.valueOf(refer2),
                    "rate", (refer1 + refer2) * 100 / n, "rank", String.valueOf(fewer * 100 / n));
        });

        // notice_id (the newest one seen), customer_id, version -> status 1 with the newest
        // announcement's notice_id, title, content when it is newer; 0 when there is none.
        s.route("system/notice", r -> {
            Map<String, Object> top = null;
            for (Map<String, Object> n : r.store().table("news")) {
                if (top == null || Store.num(n.get("news_id")) > Store.num(top.get("news_id"))) top = n;
            }
            if (top == null || Store.num(top.get("news_id")) <= r.intParam("notice_id", 0)) return obj("status", "0");
            return obj("status", "1", "notice_id", str(top.get("news_id")), "title", str(top.get("title")), "content", str(top.get("content")));
        });

        // page, page_size -> list of announcements {title, content, create_time}, newest first.
        s.route("system/news/getList", r -> {
            List<Map<String, Object>> news = new ArrayList<>(r.store().table("news"));
            news.sort(Comparator.comparing((Map<String, Object> n) -> str(n.get("create_time"))).reversed());
            List<Object> list = r.page(news, n -> obj("news_id", str(n.get("news_id")), "title", str(n.get("title")),
                    "content", str(n.get("content")), "create_time", str(n.get("create_time"))));
            return obj("status", "1", "list", list);
        });
    }

    /**
     * The order for a chest's design slot, called by store/checkout/create when the request has
     * cultivate_id: a ripe slot sells at the cultivation price, an unripe one at the shop price.
     * Returns placeOrder's reply; status "0" for a slot that is not the user's design slot.
     */
    public static Map<String, Object> cultivateOrder(Request r) {
        Store st = r.store();
        Map<String, Object> c = ownSlot(r);
        if (c == null || !"design".equals(c.get("kind"))) return obj("status", "0", "msg", "订单生成失败");
        Map<String, Object> d = st.design(str(c.get("design_id")));
        boolean ripe = !str(c.get("active_time")).isEmpty() && countdown(st, c) == 0;
        return StoreRoutes.placeOrder(st, str(c.get("customer_id")), str(d.get("name")), ripe ? cultivatePrice(d) : Store.money(d.get("price")),
                "", r.param("payment_method", "2"), "养成商品", obj("img_url_thumb", str(d.get("img_url_thumb")),
                "design_list", r.param("design_list", ""), "cultivate_id", str(c.get("cultivate_id"))));
    }

    static String uid(Request r) { return str(r.uid()); }

    /** The standings of a day: the G coins each user earned then (ledger) plus the seeded pk_days. */
    static List<Map<String, Object>> pkStandings(Store st, LocalDate day) {
        Map<String, Integer> gold = new LinkedHashMap<>();
        for (Map<String, Object> p : st.table("pk_days")) {
            if (st.today().minusDays(Store.num(p.get("days_ago"))).equals(day)) gold.merge(str(p.get("customer_id")), Store.num(p.get("gold")), Integer::sum);
        }
        for (Map<String, Object> l : st.table("ledger")) {
            int g = Store.num(l.get("gold"));
            if ("gold".equals(l.get("type")) && g > 0 && str(l.get("create_time")).startsWith(day.toString())
                    && !"PK奖励".equals(l.get("category_name"))) gold.merge(str(l.get("customer_id")), g, Integer::sum);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        gold.forEach((id, g) -> { if (!id.startsWith("-")) rows.add(obj("customer_id", id, "gold", g)); });
        rows.sort(Comparator.comparingInt((Map<String, Object> m) -> -(Integer) m.get("gold")).thenComparing(m -> str(m.get("customer_id"))));
        for (int k = 0; k < rows.size(); k++) {
            rows.get(k).put("no", String.valueOf(k + 1));
            rows.get(k).put("reward", k < 3 ? PK_REWARDS[k] : 0);
        }
        return rows;
    }

    static int pkState(Store st, LocalDate day, Map<String, Object> row) {
        if (Store.num(row.get("no")) > 3) return -1;
        if (!day.isBefore(st.today())) return -2;
        for (Map<String, Object> c : st.table("pk_claims")) {
            if (str(c.get("customer_id")).equals(row.get("customer_id")) && str(c.get("date")).equals(day.toString())) return -3;
        }
        return 1;
    }

    /** A board of the registered users by a figure: rank (the user's place) and the top 30. */
    static Map<String, Object> rank(Request r, String field, Function<String, Number> figure) {
        Store st = r.store();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> u : st.table("users")) {
            String id = str(u.get("customer_id"));
            if (!id.startsWith("-")) rows.add(obj("id", id, "nickname", str(u.get("nickname")), "v", new BigDecimal(figure.apply(id).toString())));
        }
        rows.sort(Comparator.comparing((Map<String, Object> m) -> (BigDecimal) m.get("v")).reversed().thenComparing(m -> str(m.get("id"))));
        String uid = uid(r), rank = String.valueOf(rows.size() + 1);
        List<Object> list = new ArrayList<>();
        for (int k = 0; k < rows.size(); k++) {
            Map<String, Object> m = rows.get(k);
            if (m.get("id").equals(uid)) rank = String.valueOf(k + 1);
            if (k < 30) list.add(obj("no", String.valueOf(k + 1), "nickname", m.get("nickname"), field, ((BigDecimal) m.get("v")).toPlainString()));
        }
        return obj("status", "1", "rank", rank, "list", list);
    }

    /** What the user earned of a kind: the positive ledger rows (of one category, when named). */
    static BigDecimal earned(Store st, String uid, String kind, String category) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Map<String, Object> l : st.ledger(uid, kind)) {
            BigDecimal v = new BigDecimal(str(l.get(kind)).isEmpty() ? "0" : str(l.get(kind)));
            if (v.signum() > 0 && (category == null || category.equals(l.get("category_name")))) sum = sum.add(v);
        }
        return sum;
    }

    /** The user's friends of one level: 1 those who thanked the user, 2 those who thanked them. */
    static int friends(Store st, String uid, int level) {
        int n = 0;
        for (Map<String, Object> u : st.table("users")) {
            Map<String, Object> ref = st.user(str(u.get("referrer")));
            if (level == 1 ? uid.equals(str(u.get("referrer"))) : ref != null && uid.equals(str(ref.get("referrer")))) n++;
        }
        return n;
    }

    /** The user's slot of a kind (gold, coupon, design), made on first use. */
    static Map<String, Object> slot(Store st, String uid, String kind) {
        for (Map<String, Object> c : st.table("cultivations")) {
            if (str(c.get("customer_id")).equals(uid) && kind.equals(c.get("kind"))) return c;
        }
        Map<String, Object> c = obj("cultivate_id", st.nextId("cultivations", "cultivate_id"), "customer_id", uid, "kind", kind,
                "active_time", "", "design_id", "1", "price_id", "1");
        st.table("cultivations").add(c);
        return c;
    }

    static Map<String, Object> ownSlot(Request r) {
        Map<String, Object> c = r.store().find("cultivations", "cultivate_id", r.param("cultivate_id"));
        return c != null && str(c.get("customer_id")).equals(uid(r)) ? c : null;
    }

    /** Seconds until a forging slot is ripe (gold and design 72 h, coupon 168 h); 0 when ripe or idle. */
    static int countdown(Store st, Map<String, Object> c) {
        String t = str(c.get("active_time"));
        if (t.isEmpty()) return 0;
        long hours = "coupon".equals(c.get("kind")) ? 168 : 72;
        long gone = Duration.between(LocalDateTime.parse(t, TIME), LocalDateTime.now(st.clock)).getSeconds();
        return (int) Math.max(0, hours * 3600 - gone);
    }

    static BigDecimal cultivatePrice(Map<String, Object> d) {
        return Store.money(Store.money(d.get("price")).multiply(new BigDecimal("0.5")));
    }

    static int drawsLeft(Store st, String uid) {
        int used = 0;
        for (Map<String, Object> d : st.table("lottery_draws")) {
            if (str(d.get("customer_id")).equals(uid) && str(d.get("date")).equals(st.today().toString())) used++;
        }
        return Math.max(0, LOTTERY_TIMES - used);
    }
}
