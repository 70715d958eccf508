// Stand-in backend server for tests and local runs: account routes (login, the Me-tab user, daily
// sign-in, registration with an SMS code, forgotten password).
package stubserver;

import static stubserver.Json.obj;
import static stubserver.Store.str;

import java.util.Map;

public class AccountRoutes {
    /**
     * The texts printed with the codes. The SMS the phone gets carries the registration prompt that
     * the app's SMSBroadcastReceiver looks for (its SERVER_SMS, which names the product and is not
     * repeated here); the receiver takes the 6 characters after the first "是".
     */
    static final String REGISTER_SMS = "您正在注册账号，验证码是";
    static final String FORGET_SMS = "您正在找回账号密码，验证码是";
    static final String DEFAULT_AVATAR = "image/avatar/default.png";

    static void register(StubServer s) {
        // username, password -> status "1" + customer_id, check_flag ("1" = today's gift taken),
        // login_day (1..7 consecutive days); "0" on a wrong name or password. Always sets a
        // session cookie (the app treats a reply without Set-Cookie as a network failure).
        s.route("account/login", r -> {
            Store st = r.store();
            Map<String, Object> u = st.userByName(r.param("username"));
            boolean ok = u != null && str(u.get("password")).equals(r.param("password"));
            String uid = ok ? str(u.get("customer_id")) : null;
            r.header("Set-Cookie", "PHPSESSID=" + st.newSession(uid) + "; path=/");
            if (!ok) return obj("status", "0", "msg", "用户名或密码错误");
            int day = touchLogin(st, u);
            return obj("status", "1", "customer_id", uid, "check_flag", canSign(st, u) ? "0" : "1",
                    "login_day", String.valueOf(day), "nickname", u.get("nickname"));
        });

        // customer_id -> the user shown on the Me tab.
        s.route("account/customer", r -> {
            Map<String, Object> u = r.user();
            if (u == null) return obj("status", "0", "msg", "用户不存在");
            return obj("status", "1", "customer_id", str(u.get("customer_id")), "username", u.get("username"),
                    "nickname", u.get("nickname"), "gold", Store.gold(u), "rmb", Store.rmb(u).toPlainString(),
                    "avatar", str(u.getOrDefault("avatar", DEFAULT_AVATAR)), "mobile_number", str(u.get("mobile_number")),
                    "login_day", Store.num(u.get("login_day")));
        });

        // customer_id -> today's sign-in gift, login_day * 10 G coins, once a day. Guests (ids
        // below 0) get none.
        s.route("account/login/sign", r -> {
            Store st = r.store();
            Map<String, Object> u = r.user();
            if (u == null) return obj("status", "0", "msg", "用户不存在");
            int day = touchLogin(st, u);
            String uid = str(u.get("customer_id"));
            if (!canSign(st, u)) {
                String msg = uid.startsWith("-") ? "游客不能签到，请先登录" : "今天已经签到过了";
                return obj("status", "0", "gold", Store.gold(u), "login_day", day, "msg", msg);
            }
            int get = day * 10;
            st.credit(uid, "gold", get, "每日签到");
            u.put("last_sign_date", st.today().toString());
            return obj("status", "1", "gold_get", get, "gold", Store.gold(u), "login_day", day);
        });

        // mobile_number -> "1" code sent, "2" number already registered, "4" asked again within 60 s
        // ("3", a failed SMS gateway, does not arise here).
        s.route("account/register/verifyMobile", r -> {
            Store st = r.store();
            String m = r.param("mobile_number", "");
            if (st.userByMobile(m) != null) return obj("status", "2");
            long age = st.codeAge("register", m);
            if (age >= 0 && age < 60) return obj("status", "4");
            st.sendCode("register", m, REGISTER_SMS);
            return obj("status", "1");
        });

        // username, password, verify_code, mobile_number, source_id -> "1" created, "0" name taken,
        // "-1" wrong code.
        s.route("account/register/register", r -> {
            Store st = r.store();
            String name = r.param("username", ""), m = r.param("mobile_number", "");
            if (name.isEmpty() || st.userByName(name) != null) return obj("status", "0", "msg", "用户名已存在");
            if (!st.useCode("register", m, r.param("verify_code"))) return obj("status", "-1", "msg", "验证码错误");
            String uid = st.nextId("users", "customer_id");
            st.table("users").add(obj("customer_id", uid, "username", name, "password", r.param("password", ""),
                    "mobile_number", m, "nickname", name, "gold", 0, "rmb", "0.00", "avatar", DEFAULT_AVATAR,
                    "login_day", 0, "last_login_date", "", "last_sign_date", "", "referrer", "",
                    "source_id", r.param("source_id", ""), "create_time", st.now()));
            return obj("status", "1", "customer_id", uid);
        });

        // mobile_number -> "1" code sent to a registered number, "0" no such number.
        s.route("account/forget/getVerifyCode", r -> {
            Store st = r.store();
            String m = r.param("mobile_number", "");
            if (st.userByMobile(m) == null) return obj("status", "0", "msg", "该手机号未注册");
            st.sendCode("forget", m, FORGET_SMS);
            return obj("status", "1");
        });

        // mobile_number, verify_code, password -> "1" changed, "-1" wrong code, "0" unknown number.
        s.route("account/forget/resetPassword", r -> {
            Store st = r.store();
            String m = r.param("mobile_number", "");
            Map<String, Object> u = st.userByMobile(m);
            if (u == null) return obj("status", "0", "msg", "该手机号未注册");
            if (!st.useCode("forget", m, r.param("verify_code"))) return obj("status", "-1", "msg", "验证码错误");
            u.put("password", r.param("password", ""));
            return obj("status", "1");
        });
    }

    /** Counts today's login: the same day keeps login_day, the next day adds one (7 wraps to 1), a gap restarts at 1. */
    static int touchLogin(Store st, Map<String, Object> u) {
        String today = st.today().toString();
        String last = str(u.get("last_login_date"));
        int day = Store.num(u.get("login_day"));
        if (last.equals(today)) day = Math.max(day, 1);
        else if (last.equals(st.today().minusDays(1).toString())) day = day % 7 + 1;
        else day = 1;
        u.put("login_day", day);
        u.put("last_login_date", today);
        return day;
    }

    /** True when the user may take today's sign-in gift: not a guest, not taken today. */
    static boolean canSign(Store st, Map<String, Object> u) {
        return !str(u.get("customer_id")).startsWith("-") && !st.today().toString().equals(str(u.get("last_sign_date")));
    }
}
