package stubs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the OCR service at the ImageOcrUrl setting: takes an image as the body of a POST,
 * reads it with tesseract (Debian's tesseract-ocr) and answers
 * [{"data":[{"text":"...","text_box_position":[[l,t],[r,t],[r,b],[l,b]]}, ...]}], a line of text
 * each, positions in the image's pixels. Start it with `stubs/ocr [port]` (default 8866).
 */
public class OcrServer {

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8866);
    }

    public static HttpServer start(int port) throws IOException {
        return serve(port, OcrServer::answer);
    }

    /**
     * An HTTP server on this machine that hands every request to handler.
     */
    static HttpServer serve(int port, HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", handler);
        server.start();
        return server;
    }

    static void answer(HttpExchange exchange) throws IOException {
        File image = File.createTempFile("ocr", ".png");
        try (InputStream in = exchange.getRequestBody()) {
            Files.copy(in, image.toPath(), StandardCopyOption.REPLACE_EXISTING);
            JSONObject page = new JSONObject();
            page.put("data", lines(tesseract(image)));
            JSONArray reply = new JSONArray();
            reply.add(page);
            send(exchange, 200, reply.toJSONString());
        } catch (IOException | InterruptedException e) {
            send(exchange, 500, e.getMessage());
        } finally {
            image.delete();
        }
    }

    static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static List<String> tesseract(File image) throws IOException, InterruptedException {
        Process process = new ProcessBuilder("tesseract", image.getPath(), "stdout", "tsv").redirectError(ProcessBuilder.Redirect.DISCARD).start();
        List<String> rows = new ArrayList<>(List.of(new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).split("\n")));
        if (process.waitFor() != 0) {
            throw new IOException("tesseract failed on " + image);
        }
        return rows;
    }

    /**
     * Joins the words of each tesseract line, starting a new line where a gap wider than twice
     * the words' height parts them.
     */
    static JSONArray lines(List<String> rows) {
        JSONArray lines = new JSONArray();
        String key = null;
        String text = "";
        int[] box = null;
        for (String row : rows) {
            String[] c = row.split("\t");
            if (c.length < 12 || !c[0].equals("5") || c[11].trim().isEmpty()) {
                continue;
            }
            int left = Integer.parseInt(c[6]);
            int top = Integer.parseInt(c[7]);
            int right = left + Integer.parseInt(c[8]);
            int bottom = top + Integer.parseInt(c[9]);
            String line = c[1] + "/" + c[2] + "/" + c[3] + "/" + c[4];
            if (box != null && (!line.equals(key) || left - box[2] > 2 * (bottom - top))) {
                lines.add(line(text, box));
                box = null;
            }
            if (box == null) {
                key = line;
                text = c[11];
                box = new int[]{left, top, right, bottom};
            } else {
                text = text + " " + c[11];
                box = new int[]{Math.min(box[0], left), Math.min(box[1], top), Math.max(box[2], right), Math.max(box[3], bottom)};
            }
        }
        if (box != null) {
            lines.add(line(text, box));
        }
        return lines;
    }

    static JSONObject line(String text, int[] b) {
        JSONObject line = new JSONObject();
        line.put("text", text);
        line.put("text_box_position", new int[][]{{b[0], b[1]}, {b[2], b[1]}, {b[2], b[3]}, {b[0], b[3]}});
        return line;
    }
}
