/*
 * Exercises LeTest's lookups on UI hierarchy dumps of screen.xml, and the taps, typing and swipes
 * made from them. Results are checked through Node fields, dom4j Elements and Device's event log.
 * A test can show screen.xml again partway through, which resets both the scroll and the log
 * before the next case.
 */
package app.zaltatix.letest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.dom4j.Element;
import org.junit.jupiter.api.Test;


/**
 * Locating views in UI hierarchy dumps, tapping and typing on them, and scrolling
 * until a view shows.
 */
public class LeTestDumpTest extends DeviceTest {

    @Test
    public void locatesViewsInDumps() throws Exception {
        // Bounds come back as the dump's text: here the right half of the 1080-wide screen.
        Node cancel = letest.getNodeFromElements("Cancel");
        assertEquals("[540,300][1080,450]", cancel.getBounds());
        assertEquals("android.widget.EditText", letest.getNodeFromElements("com.example.shop:id/name").getViewClass());
        assertEquals("Order 67890", letest.getNodeFromElements("Order", null, 1, false).getText());
        // With an int first, the lookup takes the EditText at position 1, Note, which is the
        // second of the two EditTexts.
        assertEquals("Note", letest.getNodeFromElements(1, "android.widget.EditText").getText());
        assertEquals(2, letest.getNodeList("Order").size());
        // Index 1 from Name moves to the next node, the name EditText.
        assertEquals("com.example.shop:id/name", letest.getNodeFromElementNext("Name", 1).getResourceId());
        assertEquals("Submit", letest.getNodeNoShowElementNext("Cancel", -1).getText());
        assertEquals("com.example.shop:id/row", letest.getNodeParentFromElements("Name").getResourceId());
        assertEquals("Title", letest.getNodeByXpath("//node[@resource-id='com.example.shop:id/title']").getText());
        assertEquals(2, letest.getNodesByXpath("//node[@class='android.widget.EditText']").size());
        // The dump is written to the home folder under uidump followed by the serial,
        // emulator-5554.
        letest.shellUiHierarchyFile();
        assertTrue(new File(System.getProperty("user.home"), "uidumpemulator-5554.xml").length() > 0);

        // version 2: the in-app dump, unless the outer one (holding the status bar too) is larger
        assertEquals("Cancel", letest2.getNodeFromElements("Cancel").getText());
        // The clock belongs to the status bar, so it is found only in the outer dump.
        assertEquals("12:00", letest2.getNodeFromElements("com.android.systemui:id/clock").getText());
        // Starting the shop makes it the foreground app that the in-app dump follows, and the
        // clock must still be found.
        letest2.startLauncherActivity("com.example.shop", ".Main");
        assertEquals("12:00", letest2.getNodeFromElements("com.android.systemui:id/clock").getText());
    }

    @Test
    public void dumpLookUpsMatchIdsTextsAndIndexes() throws Exception {
        assertEquals("Submit", letest.getNodeFromElements("com.example.shop:id/submit").getText());
        // The one-argument lookup needs the whole text, so Order alone gives null; the
        // four-argument form finds Order 67890 both with index 1 and with index 5.
        assertNull(letest.getNodeFromElements("Order"));
        assertEquals("Order 67890", letest.getNodeFromElements("Order", null, 5, false).getText());
        // Index -1 from Cancel gives null here, while getNodeNoShowElementNext with -1 from Cancel
        // gives Submit.
        assertNull(letest.getNodeFromElements("Cancel", -1));
        // Text and class must both match: Submit is a Button, so asking for a TextView gives null.
        assertNull(letest.getNodeFromElements("Submit", "android.widget.TextView"));
        List<Element> all = letest.getAllNode(new File(System.getProperty("user.home"), "uidumpemulator-5554.xml"));
        assertEquals("Name", all.get(1).attributeValue("text"));
        assertEquals("com.example.shop:id/row", all.get(3).attributeValue("resource-id"));
        Node item = letest.getNodeFromElements("Item 10");
        // Item 10 is off the screen, and all four of its int edges read 0.
        assertEquals(0, item.getLeft() + item.getTop() + item.getRight() + item.getBottom());
        assertTrue(item.isClickable() && item.isEnabled() && !item.isScrollable() && !item.isFocused());
    }

    @Test
    public void tapsAndTypesOnDumpedNodes() throws Exception {
        letest.clickNode("Submit", 0);
        // Taps land at the centre of the bounds: Cancel's [540,300][1080,450] gives (540+1080)/2 =
        // 810 and (300+450)/2 = 375.
        letest.clickNode("Cancel", "android.widget.Button");
        letest.clickNode("Title", "android.widget.TextView", 0);
        // Matching by contains: Order 6 taps Order 67890 at 540 1835.
        letest.clickNodeContains("Order 6");
        letest.clickUiObject(letest.nodeToUiObject(letest.getNodeFromElements("Name")));
        letest.clickNodeByXpath("//node[@text='Item 1']");
        letest.clickNodeByXpath("Submit", 2, 1, new int[]{0});
        // The field is tapped before typing, so the log holds a tap on the EditText and then text
        // Ann.
        letest.inputNodeByXpath("Name", 0, 1, null, "Ann");
        assertEquals(Arrays.asList("tap 270 375 android.widget.Button Submit", "tap 810 375 android.widget.Button Cancel",
                "tap 540 75 android.widget.TextView Title", "tap 540 1835 android.widget.TextView Order 67890",
                "tap 150 225 android.widget.TextView Name", "tap 540 550 android.widget.TextView Item 1",
                "tap 150 225 android.widget.TextView Name", "tap 690 225 android.widget.EditText com.example.shop:id/name",
                "text Ann"), device.events());
        assertEquals("Ann", letest.getNodeFromElements("com.example.shop:id/name").getText());
    }

    @Test
    public void scrollsUntilTheViewShows() throws Exception {
        // one swipe shows the top of Item 10, clipped by the list
        assertEquals("[0,1290][1080,1450]", letest.findScrollNodeText("Item 10").getBounds());
        // One screen-wide upward swipe, from 1440 to 480 (3/4 and 1/4 of 1920), was enough.
        assertEquals(Arrays.asList("swipe 540 1440 540 480"), device.events());
        letest.clickScrollNodeContains("Item 9");
        // Item 9 needs no further swipe, so the second event is already its tap.
        assertEquals("tap 540 1190 android.widget.TextView Item 9", device.events().get(1));

        device.show(getClass().getResourceAsStream("/screen.xml"));
        assertEquals("Item 8", letest.findScrollNodeText("android.widget.ScrollView", "com.example.shop:id/list", "Item 8").getText());
        // The list-scoped scroll drags 1000 pixels, from 950 to -50, which ends above the top of
        // the screen.
        assertEquals(Arrays.asList("swipe 540 950 540 -50"), device.events());
        device.show(getClass().getResourceAsStream("/screen.xml"));
        UiObject list = letest.nodeToUiObject(letest.getNodeFromElements("com.example.shop:id/list"));
        assertEquals("Item 10", letest.clickScrollText(list, "Item 10").getText());
        assertEquals("Item 10", letest.findScrollText("Item 10").getText());
        // clickScrollText swipes twice within the list before tapping Item 10; findScrollText then
        // finds it with no swipe, because the list stayed scrolled.
        assertEquals(Arrays.asList("swipe 540 1200 540 700", "swipe 540 1200 540 700", "tap 540 1350 android.widget.TextView Item 10"),
                device.events());
    }
}
