package standin.cloud;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the clouds the app talks to: one HTTP server on 127.0.0.1 at a free port, each API
 * a handler class on its own path (the cat-eye App/Partner API on /api/v2/, the YD server on /yd/;
 * the lock cloud's API can be added the same way). The app is pointed at it by the setting
 * "c01.api.url" (pointApp).
 */
public class StandInCloud implements AutoCloseable {

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public StandInCloud() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(executor);
    }

    /** Serves the requests under path (e.g. "/api/v2/") with handler. */
    public StandInCloud add(String path, HttpHandler handler) {
        server.createContext(path, handler);
        return this;
    }

    public StandInCloud start() {
        server.start();
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Sets the app's cloud base URL (the system property "c01.api.url") to this server. */
    public void pointApp() {
        System.setProperty("c01.api.url", url());
    }

    @Override
    public void close() {
        server.stop(0);
        executor.shutdownNow();
        System.clearProperty("c01.api.url");
    }
}
