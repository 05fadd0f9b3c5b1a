/*
 * Serves byte bodies registered per path from a loopback HTTP server on a port picked at
 * construction. serve() stores a UTF-8 body and returns its full URL. The handler looks up only
 * the path, so the method and query are ignored.
 */
package testutil;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** An HTTP server on 127.0.0.1 answering its paths with their bodies, and 404 for any other. */
public final class TestServer implements AutoCloseable {
    public final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    private final HttpServer server;

    public TestServer() throws IOException {
        // Port 0 lets the system choose a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = bodies.get(exchange.getRequestURI().getPath());
            // A length of -1 tells HttpServer there is no body, so a 404 goes out empty.
            exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) out.write(body);
            }
        });
        server.start();
    }

    public String serve(String path, String body) {
        bodies.put(path, body.getBytes(StandardCharsets.UTF_8));
        return url(path);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
