package stubs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import org.dom4j.Element;

/**
 * Stand-in for the on-device agent's request handling: finds the view that a request describes
 * on the stand-in device and carries out its command.
 */
public class Agent {
    public interface Sender {
        void send(JSONObject message) throws IOException;
    }

    public static void handle(Device device, JSONObject request, Sender sender) throws IOException {
        String type = request.getString("commandType");
        boolean collection = type.equals("FIND_COLLECTION");
        JSONObject want = collection ? request.getJSONObject("child") : request.getJSONObject("node");
        boolean contains = type.equals("CLICK_CONTAINS_TEXT") || type.equals("FIND_VIEW");
        List<Element> found = new ArrayList<>();
        for (Element node : device.nodes()) {
            if (matches(node, want, contains)) {
                found.add(node);
            }
        }
        int instance = Math.max(0, request.getIntValue("instanceId"));
        Element target = instance < found.size() ? found.get(instance) : null;
        JSONObject brother = request.getJSONObject("brother");
        if (target != null && brother != null) {
            target = child(target.getParent(), brother.getIntValue("index"));
        }
        for (JSONObject step = collection ? null : request.getJSONObject("child"); target != null && step != null; step = step.getJSONObject("childNode")) {
            target = child(target, step.getIntValue("index"));
        }
        if (target == null) {
            JSONObject failure = new JSONObject();
            failure.put("code", 1);
            failure.put("message", "UiObject not found: " + type + " " + want.toJSONString() + " instance " + instance
                    + " brother " + brother + " child " + request.getJSONObject("child"));
            sender.send(failure);
            return;
        }
        JSONObject uiObject = new JSONObject();
        uiObject.put("text", target.attributeValue("text"));
        uiObject.put("bounds", bounds(Device.bounds(target)));
        uiObject.put("visibleBounds", bounds(Device.shown(target)));
        JSONObject ack = new JSONObject();
        ack.put("code", 0);
        ack.put("uiObject", uiObject);
        sender.send(ack);

        if (type.equals("CLICK_SCROLL") || type.equals("SCROLL_VIEW")) {
            String scrollView = request.getString("scrollView");
            for (Element up = target.getParent(); up != null && up.getName().equals("node"); up = up.getParent()) {
                if (scrollView == null ? "true".equals(up.attributeValue("scrollable")) : scrollView.equals(up.attributeValue("class"))) {
                    device.scrollTo(up, target);
                    break;
                }
            }
        }
        if (type.startsWith("CLICK") || type.equals("LONG_CLICK")) {
            device.tap(target);
        } else if (type.equals("SET_TXT")) {
            device.setText(target, request.getString("textContent"));
        }
        JSONObject done = new JSONObject();
        done.put("code", 2);
        sender.send(done);
    }

    /**
     * Ids and classes match when equal, the text when equal (or contained), an empty text always.
     */
    static boolean matches(Element node, JSONObject want, boolean contains) {
        String text = want.getString("text");
        String nodeText = node.attributeValue("text", "");
        return equalWhenGiven(want.getString("resourceId"), node.attributeValue("resource-id"))
                && equalWhenGiven(want.getString("contentDesc"), node.attributeValue("content-desc"))
                && equalWhenGiven(want.getString("viewClass"), node.attributeValue("class"))
                && (text == null || text.isEmpty() || (contains ? nodeText.contains(text) : nodeText.equals(text)));
    }

    static boolean equalWhenGiven(String wanted, String value) {
        return wanted == null || wanted.equals(value);
    }

    static Element child(Element parent, int index) {
        List<Element> children = parent.elements("node");
        return index >= 0 && index < children.size() ? children.get(index) : null;
    }

    static JSONObject bounds(int[] b) {
        JSONObject bounds = new JSONObject();
        bounds.put("left", b[0]);
        bounds.put("top", b[1]);
        bounds.put("right", b[2]);
        bounds.put("bottom", b[3]);
        return bounds;
    }
}
