// Stand-in backend server for tests and local runs: one route handler (index.php?route=...).
package stubserver;

/** Handles one route. The returned Map/List/String/Number (null = {}) is written as JSON. */
@FunctionalInterface
public interface Route {
    Object handle(Request r) throws Exception;
}
