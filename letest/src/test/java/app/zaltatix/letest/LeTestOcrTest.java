/*
 * Starts the stub OCR server on the port of the ImageOcrUrl setting, runs the OCR lookups against
 * shots of the test screen, and stops the server in finally, so the last check meets a closed
 * port.
 */
package app.zaltatix.letest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import stubs.OcrServer;

/**
 * Finding text on the screen by OCR, through the OCR stand-in at the shipped ImageOcrUrl.
 */
public class LeTestOcrTest extends DeviceTest {

    /**
     * OCR boxes are inexact, so a node passes when it lies within the view's box and is more than
     * 20 wide and 10 high; on failure the message lists its edges.
     */
    static void assertAbout(int left, int top, int right, int bottom, Node node) {
        assertTrue(node.getLeft() >= left && node.getTop() >= top && node.getRight() <= right && node.getBottom() <= bottom
                && node.getRight() > node.getLeft() + 20 && node.getBottom() > node.getTop() + 10,
                node.getLeft() + "," + node.getTop() + "," + node.getRight() + "," + node.getBottom());
    }

    @Test
    public void findsTextsOnTheScreenByOcr() throws Exception {
        HttpServer server = OcrServer.start(new URL(PropUtil.getInstance().getProp("ImageOcrUrl")).getPort());
        try {
            assertAbout(540, 300, 1080, 450, letest.findNodeByOcr("Cancel"));
            List<Node> orders = letest.findNodesByOcr("Order");
            assertEquals(2, orders.size());
            assertEquals("Order 12345", orders.get(0).getText());
            assertAbout(0, 1750, 1080, 1920, orders.get(1));
            assertEquals(orders.get(1), letest.findNodeByNodes(orders, "67890"));

            // Text that OCR cannot find still yields a Node, with all edges 0, whereas
            // findNodeByNodes gives null.
            Node absent = letest.findNodeByOcr("Nothing");
            assertEquals(0, absent.getLeft() + absent.getTop() + absent.getRight() + absent.getBottom());
            assertNull(letest.findNodeByNodes(orders, "Nothing"));
        } finally {
            server.stop(0);
        }
        // With the server stopped, imageOcr fails with an AssertionError that names
        // ConnectException.
        AssertionError error = assertThrows(AssertionError.class, () -> letest.imageOcr(System.getProperty("user.home") + "/Cancel.png"));
        assertTrue(error.getMessage().contains("ConnectException"), error.getMessage());
    }
}
