/*
 * Drives LeTest's adb-based input against stubs.Device and checks it by the device's ordered event
 * log and by dumps taken afterwards. Each test starts from screen.xml, which DeviceTest shows anew
 * before every test.
 */
package app.zaltatix.letest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/**
 * Gestures, keys and apps over adb, and screenshots.
 */
public class LeTestAdbTest extends DeviceTest {

    @Test
    public void gesturesKeysAndApps() throws Exception {
        // The keyboard shows only after the tap at 540,1675, which the log records as landing on
        // the EditText whose text is Note.
        assertFalse(letest.isKeyBoardShow());
        letest.clickScreen(540, 1675);
        assertTrue(letest.isKeyBoardShow());
        // %s is the space of adb input text, so the log reads text Big day.
        letest.inputText("Big%sday");
        // Key 67 deletes one character, so the field ends as NoteBig da: its text Note plus Big
        // day, less the final y.
        letest.sendKey(67);
        letest.swipe(540, 1400, 540, 1300, 1);
        // On the 1080x1920 screen, swipeToUp logs 540 1440 to 540 480: x at half the width, y from
        // 3/4 to 1/4 of the height. The left and right swipes likewise use 810 and 270 at y 960.
        letest.swipeToUp(2, 1);
        letest.swipeToDown(2, 1);
        letest.swipeToLeft(2, 1);
        letest.swipeToRight(2, 1);
        UiObject list = letest.nodeToUiObject(letest.getNodeFromElements("com.example.shop:id/list"));
        // Given a UiObject, the swipes stay inside it: 1200 to 700 vertically, and 810 to 270 at y
        // 950, instead of the screen-wide spans.
        letest.swipeToUp(list, 2, 1);
        letest.swipeToDown(list, 2, 1);
        letest.swipeToLeft(list, 2, 1);
        letest.swipeToRight(list, 2, 1);
        // The log shows a force-stop of the package ahead of am start, so am force-stop appears
        // twice.
        letest.startLauncherActivity("com.example.shop", ".MainActivity");
        letest.finishOpenedActivities("com.example.shop");
        assertEquals(Arrays.asList("tap 540 1675 android.widget.EditText Note", "text Big day", "keyevent 67",
                "swipe 540 1400 540 1300", "swipe 540 1440 540 480", "swipe 540 480 540 1440", "swipe 810 960 270 960",
                "swipe 270 960 810 960", "swipe 540 1200 540 700", "swipe 540 700 540 1200", "swipe 810 950 270 950",
                "swipe 270 950 810 950", "am force-stop com.example.shop", "am start -n com.example.shop/.MainActivity",
                "am force-stop com.example.shop"), device.events());
        assertEquals("NoteBig da", letest.getNodeFromElements("com.example.shop:id/note").getText());
        // the vertical swipes that started in the list scrolled it: up by 100 and 900 (its end), down
        // by 960, up and down by 500; the horizontal ones could not
        assertEquals("[0,450][1080,610]", letest.getNodeFromElements("Item 1").getBounds());
        assertEquals("[0,610][1080,810]", letest.getNodeFromElements("Item 2").getBounds());
    }

    @Test
    public void takesScreenshots() throws Exception {
        // Counts the files already in bin, so that the check holds when earlier runs left shots
        // there; before the first shot, bin may not exist.
        File bin = new File(letest.getProjectPath() + "bin");
        int shots = bin.exists() ? bin.list().length : 0;
        letest.takeScreenshot();
        letest.takeScreenshot("home");
        assertEquals(shots + 2, bin.list().length);
        // A named shot ends in -home.png, so the name becomes a suffix of the file name.
        assertTrue(bin.list((dir, name) -> name.endsWith("-home.png")).length > 0);
        File file = new File("letest/target/shots/screen.png");
        letest.takeScreenshotFile(file.getPath());
        BufferedImage image = ImageIO.read(file);
        assertEquals(1080, image.getWidth());
        assertEquals(1920, image.getHeight());
        // takeScreenFile writes the name plus .png in the user's home folder, which is where the
        // next line reads it.
        letest.takeScreenFile("letest-screen");
        assertTrue(ImageIO.read(new File(System.getProperty("user.home"), "letest-screen.png")).getHeight() == 1920);
    }
}
