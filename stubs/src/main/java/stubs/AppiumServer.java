package stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.InvalidXPathException;

/**
 * Stand-in for an Appium server driving the stand-in device of {@link Device}: answers the
 * WebDriver calls that io.appium:java-client sends for what MobileUtil calls. Its page source is
 * the screen as shown, each node named by its class; elements are found by xpath, id and
 * UiScrollable, and clicks, typing, touch actions and screenshots act on the device as the
 * matching adb inputs do. Start it with `stubs/appium [port]` (default 4723).
 */
public class AppiumServer {
    static final String ELEMENT = "element-6066-11e4-a52e-4f735466cecf";
    static final Pattern SCROLLABLE = Pattern.compile(
            "new UiScrollable\\(new UiSelector\\(\\)(?:\\.resourceId\\(\"([^\"]*)\"\\))?\\)\\.scrollIntoView\\(new UiSelector\\(\\)\\.textContains\\(\"([^\"]*)\"\\)\\)");

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 4723);
    }

    public static HttpServer start(int port) throws IOException {
        return OcrServer.serve(port, AppiumServer::answer);
    }

    static void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        path = path.substring(path.indexOf("/session") + "/session".length());
        String[] p = path.split("/");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JSONObject request = body.isEmpty() ? new JSONObject() : JSONObject.parseObject(body);
        String method = exchange.getRequestMethod();
        Device device = new Device();
        try {
            Object value = null;
            // The session id in the path is never checked, so any id works. A real Appium server
            // answers an unknown session id with an "invalid session id" error.
            if (p.length <= 1 && method.equals("POST")) {
                JSONObject session = new JSONObject();
                // Every new session gets the fixed id "stub". A real Appium server gives each
                // session a newly generated unique id.
                session.put("sessionId", "stub");
                session.put("capabilities", JSONObject.parseObject("{\"platformName\":\"Android\",\"deviceName\":\"" + Device.SERIAL + "\"}"));
                value = session;
            } else if (p.length == 2 && method.equals("DELETE")) {
                value = null;
            } else if (p[2].equals("timeouts")) {
                value = null;
            } else if (p[2].equals("source")) {
                value = source(device, new IdentityHashMap<>()).asXML();
            } else if (p[2].equals("screenshot")) {
                value = Base64.getEncoder().encodeToString(device.screencap());
            } else if (p[2].equals("window")) {
                int[] size = device.size();
                value = rect(new int[]{0, 0, size[0], size[1]});
            } else if (p[2].equals("touch")) {
                touch(device, request.getJSONArray("actions"));
            } else if (p.length == 3 && p[2].startsWith("element")) {
                List<Integer> found = find(device, request.getString("using"), request.getString("value"));
                if (p[2].equals("element") && found.isEmpty()) {
                    throw new WebDriverError(404, "no such element", request.getString("value"));
                }
                JSONArray elements = new JSONArray();
                for (int index : found) {
                    elements.add(JSONObject.parseObject("{\"" + ELEMENT + "\":\"" + index + "\",\"ELEMENT\":\"" + index + "\"}"));
                }
                value = p[2].equals("element") ? elements.get(0) : elements;
            } else {
                value = element(device, device.nodes().get(Integer.parseInt(p[3])), p[4], request);
            }
            JSONObject reply = new JSONObject();
            reply.put("value", value);
            send(exchange, 200, reply);
        } catch (WebDriverError e) {
            send(exchange, e.status, new JSONObject().fluentPut("value", new JSONObject().fluentPut("error", e.error)
                    .fluentPut("message", e.getMessage()).fluentPut("stacktrace", "")));
        } catch (RuntimeException e) {
            send(exchange, 500, new JSONObject().fluentPut("value", new JSONObject().fluentPut("error", "unknown error")
                    .fluentPut("message", method + " " + path + ": " + e).fluentPut("stacktrace", "")));
        }
    }

    static Object element(Device device, Element node, String command, JSONObject request) throws IOException {
        int[] b = Device.shown(node);
        switch (command) {
            case "text":
                return node.attributeValue("text", "");
            case "rect":
                return rect(b);
            case "location":
                return rect(b).fluentRemove("width").fluentRemove("height");
            case "click":
                device.tap(node);
                return null;
            case "value":
                device.tap(node);
                device.text(request.containsKey("text") ? request.getString("text") : String.join("", request.getJSONArray("value").toJavaList(String.class)));
                return null;
            default:
                // Only text, rect, location, click and value are served. Appium also supports
                // element commands such as attribute, clear and displayed.
                throw new WebDriverError(404, "unknown command", "element/" + command);
        }
    }

    static JSONObject rect(int[] b) {
        return new JSONObject().fluentPut("x", b[0]).fluentPut("y", b[1]).fluentPut("width", b[2] - b[0]).fluentPut("height", b[3] - b[1]);
    }

    /**
     * The screen as shown, each node named by its class; nodes scrolled out are left out.
     */
    static Document source(Device device, Map<Element, Integer> indexes) {
        Document source = DocumentHelper.createDocument();
        Element root = source.addElement("hierarchy");
        List<Element> nodes = device.nodes();
        Map<Element, Element> copies = new IdentityHashMap<>();
        for (int i = 0; i < nodes.size(); i++) {
            Element node = nodes.get(i);
            int[] b = Device.shown(node);
            Element parent = copies.get(node.getParent());
            if (b[2] == 0 && b[3] == 0 || (node.getParent().getName().equals("node") && parent == null)) {
                continue;
            }
            Element copy = (parent == null ? root : parent).addElement(node.attributeValue("class"));
            node.attributes().forEach(a -> copy.addAttribute(a.getName(), a.getValue()));
            copy.addAttribute("bounds", Device.boundsText(b));
            copies.put(node, copy);
            indexes.put(copy, i);
        }
        return source;
    }

    static List<Integer> find(Device device, String using, String value) throws IOException {
        List<Integer> found = new ArrayList<>();
        if (using.equals("-android uiautomator")) {
            Matcher m = SCROLLABLE.matcher(value);
            // Only the UiScrollable scrollIntoView textContains form matches. Any other
            // UiAutomator selector gets "invalid selector", whereas Appium's UiAutomator2 driver
            // accepts general UiSelector expressions.
            if (!m.matches()) {
                throw new WebDriverError(400, "invalid selector", value);
            }
            List<Element> nodes = device.nodes();
            for (Element container : nodes) {
                if (m.group(1) == null ? "true".equals(container.attributeValue("scrollable")) : m.group(1).equals(container.attributeValue("resource-id"))) {
                    for (Element node : nodes) {
                        if (node != container && node.attributeValue("text", "").contains(m.group(2)) && Device.isInside(node, container)) {
                            device.scrollTo(container, node);
                            found.add(nodes.indexOf(node));
                            return found;
                        }
                    }
                    break;
                }
            }
            return found;
        }
        Map<Element, Integer> indexes = new IdentityHashMap<>();
        Document source = source(device, indexes);
        // Every strategy other than xpath is searched as a resource-id. Appium handles strategies
        // such as class name and accessibility id in their own ways.
        String xpath = using.equals("xpath") ? value : "//*[@resource-id='" + value.replaceAll("^#|^\\[id=\"|\"]$", "") + "']";
        try {
            for (Object node : source.selectNodes(xpath)) {
                found.add(indexes.get(node));
            }
        } catch (InvalidXPathException e) {
            throw new WebDriverError(400, "invalid selector", e.getMessage());
        }
        return found;
    }

    /**
     * tap, or press, wait, moveTo and release as a swipe.
     */
    static void touch(Device device, JSONArray actions) throws IOException {
        JSONObject press = null;
        for (int i = 0; i < actions.size(); i++) {
            JSONObject action = actions.getJSONObject(i);
            JSONObject options = action.getJSONObject("options");
            switch (action.getString("action")) {
                case "tap":
                    device.tap(options.getIntValue("x"), options.getIntValue("y"));
                    break;
                case "press":
                    press = options;
                    break;
                case "moveTo":
                    device.swipe(press.getIntValue("x"), press.getIntValue("y"), options.getIntValue("x"), options.getIntValue("y"));
                    break;
                // Wait, release, longPress and any other actions are skipped, so a long press does
                // nothing and wait durations are ignored. Appium performs them.
                default:
                    break;
            }
        }
    }

    static void send(HttpExchange exchange, int status, JSONObject reply) throws IOException {
        OcrServer.send(exchange, status, reply.toJSONString());
    }

    static class WebDriverError extends RuntimeException {
        final int status;
        final String error;

        WebDriverError(int status, String error, String message) {
            super(message);
            this.status = status;
            this.error = error;
        }
    }
}
