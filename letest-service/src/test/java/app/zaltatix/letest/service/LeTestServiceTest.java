/*
 * Runs LeTestService's navigation and page helpers against the stubs Device, which shows the
 * screen from the wework.xml resource and keeps each tap, scroll and key event as a string. Each
 * test compares the whole event list, so the expected strings fix which node each helper hits and
 * in what order. Because the screen is shown again before every test and in the middle of the
 * first one, each list of events starts empty.
 */
package app.zaltatix.letest.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.Device;

/**
 * LeTestService's flows, run from a subclass under JUnit on the stand-in device.
 */
public class LeTestServiceTest extends LeTestService {
    static Device device = new Device();

    @BeforeAll
    public static void showScreen() throws Exception {
        device.show(LeTestServiceTest.class.getResourceAsStream("/wework.xml"));
    }

    /**
     * Showing the screen again clears the events the previous test left behind, and the assertions
     * depend on that because they compare whole lists.
     */
    @BeforeEach
    public void showScreenAgain() throws Exception {
        showScreen();
    }

    @Test
    public void entersTheWorkDeskAndApps() throws Exception {
        assertNotNull(letest2);
        enterWeworkShell();
        enterWorkDesk("订单助手");
        assertEquals(1080, webViewWidth);
        assertEquals(1800, webViewHeight);
        activeBottomPanel();
        activeCenterPanel();
        activeTopPanel();
        // The shell is force-stopped and relaunched, then the 工作台 tab is tapped and the apps list
        // is scrolled by 0 -400 before the app is tapped. The last three events come from the
        // bottom, center and top panel calls, in that order.
        assertEquals(Arrays.asList("am force-stop com.tencent.wework", "am start -n com.tencent.wework/.launch.LaunchSplashActivity",
                "tap 540 1860 android.widget.TextView 工作台", "scroll android.support.v7.widget.RecyclerView com.tencent.wework:id/apps 0 -400",
                "tap 540 780 android.widget.TextView 订单助手", "tap 540 1860 android.widget.TextView 工作台",
                "tap 540 1770 android.webkit.WebView ", "tap 540 900 com.tencent.tbs.core.webkit.WebView ",
                "tap 540 30 android.widget.ImageView com.tencent.wework:id/menu"), device.events());

        // This resets the screen and the events, so the second half of the test is checked on its
        // own.
        showScreen();
        enterAppByShop("订单助手", "东城店");
        enterTestDriver("审批");
        assertEquals(1700, webViewHeight);
        enterTaskList("审批");
        enterApp("打卡");
        List<String> taps = new ArrayList<>();
        // Only the last space-separated word of each event is kept, which is the tapped text or
        // the scroll offset. An event that ends in a space gives "".
        for (String event : device.events()) {
            taps.add(event.substring(event.lastIndexOf(' ') + 1));
        }
        assertEquals(Arrays.asList("工作台", "-400", "订单助手", "东城店", "工作台", "工作台", "400", "审批", "试驾订单", "工作台", "审批", "",
                "工作台", "打卡"), taps);
        // Index 11 is the one event whose node has no text, so the full string is checked here to
        // pin down the tap point.
        assertEquals("tap 270 1690 com.tencent.tbs.core.webkit.WebView ", device.events().get(11));
    }

    @Test
    public void readsAndRefreshesTheOrderList() throws Exception {
        // Order ids are read from the rows of the list by zero-based index.
        assertEquals("4500123", orderListGetSapOrdId(0));
        assertEquals("4500456", orderListGetSapOrdId(1));
        refreshOrderList();
        refreshPage("东城店");
        // The two calls give four events together: one tap on the menu, then three taps on 刷新 at
        // the same point.
        assertEquals(Arrays.asList("tap 810 60 android.widget.ImageView com.tencent.wework:id/menu", "tap 810 180 android.widget.TextView 刷新",
                "tap 810 180 android.widget.TextView 刷新", "tap 810 180 android.widget.TextView 刷新"), device.events());
    }

    @Test
    public void clearsTheEditboxAndTapsTheScreen() throws Exception {
        // The search field is focused through letest directly, so that clearEditbox has a field to
        // act on.
        letest.clickNode("com.tencent.wework:id/search");
        clearEditbox();
        assertEquals("", letest.getNodeFromElements("com.tencent.wework:id/search").getText());
        clickBottom();
        // The expected list is ten keyevent 67 followed by ten keyevent 112, with the focusing tap
        // placed first and the tap from clickBottom placed last.
        List<String> expected = new ArrayList<>(Collections.nCopies(10, "keyevent 67"));
        expected.addAll(Collections.nCopies(10, "keyevent 112"));
        expected.add(0, "tap 810 300 android.widget.EditText hello");
        expected.add("tap 540 1890 android.widget.TextView 工作台");
        assertEquals(expected, device.events());
        // Fifty draws check that each result from getRandom stays between 5 and 10, with both ends
        // allowed.
        for (int i = 0; i < 50; i++) {
            int random = getRandom(5, 10);
            assertTrue(random >= 5 && random <= 10);
        }
    }
}
