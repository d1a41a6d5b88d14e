package example;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import app.zaltatix.letest.service.WebTestService;

/**
 * Searches on a page served from this machine at appServerURL, in Chrome.
 */
public class SearchPageTest extends WebTestService {

    @BeforeAll
    public static void servePage() throws Exception {
        // Only the port of appServerURL is used. A backlog of 0 leaves the queue length to the
        // system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", new URL(appServerURL).getPort()), 0);
        server.createContext("/", exchange -> {
            // The file is read again on each request, so edits to index.html show up without
            // restarting the server.
            byte[] page = Files.readAllBytes(Paths.get("index.html"));
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
        server.start();
    }

    @Test
    public void searches() {
        util.inputTextById("q", "shoes");
        util.clickTextByXPath("Search");
        System.out.println("the page says: " + util.findViewById("result").getText());
    }
}
