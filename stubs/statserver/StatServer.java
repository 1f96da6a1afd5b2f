/*
 * Stands in for the app's install/update statistics page (R.string.app_stat_url, which ClientService
 * proc 1 requests), on ApiServer's plain listener on :80. start maps the page's host (taken by the
 * caller from the app's resources) to this machine; every request is answered 200 and its query
 * kept for queries().
 */
package statserver;

import apiserver.ApiServer;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StatServer {
    private static final List<String> QUERIES = new CopyOnWriteArrayList<String>();
    private static boolean started;

    private StatServer() {
    }

    public static synchronized void start(String statUrl) throws IOException {
        ApiServer.start();
        URI page = URI.create(statUrl);
        ApiServer.mapHost(page.getHost());
        if (!started) {
            ApiServer.plainServer().createContext(page.getPath(), exchange -> {
                QUERIES.add(exchange.getRequestURI().getQuery());
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            });
            started = true;
        }
    }

    /** The queries of the requests so far, in order. */
    public static List<String> queries() {
        return QUERIES;
    }
}
