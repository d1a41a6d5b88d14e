/*
 * Sends LeTest's agent requests to the agent served by stubs.Adb. Taps and typing are checked
 * through Device's event log, and queries through the UiObject in the reply. letest and letest2
 * hold the two agent versions, and each request is made through one of them. Queries leave the log
 * empty. Failures surface as AssertionError, both when the agent answers with a failure code and
 * when a hand-made server stops answering.
 */
package app.zaltatix.letest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Connecting from the settings, and acting on and querying views through the
 * on-device agent, with both agent versions.
 */
public class LeTestAgentTest extends DeviceTest {

    @Test
    public void connectsToTheDeviceOfTheSettings() throws Exception {
        // Both versions take the device from project.properties, while the screen size and the
        // port sit in static fields that all instances share.
        assertEquals("emulator-5554", letest.serial);
        assertEquals("emulator-5554", letest2.serial);
        assertEquals(1080, LeTest.width);
        assertEquals(1920, LeTest.height);
        assertTrue(LeTest.port >= 9960 && LeTest.port <= 9967);

        // MissingDevice runs in its own JVM because LeTest ends the JVM when the device is absent;
        // exit code 1 must come from LeTest, since MissingDevice itself would exit with 0.
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), MissingDevice.class.getName()).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        assertEquals(1, process.waitFor());
    }

    @Test
    public void actsOnViewsThroughTheAgent() throws Exception {
        letest.clickUiObject("Submit");
        letest2.clickUiObjectText("Cancel");
        // A part of the text is enough here: Order 6 taps Order 67890.
        letest.clickContainsText("Order 6");
        // The content description submit order belongs to Submit, so this tap repeats Submit's 270
        // 375.
        letest2.clickUiObjectDesc("submit order");
        letest.setTextUiObject("com.example.shop:id/name", "Bob");
        // An int picks an EditText by position: 1 is the note field, whose text becomes Memo.
        letest2.setTextUiObject(1, "Memo");
        // The list is scrolled by 0 -1000 before Item 10 is tapped at 540 1350; the later
        // scrollUiObject to Item 1 scrolls it back by 0 1000.
        letest.clickScrollUiObject("Item 10");
        letest2.scrollUiObject("Item 1", "android.widget.ScrollView");
        assertEquals(Arrays.asList("tap 270 375 android.widget.Button Submit", "tap 810 375 android.widget.Button Cancel",
                "tap 540 1835 android.widget.TextView Order 67890", "tap 270 375 android.widget.Button Submit",
                "settext Bob android.widget.EditText", "settext Memo android.widget.EditText",
                "scroll android.widget.ScrollView com.example.shop:id/list 0 -1000", "tap 540 1350 android.widget.TextView Item 10",
                "scroll android.widget.ScrollView com.example.shop:id/list 0 1000"), device.events());
        assertEquals("Memo", letest.getNodeFromElements("com.example.shop:id/note").getText());
    }

    @Test
    public void threeFailedRepliesFailTheTestAfterAScreenshot() throws Exception {
        // isFailScreenShot is static, so it is reset in finally; otherwise later tests would also
        // take failure screenshots.
        LeTest.isFailScreenShot = true;
        try {
            // Text that no view has fails the request, and the message carries the request's JSON.
            AssertionError error = assertThrows(AssertionError.class, () -> letest.clickUiObject("Nothing"));
            assertTrue(error.getMessage().contains("\"text\":\"Nothing\""), error.getMessage());
        } finally {
            LeTest.isFailScreenShot = false;
        }
        // The failure shot's name ends with the action, CLICK_VIEW, and the text that was asked
        // for.
        String[] shots = new File(letest.getProjectPath() + "bin").list((dir, name) -> name.endsWith("-CLICK_VIEW-Nothing.png"));
        assertTrue(shots != null && shots.length > 0);
        assertTrue(device.events().isEmpty());
    }

    @Test
    public void queriesViewsThroughTheAgent() throws Exception {
        // Text is matched by contains, and without an index the first of Order 12345 and Order
        // 67890 is taken.
        assertEquals("Order 12345", letest.findTextUiObject("Order").getText());
        assertEquals("Order 67890", letest2.findTextUiObject("Order", 1).getText());
        assertEquals(540, letest.findUiObject("android.widget.Button", "Cancel").getBounds().getLeft());
        assertEquals("Submit", letest2.findUiObjectDesc("submit order").getText());
        // checkObjectExits returns the matching UiObject, or null where no view matches.
        assertEquals(1250, letest.checkObjectExits("Item 5").getBounds().getTop());
        assertNull(letest.checkObjectExits("Nothing"));
        assertTrue(letest2.checkTextExits("android.widget.Button", "Cancel"));
        // checkTextExits needs the whole text: Order alone gives false, although two views contain
        // it.
        assertFalse(letest.checkTextExits("Order"));
        assertEquals("Item 2", letest2.findCollection("android.widget.TextView", "Item 2", -1).getText());
        assertTrue(device.events().isEmpty());
    }

    @Test
    public void agentMatchesIdsTextsIndexesSiblingsAndChildPaths() throws Exception {
        letest.clickUiObject("com.example.shop:id/submit");
        // Empty text with index 1 picks the second Button, Cancel.
        letest.clickUiObject("android.widget.Button", "", 1);
        // Index 1 from the Name label moves to the next sibling, the name EditText at 690 225.
        letest.clickUiObject("Name", 1, null);
        // The child path {0} under the row taps its first child, the Name label at 150 225.
        letest.clickUiObject("com.example.shop:id/row", new int[]{0});
        // With empty text and -1, the path 0, 4, 0, 1 is followed one child at a time and ends at
        // Item 2, tapped at 540 750.
        letest.clickUiObject("", -1, new int[]{0, 4, 0, 1}, 0);
        List<String> events = device.events();
        assertEquals(Arrays.asList("tap 270 375 android.widget.Button Submit", "tap 810 375 android.widget.Button Cancel",
                "tap 690 225 android.widget.EditText com.example.shop:id/name", "tap 150 225 android.widget.TextView Name",
                "tap 540 750 android.widget.TextView Item 2"), events);
        // An index or child path that reaches no view fails with AssertionError instead of
        // returning null: only two views contain Order, so index 2 has none.
        assertThrows(AssertionError.class, () -> letest.findTextUiObject("Order", 2));
        assertThrows(AssertionError.class, () -> letest.findTextUiObject("Item 1", 1, new int[]{0}));
        UiObject hidden = letest.checkObjectExits("Item 10");
        // Item 10 lies below the screen: its visible bounds have top and bottom 0, while its
        // bounds put its top at 2250.
        assertEquals(0, hidden.getVisibleBounds().getTop() + hidden.getVisibleBounds().getBottom());
        assertEquals(2250, hidden.getBounds().getTop());
    }

    /**
     * An agent on LeTest's port that reads each request, answers it with ack alone (or nothing)
     * and closes the connection.
     */
    static ServerSocket agentThatStops(String ack) throws Exception {
        ServerSocket server = new ServerSocket();
        // Address reuse lets the bind succeed while an earlier socket on the port is still
        // closing.
        server.setReuseAddress(true);
        // the agent stopped last may hold the port for a moment
        for (int i = 0; i < 100 && !server.isBound(); i++) {
            try {
                server.bind(new InetSocketAddress("127.0.0.1", LeTest.port));
            } catch (IOException e) {
                Thread.sleep(50);
            }
        }
        // Each connection gets one request and at most one reply before the socket closes, so
        // LeTest meets end of stream where it waits for more.
        new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    // A frame is a 4-byte big-endian length followed by the body, as readInt reads
                    // it; the body is read and dropped.
                    in.readFully(new byte[in.readInt()]);
                    if (ack != null) {
                        byte[] body = ack.getBytes(StandardCharsets.UTF_8);
                        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                        // The reply uses the same framing: length first, then the UTF-8 JSON.
                        out.writeInt(body.length);
                        out.write(body);
                    }
                } catch (IOException e) {
                    // adb forward's probe sent nothing, or the server closed
                }
            }
        }).start();
        return server;
    }

    @Test
    public void anAgentThatStopsAnsweringEndsTheRequest() throws Exception {
        // With no reply at all, clickUiObject must fail with this message within 60 seconds rather
        // than wait forever.
        try (ServerSocket agent = agentThatStops(null)) {
            AssertionError error = assertTimeoutPreemptively(Duration.ofSeconds(60),
                    () -> assertThrows(AssertionError.class, () -> letest.clickUiObject("Submit")));
            assertEquals("No response from the device server", error.getMessage());
        }
        // A single code 0 reply carrying a uiObject, with no code 2 after it, is enough for
        // findTextUiObject to return that object.
        try (ServerSocket agent = agentThatStops("{\"code\":0,\"uiObject\":{\"text\":\"Submit\"}}")) {
            assertEquals("Submit", assertTimeoutPreemptively(Duration.ofSeconds(60), () -> letest.findTextUiObject("Submit")).getText());
        }
    }
}
