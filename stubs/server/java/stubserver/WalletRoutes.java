// Stand-in backend server for tests and local runs: wallet routes (bill/*: the wallet summary, the
// G-coin and cash ledgers, coupons, exchanging G coins for cash, cash withdrawal) and the coupon
// helpers other areas call. Tables: ledger (Store.credit), coupons, exchanges, cashes, banks.
package stubserver;

import static stubserver.Json.obj;
import static stubserver.Store.str;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class WalletRoutes {
    /** G coins per exchange unit, and the cash (yuan) one unit gives. */
    static final int EXCHANGE_UNIT = 1000, EXCHANGE_RMB = 1;
    /** Invitees a user needs before a withdrawal code is sent. */
    static final int CASH_MIN_INVITEES = 5;
    static final String CASH_SMS = "您正在申请现金提现，验证码是";
    /** Coupons expiring within this many days count as "soon". */
    static final int SOON_DAYS = 7;

    static void register(StubServer s) {
        // customer_id -> username, reference_total (invitees), gold, rmb.
        s.route("bill/index", r -> {
            Store st = r.store();
            Map<String, Object> u = r.user();
            if (u == null) return obj("status", "0", "msg", "用户不存在");
            return obj("status", "1", "username", str(u.get("username")), "reference_total", invitees(st, u),
                    "gold", Store.gold(u), "rmb", Store.rmb(u).toPlainString());
        });

        // customer_id, page, page_size -> list {create_time, gold, category_name} (newest first),
        // sum (the G coins ever gained).
        s.route("bill/gold", r -> ledgerPage(r, "gold"));

        // The same for cash: list {create_time, rmb, category_name}, sum (cash ever gained).
        s.route("bill/rmb", r -> ledgerPage(r, "rmb"));

        // customer_id, page, page_size -> list {create_time, discount, state (text), code},
        // total, used_count, soon_expire (unused coupons that expire within SOON_DAYS days).
        s.route("bill/coupon", r -> {
            Store st = r.store();
            String uid = r.uid();
            List<Map<String, Object>> mine = rows(st, "coupons", uid);
            int used = 0, soon = 0;
            String limit = st.today().plusDays(SOON_DAYS).toString();
            for (Map<String, Object> c : mine) {
                if (isUsed(c)) used++;
                else if (!isExpired(st, c) && str(c.get("expiry")).compareTo(limit) <= 0) soon++;
            }
            List<Object> list = r.page(mine, c -> obj("create_time", str(c.get("create_time")),
                    "discount", Store.yuan(c.get("discount")),
                    "state", isUsed(c) ? "已使用" : isExpired(st, c) ? "已过期" : "未使用", "code", str(c.get("code"))));
            return obj("status", "1", "total", mine.size(), "used_count", used, "soon_expire", soon, "list", list);
        });

        // customer_id, page, page_size -> gold (balance), history_num (G coins exchanged so far),
        // list {create_time, gold ("-1000"), rmb (whole yuan)} newest first.
        s.route("bill/gold/exchange_init", r -> {
            Store st = r.store();
            Map<String, Object> u = r.user();
            if (u == null) return obj("status", "0", "msg", "用户不存在");
            List<Map<String, Object>> mine = rows(st, "exchanges", str(u.get("customer_id")));
            int exchanged = 0;
            for (Map<String, Object> e : mine) exchanged += Store.num(e.get("gold"));
            List<Object> list = r.page(mine, e -> obj("create_time", str(e.get("create_time")),
                    "gold", "-" + Store.num(e.get("gold")), "rmb", Store.num(e.get("rmb"))));
            return obj("status", "1", "gold", Store.gold(u), "history_num", exchanged, "list", list);
        });

        // customer_id, gold (a positive multiple of EXCHANGE_UNIT, at most the balance) -> "1" and
        // rmb (the cash gained); "0" otherwise.
        s.route("bill/gold/exchange", r -> {
            Store st = r.store();
            String uid = r.uid();
            int gold = r.intParam("gold", 0);
            if (st.user(uid) == null) return obj("status", "0", "msg", "用户不存在");
            if (gold <= 0 || gold % EXCHANGE_UNIT != 0) return obj("status", "0", "msg", "请输入" + EXCHANGE_UNIT + "的倍数");
            int rmb = gold / EXCHANGE_UNIT * EXCHANGE_RMB;
            if (!st.credit(uid, "gold", -gold, "G币兑换现金")) return obj("status", "0", "msg", "G币不足");
            st.credit(uid, "rmb", rmb, "G币兑换现金");
            st.table("exchanges").add(obj("exchange_id", st.nextId("exchanges", "exchange_id"), "customer_id", uid,
                    "gold", gold, "rmb", rmb, "create_time", st.now()));
            return obj("status", "1", "gold", gold, "rmb", String.valueOf(rmb));
        });

        // customer_id -> rmb (balance), history_count and history_rmb (withdrawals so far), the
        // bank card (bank_code, bank_name; "" without one), refer1 (invitees, an int string).
        s.route("bill/rmb/cash_init", r -> {
            Store st = r.store();
            Map<String, Object> u = r.user();
            if (u == null) return obj("status", "0", "msg", "用户不存在");
            String uid = str(u.get("customer_id"));
            List<Map<String, Object>> cashes = rows(st, "cashes", uid);
            BigDecimal total = BigDecimal.ZERO.setScale(2);
            for (Map<String, Object> c : cashes) total = total.add(Store.money(c.get("cash_rmb")));
            Map<String, Object> bank = st.find("banks", "customer_id", uid);
            return obj("status", "1", "rmb", Store.rmb(u).toPlainString(), "history_count", String.valueOf(cashes.size()),
                    "history_rmb", total.toPlainString(), "bank_code", bank == null ? "" : str(bank.get("bank_code")),
                    "bank_name", bank == null ? "" : str(bank.get("bank_name")), "refer1", String.valueOf(invitees(st, u)));
        });

        // customer_id -> "1" and an SMS code to the user's mobile once the user has
        // CASH_MIN_INVITEES invitees; "0" otherwise.
        s.route("bill/rmb/verify", r -> {
            Store st = r.store();
            Map<String, Object> u = r.user();
            if (u == null || str(u.get("mobile_number")).isEmpty()) return obj("status", "0", "msg", "用户不存在");
            if (invitees(st, u) < CASH_MIN_INVITEES) return obj("status", "0", "msg", "一级好友不足" + CASH_MIN_INVITEES + "个");
            st.sendCode("cash", str(u.get("mobile_number")), CASH_SMS);
            return obj("status", "1");
        });

        // customer_id, cash_rmb, verify_code -> "1" withdrawn (to the bank card), "3" balance too
        // low, "-1" wrong code, "0" no such user, no card or a bad amount.
        s.route("bill/rmb/cash", r -> {
            Store st = r.store();
            Map<String, Object> u = r.user();
            BigDecimal amount = Store.money(r.param("cash_rmb", "0"));
            if (u == null || amount.signum() <= 0) return obj("status", "0", "msg", "提现金额有误");
            String uid = str(u.get("customer_id"));
            Map<String, Object> bank = st.find("banks", "customer_id", uid);
            if (bank == null) return obj("status", "0", "msg", "请先绑定银行卡");
            if (Store.rmb(u).compareTo(amount) < 0) return obj("status", "3", "msg", "余额不足");
            if (!st.useCode("cash", str(u.get("mobile_number")), r.param("verify_code", "").trim())) {
                return obj("status", "-1", "msg", "验证码错误");
            }
            st.credit(uid, "rmb", amount.negate(), "现金提现");
            st.table("cashes").add(obj("cash_id", st.nextId("cashes", "cash_id"), "customer_id", uid,
                    "cash_rmb", amount.toPlainString(), "bank_code", str(bank.get("bank_code")),
                    "status", "处理中", "create_time", st.now()));
            return obj("status", "1", "rmb", Store.rmb(u).toPlainString());
        });

        // customer_id, page, page_size -> list {create_time, cash_rmb, status (text)} newest first.
        s.route("bill/rmb/cash_log", r -> {
            Store st = r.store();
            List<Object> list = r.page(rows(st, "cashes", r.uid()),
                    c -> obj("create_time", str(c.get("create_time")), "cash_rmb", str(c.get("cash_rmb")), "status", str(c.get("status"))));
            return obj("status", "1", "list", list);
        });
    }

    // ---- coupons, for other areas (checkout, chests, thanks); call them inside a route ----

    /** Gives the user a new unused coupon worth discount ("20.00") for days days; returns its code. */
    public static String issueCoupon(Store st, String uid, Object discount, int days) {
        String id = st.nextId("coupons", "coupon_id"), code = "GC" + (100000 + Integer.parseInt(id));
        st.table("coupons").add(obj("coupon_id", id, "code", code, "customer_id", uid,
                "discount", Store.yuan(discount), "state", "0", "create_time", st.now(),
                "expiry", st.today().plusDays(days).toString()));
        return code;
    }

    /** Why the coupon row can't be used on an order of this total, or null when it can. */
    static String couponError(Store st, Map<String, Object> c, BigDecimal total) {
        if (isUsed(c)) return "该订制券已经使用过了";
        if (isExpired(st, c)) return "该订制券已过期";
        if (total.compareTo(Store.money(c.get("discount"))) <= 0) return "订单金额需大于订制券金额";
        return null;
    }

    /**
     * Prices a coupon of the user against an order total: {status "1", discount "20.00"} when it
     * may be used, else {status "0", error}. Changes nothing.
     */
    public static Map<String, Object> checkCoupon(Store st, String uid, String code, BigDecimal total) {
        Map<String, Object> c = st.find("coupons", "code", code);
        if (c == null || uid == null || !str(c.get("customer_id")).equals(uid)) return obj("status", "0", "error", "订制券不存在");
        String error = couponError(st, c, total);
        return error != null ? obj("status", "0", "error", error) : obj("status", "1", "discount", Store.yuan(c.get("discount")));
    }

    /** Marks a coupon checkCoupon passed as used. */
    static void useCoupon(Store st, String code) {
        st.find("coupons", "code", code).putAll(obj("state", "1", "use_time", st.now()));
    }

    static boolean isUsed(Map<String, Object> c) { return "1".equals(str(c.get("state"))); }

    /** Expired after its expiry day ("yyyy-MM-dd"). */
    static boolean isExpired(Store st, Map<String, Object> c) {
        return str(c.get("expiry")).compareTo(st.today().toString()) < 0;
    }

    // ---- shared parts ----

    /** Users whose referrer is this user. */
    static int invitees(Store st, Map<String, Object> u) {
        String uid = str(u.get("customer_id"));
        int n = 0;
        for (Map<String, Object> o : st.table("users")) if (uid.equals(str(o.get("referrer")))) n++;
        return n;
    }

    /** The user's rows of a table, newest (create_time) first. */
    static List<Map<String, Object>> rows(Store st, String table, String uid) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : st.table(table)) if (uid != null && uid.equals(str(row.get("customer_id")))) out.add(0, row);
        out.sort((a, b) -> str(b.get("create_time")).compareTo(str(a.get("create_time"))));
        return out;
    }

    private static Map<String, Object> ledgerPage(Request r, String kind) {
        Store st = r.store();
        List<Map<String, Object>> rows = st.ledger(r.uid(), kind);
        Function<Object, String> shown = v -> "gold".equals(kind) ? String.valueOf(Store.num(v)) : Store.yuan(v);
        BigDecimal sum = BigDecimal.ZERO;
        for (Map<String, Object> row : rows) sum = sum.add(Store.money(row.get(kind)).max(BigDecimal.ZERO));
        List<Object> list = r.page(rows, row -> obj("create_time", str(row.get("create_time")),
                kind, shown.apply(row.get(kind)), "category_name", str(row.get("category_name"))));
        return obj("status", "1", "sum", shown.apply(sum), "list", list);
    }
}
