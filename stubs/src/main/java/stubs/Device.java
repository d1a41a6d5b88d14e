package stubs;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Stand-in for an Android device, shared by stubs/adb and the Appium stand-in. Its screen is a
 * file in uiautomator dump format, screen.xml, in the state folder named by ADB_STUB_HOME
 * (default /tmp/adb-stub); every input it receives is a line of events.txt there. Inputs change
 * the screen file: a tap focuses the node under it, text goes into the focused EditText, and a
 * swipe scrolls the content of the scrollable node it starts in.
 */
public class Device {
    public static final String SERIAL = "emulator-5554";
    public final File home = new File(System.getenv().getOrDefault("ADB_STUB_HOME", "/tmp/adb-stub"));
    private Document screen;

    public Device() {
        home.mkdirs();
    }

    /**
     * Shows this screen (a uiautomator dump) from now on, with an empty events file.
     */
    public void show(java.io.InputStream screenFile) throws IOException {
        Files.copy(screenFile, file("screen.xml").toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.deleteIfExists(file("events.txt").toPath());
        Files.deleteIfExists(file("foreground").toPath());
        screen = null;
    }

    /**
     * The inputs received since the screen was shown, one a line.
     */
    public List<String> events() throws IOException {
        return file("events.txt").exists() ? Files.readAllLines(file("events.txt").toPath()) : new ArrayList<>();
    }

    public File file(String name) {
        return new File(home, name);
    }

    public Document screen() {
        if (screen == null) {
            try {
                screen = new SAXReader().read(file("screen.xml"));
            } catch (DocumentException e) {
                throw new IllegalStateException("no screen in " + file("screen.xml") + ": " + e.getMessage());
            }
        }
        return screen;
    }

    /**
     * Writes the screen back, through a temporary file so that no reader sees half of it.
     */
    public synchronized void save() throws IOException {
        File temp = file("screen.xml.tmp");
        Files.write(temp.toPath(), screen.asXML().getBytes(StandardCharsets.UTF_8));
        Files.move(temp.toPath(), file("screen.xml").toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    public synchronized void event(String line) throws IOException {
        try (FileWriter writer = new FileWriter(file("events.txt"), StandardCharsets.UTF_8, true)) {
            writer.write(line + "\n");
        }
    }

    public List<Element> nodes() {
        List<Element> nodes = new ArrayList<>();
        collect(screen().getRootElement(), nodes);
        return nodes;
    }

    private static void collect(Element parent, List<Element> nodes) {
        for (Element child : parent.elements("node")) {
            nodes.add(child);
            collect(child, nodes);
        }
    }

    /**
     * "[0,210][1080,384]" gives {0, 210, 1080, 384}.
     */
    public static int[] bounds(Element node) {
        String[] parts = node.attributeValue("bounds", "[0,0][0,0]").replaceAll("[\\[\\]]", ",").split(",+");
        return new int[]{Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]), Integer.parseInt(parts[4])};
    }

    static String boundsText(int[] b) {
        return "[" + b[0] + "," + b[1] + "][" + b[2] + "," + b[3] + "]";
    }

    /**
     * The bounds as the screen shows them: clipped by the node's scrollable ancestors, and
     * [0,0][0,0] for a node that they do not show at all.
     */
    public static int[] shown(Element node) {
        int[] b = bounds(node);
        for (Element up = node.getParent(); up != null && up.getName().equals("node"); up = up.getParent()) {
            int[] a = bounds(up);
            if ("true".equals(up.attributeValue("scrollable"))) {
                b = new int[]{Math.max(b[0], a[0]), Math.max(b[1], a[1]), Math.min(b[2], a[2]), Math.min(b[3], a[3])};
            }
        }
        return b[0] < b[2] && b[1] < b[3] ? b : new int[4];
    }

    public static boolean isInside(Element node, Element container) {
        for (Element up = node.getParent(); up != null; up = up.getParent()) {
            if (up == container) {
                return true;
            }
        }
        return false;
    }

    /**
     * The screen as uiautomator dumps it; with a package, only that app's views and the nodes
     * that hold them.
     */
    public String dump(String onlyPackage) {
        Document copy = (Document) screen().clone();
        List<Element> nodes = new ArrayList<>();
        collect(copy.getRootElement(), nodes);
        List<Element> original = nodes();
        for (int i = 0; i < nodes.size(); i++) {
            nodes.get(i).addAttribute("bounds", boundsText(shown(original.get(i))));
        }
        if (onlyPackage != null) {
            for (int i = nodes.size() - 1; i >= 0; i--) {
                Element node = nodes.get(i);
                if (!onlyPackage.equals(node.attributeValue("package")) && node.elements().isEmpty()) {
                    node.detach();
                }
            }
        }
        return "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>" + copy.getRootElement().asXML().replaceAll(">\\s+<", "><");
    }

    /**
     * The deepest node on screen that holds the point, or the deepest scrollable one.
     */
    public Element nodeAt(int x, int y, boolean scrollable) {
        Element found = null;
        for (Element node : nodes()) {
            int[] b = shown(node);
            if ((!scrollable || "true".equals(node.attributeValue("scrollable"))) && x >= b[0] && x < b[2] && y >= b[1] && y < b[3]) {
                found = node;
            }
        }
        return found;
    }

    public Element focused() {
        for (Element node : nodes()) {
            if ("true".equals(node.attributeValue("focused"))) {
                return node;
            }
        }
        return null;
    }

    public boolean keyboardShown() {
        Element node = focused();
        return node != null && "android.widget.EditText".equals(node.attributeValue("class"));
    }

    public void tap(int x, int y) throws IOException {
        Element target = nodeAt(x, y, false);
        for (Element node : nodes()) {
            node.addAttribute("focused", String.valueOf(node == target));
        }
        save();
        event("tap " + x + " " + y + (target == null ? "" : " " + label(target)));
    }

    /**
     * Taps the centre of the node as the screen shows it.
     */
    public void tap(Element node) throws IOException {
        int[] b = shown(node);
        tap((b[0] + b[2]) / 2, (b[1] + b[3]) / 2);
    }

    public static String label(Element node) {
        String text = node.attributeValue("text", "");
        return node.attributeValue("class") + (text.isEmpty() ? " " + node.attributeValue("resource-id", "") : " " + text);
    }

    public void text(String text) throws IOException {
        Element node = focused();
        if (keyboardShown()) {
            node.addAttribute("text", node.attributeValue("text", "") + text);
            save();
        }
        event("text " + text);
    }

    public void setText(Element node, String text) throws IOException {
        node.addAttribute("text", text);
        save();
        event("settext " + text + " " + node.attributeValue("class"));
    }

    /**
     * Key 67 (delete) takes the last character of the focused EditText.
     */
    public void key(int code) throws IOException {
        Element node = focused();
        if (code == 67 && keyboardShown() && !node.attributeValue("text", "").isEmpty()) {
            String text = node.attributeValue("text");
            node.addAttribute("text", text.substring(0, text.length() - 1));
            save();
        }
        event("keyevent " + code);
    }

    /**
     * Scrolls the scrollable node that the swipe starts in by the swipe's distance, along its
     * longer axis.
     */
    public void swipe(int x1, int y1, int x2, int y2) throws IOException {
        Element container = nodeAt(x1, y1, true);
        event("swipe " + x1 + " " + y1 + " " + x2 + " " + y2);
        if (container != null) {
            boolean vertical = Math.abs(y2 - y1) >= Math.abs(x2 - x1);
            scroll(container, vertical ? 0 : x2 - x1, vertical ? y2 - y1 : 0);
        }
    }

    /**
     * Moves the container's content by dx, dy, no further than its first and last views allow.
     */
    public void scroll(Element container, int dx, int dy) throws IOException {
        List<Element> content = new ArrayList<>();
        collect(container, content);
        if (content.isEmpty()) {
            return;
        }
        int[] c = bounds(container);
        int[] extent = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
        for (Element node : content) {
            int[] b = bounds(node);
            for (int i = 0; i < 4; i++) {
                extent[i] = i < 2 ? Math.min(extent[i], b[i]) : Math.max(extent[i], b[i]);
            }
        }
        dx = dx < 0 ? Math.max(dx, Math.min(0, c[2] - extent[2])) : Math.min(dx, Math.max(0, c[0] - extent[0]));
        dy = dy < 0 ? Math.max(dy, Math.min(0, c[3] - extent[3])) : Math.min(dy, Math.max(0, c[1] - extent[1]));
        for (Element node : content) {
            int[] b = bounds(node);
            node.addAttribute("bounds", boundsText(new int[]{b[0] + dx, b[1] + dy, b[2] + dx, b[3] + dy}));
        }
        save();
    }

    /**
     * Scrolls the container until the node lies whole inside it.
     */
    public void scrollTo(Element container, Element node) throws IOException {
        int[] c = bounds(container);
        int[] b = bounds(node);
        int dy = b[3] > c[3] ? c[3] - b[3] : b[1] < c[1] ? c[1] - b[1] : 0;
        int dx = b[2] > c[2] ? c[2] - b[2] : b[0] < c[0] ? c[0] - b[0] : 0;
        if (dx != 0 || dy != 0) {
            event("scroll " + label(container) + " " + dx + " " + dy);
            scroll(container, dx, dy);
        }
    }

    public int[] size() {
        int[] b = bounds(nodes().get(0));
        return new int[]{b[2], b[3]};
    }

    /**
     * A PNG of the screen: the text of each node on screen, black on white, at its bounds.
     */
    public byte[] screencap() throws IOException {
        int[] size = size();
        BufferedImage image = new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, size[0], size[1]);
        g.setColor(Color.BLACK);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        for (Element node : nodes()) {
            int[] b = shown(node);
            String text = node.attributeValue("text", "");
            if (!text.isEmpty() && b[3] > b[1]) {
                g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(12, Math.min(36, (b[3] - b[1]) * 2 / 3))));
                g.drawString(text, b[0] + 4, (b[1] + b[3]) / 2 + g.getFontMetrics().getAscent() / 2 - 2);
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
