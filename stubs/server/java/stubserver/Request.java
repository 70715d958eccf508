// Stand-in backend server for tests and local runs: one request as a route handler sees it.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class Request {
    private final HttpExchange ex;
    private final Store store;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final Map<String, String> fileNames = new LinkedHashMap<>();

    Request(HttpExchange ex, Store store) throws IOException {
        this.ex = ex;
        this.store = store;
        parseForm(ex.getRequestURI().getRawQuery());
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                parseMultipart(body, type);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8));
            }
        }
    }

    /** A query or form field, URL-decoded as UTF-8; null when absent. */
    public String param(String name) { return params.get(name); }

    public String param(String name, String def) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? def : v;
    }

    public int intParam(String name, int def) {
        try { return Integer.parseInt(param(name, "").trim()); } catch (NumberFormatException e) { return def; }
    }

    public Map<String, String> params() { return params; }

    /** The bytes of an uploaded multipart file field, or null. */
    public byte[] file(String name) { return files.get(name); }

    /** The client's file name of an uploaded multipart file field, or null. */
    public String fileName(String name) { return fileNames.get(name); }

    /** The Cookie request header, or null. */
    public String cookie() { return ex.getRequestHeaders().getFirst("Cookie"); }

    /** The customer id of the session named by the Cookie header, or null. */
    public String sessionUid() { return store.sessionUid(cookie()); }

    /** The user the request names: customer_id, else the session's; null when neither. */
    public String uid() { return param("customer_id", sessionUid()); }

    /** That user's row, or null. */
    public Map<String, Object> user() { return store.user(uid()); }

    /** The requested page (params page from 1, page_size default 10) of the rows, each as shown. */
    public <T> List<Object> page(List<T> rows, Function<? super T, Object> shown) {
        int size = Math.max(1, intParam("page_size", 10)), from = (Math.max(1, intParam("page", 1)) - 1) * size;
        List<Object> out = new ArrayList<>();
        for (int k = from; k < rows.size() && k < from + size; k++) out.add(shown.apply(rows.get(k)));
        return out;
    }

    public String method() { return ex.getRequestMethod(); }

    public String route() { return params.get("route"); }

    public Store store() { return store; }

    /** Adds a response header, e.g. header("Set-Cookie", "PHPSESSID=abc; path=/"). */
    public void header(String name, String value) { ex.getResponseHeaders().add(name, value); }

    private void parseForm(String raw) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s; // a stray '%' the client did not encode
        }
    }

    private void parseMultipart(byte[] body, String type) {
        int b = type.indexOf("boundary=");
        if (b < 0) return;
        String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataStart = headEnd + 4;
            int dataEnd = Math.max(dataStart, next - 2); // CRLF before the next delimiter
            String name = headerAttr(head, "name");
            String fname = headerAttr(head, "filename");
            if (name != null) {
                byte[] data = java.util.Arrays.copyOfRange(body, dataStart, dataEnd);
                if (fname != null) {
                    files.put(name, data);
                    fileNames.put(name, fname);
                } else {
                    params.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerAttr(String head, String attr) {
        for (String part : head.split("[;\r\n]")) {
            String p = part.trim();
            if (p.startsWith(attr + "=")) return p.substring(attr.length() + 1).replace("\"", "");
        }
        return null;
    }

    private static int indexOf(byte[] a, byte[] pat, int from) {
        outer:
        for (int k = Math.max(0, from); k <= a.length - pat.length; k++) {
            for (int j = 0; j < pat.length; j++) if (a[k + j] != pat[j]) continue outer;
            return k;
        }
        return -1;
    }
}
