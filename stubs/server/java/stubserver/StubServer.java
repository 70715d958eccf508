// Stand-in backend server for tests and local runs. It replaces the app's PHP backend: GET/POST
// /index.php?route=R is answered by the handler registered under R (as JSON); any other GET path
// is a static file from stubs/server/files (system property stub.files) or an upload kept in memory.
// State lives in a Store loaded from stubs/server/seed.json (system property stub.seed).
// Run: javac -d /tmp/stubsrv stubs/server/java/stubserver/*.java && java -cp /tmp/stubsrv stubserver.StubServer 8080
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {
    private final Map<String, Route> routes = new HashMap<>();
    private final Store store;
    private final Path files;
    private HttpServer http;
    private ExecutorService pool;

    public StubServer() {
        store = new Store(Store.resolve(System.getProperty("stub.seed", "stubs/server/seed.json")));
        files = Store.resolve(System.getProperty("stub.files", "stubs/server/files")).toAbsolutePath().normalize();
        AccountRoutes.register(this);
        SystemRoutes.register(this);
        StoreRoutes.register(this);
        DesignerRoutes.register(this);
        WalletRoutes.register(this);
        MeRoutes.register(this);
        CustomiseRoutes.register(this);
        TodayRoutes.register(this);
    }

    /** Starts a server on 127.0.0.1 at the port (0 = any free port). */
    public static StubServer start(int port) {
        StubServer s = new StubServer();
        try {
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        s.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::serve);
        s.http.start();
        return s;
    }

    /** E.g. "http://127.0.0.1:8080/", with the trailing slash. */
    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public Store store() { return store; }

    /** Reloads the seed and clears sessions, SMS codes and uploads; the store is back on the system clock. */
    public synchronized void reset() {
        store.reload();
    }

    /** Registers the handler for index.php?route=route. */
    public void route(String route, Route handler) { routes.put(route, handler); }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/index.php")) {
                Request r = new Request(ex, store);
                Route h = r.route() == null ? null : routes.get(r.route());
                if (h == null) {
                    System.err.println("stub: unknown route " + r.route());
                    send(ex, 404, "text/plain; charset=utf-8", ("unknown route " + r.route()).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                Object out;
                synchronized (store) {
                    out = h.handle(r);
                }
                byte[] body = Json.write(out == null ? Json.obj() : out).getBytes(StandardCharsets.UTF_8);
                send(ex, 200, "application/json; charset=utf-8", body);
            } else {
                String rel = path.replaceFirst("^/+", "");
                byte[] data = store.upload(rel);
                Path f = files.resolve(rel).normalize();
                if (data == null && f.startsWith(files) && Files.isRegularFile(f)) data = Files.readAllBytes(f);
                if (data == null) {
                    System.err.println("stub: no file " + path);
                    send(ex, 404, "text/plain; charset=utf-8", ("no file " + path).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, contentType(rel), data);
                }
            }
        } catch (Exception e) {
            System.err.println("stub: error on " + ex.getRequestURI());
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".html") || n.endsWith(".htm")) return "text/html; charset=utf-8";
        if (n.endsWith(".css")) return "text/css; charset=utf-8";
        if (n.endsWith(".js")) return "application/javascript; charset=utf-8";
        if (n.endsWith(".json")) return "application/json; charset=utf-8";
        return "application/octet-stream";
    }

    /** Port from args[0] (default 8080); prints the base URL and runs until killed. */
    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub: serving " + s.baseUrl());
    }
}
