package app.zaltatix.letest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * The settings, read from the shipped project.properties and from a second file.
 */
public class PropUtilTest {

    @Test
    public void readsSharedSettingsAndAddsASecondFile() throws Exception {
        PropUtil prop = PropUtil.getInstance("/project.properties");
        assertEquals("emulator-5554", prop.getProp("device"));
        assertFalse(prop.getPropBoolean("debug"));

        File second = new File("letest/target/prop-second.properties");
        Files.write(second.toPath(), "prop.name=价格\nprop.unset=${prop.unset}\nprop.flag=TRUE\n".getBytes(StandardCharsets.UTF_8));
        assertEquals(prop, PropUtil.getInstance("/letest/target/prop-second.properties"));
        assertEquals("价格", prop.getProp("prop.name"));
        assertEquals("", prop.getProp("prop.unset"));
        assertFalse(prop.getPropBoolean("prop.unset"));
        assertTrue(prop.getPropBoolean("prop.flag"));
        assertFalse(prop.getPropBoolean("prop.absent"));
        assertEquals("emulator-5554", prop.getProp("device"));
        // absent from the working folder, so read from the class output folder that holds this package
        File classes = new File(PropUtil.class.getResource("").toURI()).getParentFile().getParentFile().getParentFile();
        Files.write(new File(classes, "prop-fallback.properties").toPath(), "prop.fallback=found\n".getBytes(StandardCharsets.UTF_8));
        PropUtil.getInstance("/prop-fallback.properties");
        assertEquals("found", prop.getProp("prop.fallback"));

        prop.setProp("prop.saved", "yes");
        // written to the class output folder, as the working folder has no src/main/resources
        String saved = new String(Files.readAllBytes(new File(PropUtil.class.getResource("/project.properties").toURI()).toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(saved.contains("prop.saved=yes") && saved.contains("device=emulator-5554"), saved);
    }
}
