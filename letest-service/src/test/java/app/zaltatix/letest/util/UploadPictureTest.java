/*
 * Opens a Swing window with one focused text field and checks that MobileUtil.uploadPicture
 * delivers the path to it as typed keys. The field's action listener records its text on each
 * Enter. The expected list therefore shows Enter pressed once on the empty field and once after
 * the path.
 */
package app.zaltatix.letest.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * uploadPicture types the path into the focused window of this machine (Xvfb in CI).
 */
public class UploadPictureTest {

    @Test
    public void pastesThePathIntoTheFocusedField() throws Exception {
        JFrame frame = new JFrame("Open picture");
        JTextField field = new JTextField(40);
        List<String> entered = new CopyOnWriteArrayList<>();
        field.addActionListener(e -> entered.add(field.getText()));
        // The window is built on the Swing event thread, and invokeAndWait blocks until that is
        // done.
        SwingUtilities.invokeAndWait(() -> {
            frame.add(field);
            frame.pack();
            frame.setVisible(true);
            field.requestFocus();
        });
        // Focus arrives asynchronously, so the test waits up to five seconds before asserting it.
        for (int i = 0; i < 50 && !field.isFocusOwner(); i++) {
            Thread.sleep(100);
        }
        try {
            assertTrue(field.isFocusOwner());
            new MobileUtil().uploadPicture("/tmp/pictures/car.png");
            assertEquals(Arrays.asList("", "/tmp/pictures/car.png"), entered);
        } finally {
            frame.dispose();
        }
    }
}
