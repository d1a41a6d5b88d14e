package app.zaltatix.letest.service;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;

import com.sun.net.httpserver.HttpServer;

/**
 * Serves the test pages under /web on the tests' classpath at appServerURL, once for the JVM.
 */
public class WebPages {
    private static HttpServer server;

    public static synchronized void serve() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", new URL(TestService.appServerURL).getPort()), 0);
        server.createContext("/", exchange -> {
            try (InputStream page = WebPages.class.getResourceAsStream("/web" + exchange.getRequestURI().getPath())) {
                byte[] body = page == null ? new byte[0] : page.readAllBytes();
                exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
                // A missing resource gets a 404. An empty body is sent with length -1, which means
                // no body, so the following write of zero bytes does nothing.
                exchange.sendResponseHeaders(page == null ? 404 : 200, body.length == 0 ? -1 : body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
    }
}
