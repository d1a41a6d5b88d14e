/*
 * Runs MobileUtil through a real AndroidDriver connected to the stubs AppiumServer on port 4723,
 * which serves the stubs Device and the screen from screen.xml. Before each test the screen is
 * shown again and a new driver is made, and after each test the driver quits. The tests check the
 * events the device kept, so the expected taps and swipes fix the coordinates each helper chooses.
 * events(n) cuts each event to its first n words when only the action and the point matter.
 */
package app.zaltatix.letest.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.remote.DesiredCapabilities;

import io.appium.java_client.android.AndroidDriver;
import stubs.AppiumServer;
import stubs.Device;

/**
 * MobileUtil on an AndroidDriver of the Appium stand-in, on the stand-in device.
 */
public class MobileUtilTest {
    /**
     * The field is static so that the one device outlives the driver each test creates.
     */
    static Device device = new Device();
    AndroidDriver<WebElement> driver;
    MobileUtil util;

    @BeforeAll
    public static void startAppium() throws Exception {
        // This port must match the one in the URL that connect builds.
        AppiumServer.start(4723);
    }

    @BeforeEach
    public void connect() throws Exception {
        // The path is relative to the working folder, so the tests must be run from the folder
        // that holds letest. Showing the screen also empties the event list, which the whole-list
        // assertions rely on.
        device.show(new FileInputStream("letest/src/test/resources/screen.xml"));
        DesiredCapabilities capabilities = new DesiredCapabilities();
        capabilities.setCapability("platformName", "Android");
        capabilities.setCapability("deviceName", Device.SERIAL);
        driver = new AndroidDriver<>(new URL("http://127.0.0.1:4723/wd/hub"), capabilities);
        util = new MobileUtil(driver);
    }

    @AfterEach
    public void quit() {
        driver.quit();
    }

    /**
     * Keeps the first words of each event. For example, "tap 540 550 android.widget.TextView Item
     * 1" with 3 gives "tap 540 550". An event with fewer words makes subList throw.
     */
    List<String> events(int words) throws Exception {
        List<String> events = new ArrayList<>();
        for (String event : device.events()) {
            events.add(String.join(" ", Arrays.asList(event.split(" ")).subList(0, words)));
        }
        return events;
    }

    @Test
    public void findsViews() {
        // width is static on MobileUtil and is read here after a MobileUtil has been built on this
        // driver.
        assertEquals(1080, MobileUtil.width);
        assertEquals(300, util.findViewById("com.example.shop:id/name").getLocation().getX());
        assertEquals(540, util.findTextByXPath("Cancel").getLocation().getX());
        assertEquals(1750, util.findTextByXPath("Order 67890", 0).getLocation().getY());
        assertEquals("Submit", util.findTextByXPath("android.widget.Button", "Submit").getText());
        assertEquals(650, util.findTextByXPath("android.widget.TextView", "Item 2", 0).getLocation().getY());
        assertEquals("Note", util.findViewById("android.widget.EditText", "com.example.shop:id/note").getText());
        assertEquals(300, util.findViewByXPath("android.widget.Button", "Cancel").getLocation().getY());
        // A contains match returns the first node whose text holds the words, and Order 12345
        // comes before Order 67890.
        assertEquals("Order 12345", util.findContainsWebElementByXPath("Order").getText());
        // The second argument is an XPath step taken from the matched node.
        assertEquals("Note", util.findContainsWebElementByXPath("Order 1", "following-sibling::*[1]").getText());
        // These forms return the location of the node as {x, y} instead of the element.
        assertArrayEquals(new int[]{300, 150}, util.findTextNextViewLocationByXPath("Name", "following-sibling::*[1]"));
        assertArrayEquals(new int[]{0, 150}, util.findContainsTextLocationByXPath("Nam", ".."));
        assertEquals("Title", util.waitView(100, "//*[@text='Title']").getText());
        // The finders return null instead of throwing when nothing matches, including a following
        // sibling that does not exist.
        assertNull(util.findTextByXPath("Item 10"));
        assertNull(util.findViewByXPath("android.widget.Button", "Title"));
        assertNull(util.findTextNextViewLocationByXPath("Order 67890", "following-sibling::*[1]"));
    }

    @Test
    public void clicksAndTypes() throws Exception {
        util.clickTextByXPath("Submit");
        util.clickTextOnly("Cancel");
        util.clickTextByXPath("Title", 0);
        util.clickTextOnly("Name", 0);
        // Order 67890 has its top at 1750 but is tapped at y 1835, so taps land inside the node
        // and not on its corner.
        util.clickContainsText("67890");
        util.clickContainsText("Order", 0);
        util.clickContainsText("android.widget.TextView", "Item 3");
        util.clickTextByXPath("android.widget.Button", "Cancel");
        util.clickTextOnly("android.widget.TextView", "Item 1");
        util.clickTextByXPath("android.widget.TextView", "Item 2", 0);
        util.clickViewById("com.example.shop:id/submit");
        util.findTextNextViewByXPath("Name", "following-sibling::*[1]");
        util.findByXPath("Submit", "android.widget.Button", "following-sibling::*[1]");
        String orders = "//android.widget.TextView[contains(@text,'Order')]";
        util.clickElement(orders, "Order");
        util.clickElement(orders, "Order", true);
        util.clickElement(orders, "Order", 1);
        util.clickElement(orders, "Order", 0, true);
        util.clickElement("//android.widget.Switch", "Switch");
        // The eighteen calls above leave only seventeen taps, so one of them taps nothing. The two
        // events after these seventeen belong to the next two calls.
        assertEquals(Arrays.asList("tap 270 375", "tap 810 375", "tap 540 75", "tap 150 225", "tap 540 1835", "tap 540 1525", "tap 540 950",
                "tap 810 375", "tap 540 550", "tap 540 750", "tap 270 375", "tap 690 225", "tap 810 375", "tap 540 1525", "tap 540 1835",
                "tap 540 1835", "tap 540 1525"), events(3));
        util.clickAddPlus();
        util.findTextPreViewByXPath("线索/客户", "..");
        // Full strings are checked here, so the class and id of the node that was hit are tested,
        // not only the point.
        assertEquals(Arrays.asList("tap 905 20 android.view.ViewGroup com.example.shop:id/add",
                "tap 955 20 android.view.ViewGroup com.example.shop:id/scan"), device.events().subList(17, 19));

        util.inputTextByXPath("Note", "s");
        util.inputTextById("com.example.shop:id/name", "Bob");
        util.inputTextById("android.widget.EditText", "Bob", 0, "!");
        String source = driver.getPageSource();
        // Note must become Notes, which shows that inputTextByXPath adds to the existing text
        // instead of replacing it. The page source is passed as the failure message.
        assertTrue(source.contains("text=\"Notes\"") && source.contains("text=\"Bob!\""), source);
    }

    @Test
    public void scrollsToViews() throws Exception {
        assertEquals("Item 10", util.findByScrollElement("com.example.shop:id/list", "Item 10").getText());
        util.clickScrollElement("Item 1");
        assertEquals("Item 7", util.findByScrollElement("Item 7").getText());
        util.clickScrollElement("com.example.shop:id/list", "Item 2");
        // The scrolls are recorded on the list node with their offsets, and both clicks land at
        // 540 550.
        assertEquals(Arrays.asList("scroll android.widget.ScrollView com.example.shop:id/list 0 -1000",
                "scroll android.widget.ScrollView com.example.shop:id/list 0 1000", "tap 540 550 android.widget.TextView Item 1",
                "scroll android.widget.ScrollView com.example.shop:id/list 0 -400", "scroll android.widget.ScrollView com.example.shop:id/list 0 200",
                "tap 540 550 android.widget.TextView Item 2"), device.events());

        // Showing the screen again resets it and its events before the search that works by
        // swiping.
        device.show(new FileInputStream("letest/src/test/resources/screen.xml"));
        assertEquals("Item 10", util.findScroll("android.widget.TextView", "Item 10").getText());
        assertTrue(util.clickfindScroll("android.widget.TextView", "Item 9"));
        // findScroll and clickfindScroll swipe the whole screen between y 1280 and 640 in both
        // directions, then tap Item 9 at 540 1150.
        assertEquals(Arrays.asList("swipe 540 1280 540 640", "swipe 540 640 540 1280", "swipe 540 640 540 1280", "swipe 540 1280 540 640",
                "swipe 540 1280 540 640", "tap 540 1150 android.widget.TextView Item 9"), device.events());
    }

    @Test
    public void aViewThatNoScrollShowsIsNotFound() throws Exception {
        // When no swipe brings the text into view, clickfindScroll returns false. The count of 18
        // fixes how many events it makes before it gives up.
        assertFalse(util.clickfindScroll("android.widget.TextView", "Nothing"));
        assertEquals(18, device.events().size());
    }

    @Test
    public void tapsSwipesAndScreenshots() throws Exception {
        // The top, center and bottom taps are at x 10 and at a quarter, half and three quarters of
        // the 1920 height, which gives 480, 960 and 1440.
        util.clickOnScreen(100, 200);
        util.clickOnTop();
        util.clickOnCenter();
        util.clickOnBottom();
        // On the screen, the up swipe goes from 1440 to 480 at x 540. The left and right swipes
        // run between 810 and 270 of the 1080 width at y 960.
        util.swipeToUp(2, 1);
        util.swipeToDown(2, 1);
        util.swipeToLeft(2, 1);
        util.swipeToRight(2, 1);
        WebElement list = util.findViewById("com.example.shop:id/list");
        // With an element, the same swipes are placed on the list instead of the screen: y runs
        // from 1200 to 700, and the horizontal swipes are at y 950.
        util.swipeToUp(list, 2, 1);
        util.swipeToDown(list, 2, 1);
        util.swipeToLeft(list, 2, 1);
        util.swipeToRight(list, 2, 1);
        assertEquals(Arrays.asList("tap 100 200 android.widget.TextView Name", "tap 10 480 android.widget.TextView Item 1",
                "tap 10 960 android.widget.TextView Item 3", "tap 10 1440 android.widget.TextView Item 5", "swipe 540 1440 540 480",
                "swipe 540 480 540 1440", "swipe 810 960 270 960", "swipe 270 960 810 960", "swipe 540 1200 540 700",
                "swipe 540 700 540 1200", "swipe 810 950 270 950", "swipe 270 950 810 950"), device.events());

        File images = new File("test/image");
        // The folder is deleted first so that the file counts below start from zero.
        FileUtils.deleteDirectory(images);
        MobileUtil.debug = true;
        try {
            util.clickTextByXPath("Title");
            util.takeScreenSot("home");
            util.printElement("Order", driver.findElementsByXPath("//*[contains(@text,'Order')]"));
            // With debug set, these three calls leave exactly two files in test/image, and one of
            // them ends in _home.png.
            assertEquals(2, images.list().length);
            assertEquals(1, images.list((dir, name) -> name.endsWith("_home.png")).length);
            assertEquals(1920, ImageIO.read(images.listFiles()[0]).getHeight());
        } finally {
            // debug is static, so it is reset here to keep later tests from saving images. The
            // whole test folder is then removed.
            MobileUtil.debug = false;
            FileUtils.deleteDirectory(new File("test"));
        }
    }
}
