// Stand-in backend server for tests and local runs: all its state, in memory, loaded from the seed.
// Every top-level array of the seed files becomes a table: a list of rows, each a mutable map.
// Tables used so far: users, designs, design_categories, banners, ledger.
package stubserver;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private final SecureRandom random = new SecureRandom();
    private final Path seed;
    private final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();            // PHPSESSID -> uid ("" = none)
    private final Map<String, Object[]> codes = new HashMap<>();             // purpose:mobile -> {code, millis}
    private final Map<String, byte[]> uploads = new LinkedHashMap<>();       // "image/upload/N.jpg" -> bytes
    /** The clock for dates and code ages; tests may replace it (e.g. Clock.offset) to move days; reload restores it. */
    public volatile Clock clock = Clock.systemDefaultZone();

    public Store(Path seed) {
        this.seed = seed;
        reload();
    }

    /** Reloads the seed, forgets sessions, SMS codes and uploads, and goes back to the system clock. */
    public synchronized void reload() {
        clock = Clock.systemDefaultZone();
        tables.clear();
        sessions.clear();
        codes.clear();
        uploads.clear();
        // seed.json, then each seed-<part>.json beside it (one part per area of the app)
        List<Path> files = new ArrayList<>();
        files.add(seed);
        try (DirectoryStream<Path> parts = Files.newDirectoryStream(seed.toAbsolutePath().getParent(), "seed-*.json")) {
            for (Path p : parts) files.add(p);
            files.subList(1, files.size()).sort(null);
            for (Path f : files) {
                Object root = Json.parse(new String(Files.readAllBytes(f), StandardCharsets.UTF_8));
                for (Map.Entry<?, ?> e : ((Map<?, ?>) root).entrySet()) {
                    if (!(e.getValue() instanceof List)) continue;
                    List<Map<String, Object>> rows = tables.computeIfAbsent((String) e.getKey(), k -> new ArrayList<>());
                    for (Object o : (List<?>) e.getValue()) rows.add(new LinkedHashMap<>(asMap(o)));
                }
            }
        } catch (IOException ex) {
            throw new IllegalStateException("stub: cannot read seed " + seed.toAbsolutePath(), ex);
        }
    }

    /** Finds a path relative to the working directory, or else relative to one of its parents. */
    public static Path resolve(String rel) {
        Path p = Paths.get(rel);
        if (p.isAbsolute() || Files.exists(p)) return p;
        for (Path d = Paths.get("").toAbsolutePath(); d != null; d = d.getParent()) {
            if (Files.exists(d.resolve(rel))) return d.resolve(rel);
        }
        return p;
    }

    // ---- tables ----

    /** The rows of a table (created empty when the seed has none). Changes are kept. */
    public synchronized List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** The first row whose field equals the value (compared as strings), or null. */
    public synchronized Map<String, Object> find(String table, String field, Object value) {
        if (value == null) return null;
        for (Map<String, Object> row : table(table)) {
            if (String.valueOf(value).equals(str(row.get(field)))) return row;
        }
        return null;
    }

    /** One more than the largest numeric value of the field in the table, as a string. */
    public synchronized String nextId(String table, String field) {
        long max = 0;
        for (Map<String, Object> row : table(table)) {
            try { max = Math.max(max, Long.parseLong(str(row.get(field)))); } catch (NumberFormatException e) { }
        }
        return String.valueOf(max + 1);
    }

    public Map<String, Object> user(String uid) { return find("users", "customer_id", uid); }

    public Map<String, Object> userByName(String username) { return find("users", "username", username); }

    public Map<String, Object> userByMobile(String mobile) {
        return mobile == null || mobile.isEmpty() ? null : find("users", "mobile_number", mobile);
    }

    public Map<String, Object> design(String designId) { return find("designs", "design_id", designId); }

    // ---- money ----

    public static int gold(Map<String, Object> user) { return num(user.get("gold")); }

    public static BigDecimal rmb(Map<String, Object> user) { return money(user.get("rmb")); }

    /**
     * Adds amount (negative to take) to the user's "gold" (int) or "rmb" (string "12.50") and
     * appends a dated ledger row {ledger_id, customer_id, type, gold|rmb, category_name,
     * create_time}. Returns false and changes nothing for an unknown user or a balance that
     * would fall below zero.
     */
    public synchronized boolean credit(String uid, String kind, Number amount, String categoryName) {
        Map<String, Object> u = user(uid);
        if (u == null) return false;
        Map<String, Object> row = Json.obj("ledger_id", nextId("ledger", "ledger_id"), "customer_id", uid, "type", kind);
        if ("gold".equals(kind)) {
            int next = gold(u) + amount.intValue();
            if (next < 0) return false;
            u.put("gold", next);
            row.put("gold", amount.intValue());
        } else if ("rmb".equals(kind)) {
            BigDecimal a = money(amount);
            BigDecimal next = rmb(u).add(a);
            if (next.signum() < 0) return false;
            u.put("rmb", next.toPlainString());
            row.put("rmb", a.toPlainString());
        } else {
            throw new IllegalArgumentException("kind must be gold or rmb: " + kind);
        }
        row.put("category_name", categoryName);
        row.put("create_time", now());
        table("ledger").add(row);
        return true;
    }

    /** The user's ledger rows of one kind ("gold" or "rmb"), newest first. */
    public synchronized List<Map<String, Object>> ledger(String uid, String kind) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : table("ledger")) {
            if (str(row.get("customer_id")).equals(uid) && str(row.get("type")).equals(kind)) out.add(0, row);
        }
        out.sort((a, b) -> str(b.get("create_time")).compareTo(str(a.get("create_time"))));
        return out;
    }

    // ---- sessions ----

    /** Opens a session for the uid (null = not logged in) and returns its PHPSESSID value. */
    public synchronized String newSession(String uid) {
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < 26; k++) b.append("0123456789abcdefghijklmnopqrstuv".charAt(random.nextInt(32)));
        sessions.put(b.toString(), uid == null ? "" : uid);
        return b.toString();
    }

    /** The uid of the session named in a Cookie header ("PHPSESSID=..."), or null. */
    public synchronized String sessionUid(String cookieHeader) {
        if (cookieHeader == null) return null;
        for (String c : cookieHeader.split(";")) {
            String t = c.trim();
            if (t.startsWith("PHPSESSID=")) {
                String uid = sessions.get(t.substring(10));
                return uid == null || uid.isEmpty() ? null : uid;
            }
        }
        return null;
    }

    // ---- SMS codes ----

    /** Makes a 6-digit code for purpose+mobile, prints the SMS "text + code" and returns the code. */
    public synchronized String sendCode(String purpose, String mobile, String text) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(purpose + ":" + mobile, new Object[] {code, clock.millis()});
        System.out.println("stub: SMS to " + mobile + ": " + text + code);
        return code;
    }

    /** The code last sent for purpose+mobile and not yet used, or null (for tests). */
    public synchronized String code(String purpose, String mobile) {
        Object[] c = codes.get(purpose + ":" + mobile);
        return c == null ? null : (String) c[0];
    }

    /** Seconds since the last code for purpose+mobile was sent, or -1 if none. */
    public synchronized long codeAge(String purpose, String mobile) {
        Object[] c = codes.get(purpose + ":" + mobile);
        return c == null ? -1 : (clock.millis() - (Long) c[1]) / 1000;
    }

    /** True, and the code is used up, when it matches the one sent for purpose+mobile. */
    public synchronized boolean useCode(String purpose, String mobile, String code) {
        String sent = code(purpose, mobile);
        if (sent == null || !sent.equals(code)) return false;
        codes.remove(purpose + ":" + mobile);
        return true;
    }

    // ---- uploads ----

    /** Keeps an uploaded file and returns the relative path it is served under. */
    public synchronized String saveUpload(byte[] data, String ext) {
        String path = "image/upload/" + (uploads.size() + 1) + "." + (ext == null ? "jpg" : ext);
        uploads.put(path, data);
        return path;
    }

    public synchronized byte[] upload(String path) { return uploads.get(path); }

    // ---- dates and values ----

    public LocalDate today() { return LocalDate.now(clock); }

    /** The current time as "yyyy-MM-dd HH:mm:ss". */
    public String now() { return LocalDateTime.now(clock).format(TIME); }

    public static String str(Object o) { return o == null ? "" : o.toString(); }

    public static int num(Object o) {
        try { return new BigDecimal(str(o).trim()).intValue(); } catch (NumberFormatException e) { return 0; }
    }

    public static BigDecimal money(Object o) {
        BigDecimal v;
        try { v = new BigDecimal(str(o).trim()); } catch (NumberFormatException e) { v = BigDecimal.ZERO; }
        return v.setScale(2, RoundingMode.HALF_UP);
    }

    /** Money as the app reads it: "12.50". */
    public static String yuan(Object o) { return money(o).toPlainString(); }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object o) { return (Map<String, Object>) o; }
}
