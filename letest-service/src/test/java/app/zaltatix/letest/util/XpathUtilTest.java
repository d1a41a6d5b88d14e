/*
 * Writes a small properties file under letest-service/target and loads it through XpathUtil. It
 * checks how values are read, how they are written back to that file, and that project.properties
 * is left untouched. It then checks how PriceUtil parses and formats prices under two default
 * locales.
 */
package app.zaltatix.letest.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.jupiter.api.Test;

/**
 * The settings on XpathUtil's own instance, and PriceUtil.
 */
public class XpathUtilTest {

    @Test
    public void readsAFileAndWritesItBack() throws Exception {
        File second = new File("letest-service/target/xpath.properties");
        Files.write(second.toPath(), "login.button=//button[text()='登录']\nlogin.unset=${x}\nlogin.flag= true \n".getBytes(StandardCharsets.UTF_8));
        XpathUtil util = XpathUtil.getInstance("/letest-service/target/xpath.properties");
        // A later getInstance with another path gives an equal instance, which still reads the
        // first file.
        assertEquals(util, XpathUtil.getInstance("/other.properties"));
        assertEquals("//button[text()='登录']", util.getProp("login.button"));
        // A ${x} value with nothing to fill it reads as "". Empty and absent values read false,
        // while the padded true still counts as true.
        assertEquals("", util.getProp("login.unset"));
        assertFalse(util.getPropBoolean("login.unset"));
        assertTrue(util.getPropBoolean("login.flag"));
        assertFalse(util.getPropBoolean("login.absent"));

        File settings = new File("project.properties");
        byte[] shipped = Files.readAllBytes(settings.toPath());
        try {
            // The saved value is stored trimmed, and existing keys stay in the file.
            util.setProp("login.saved", " yes ");
            String written = new String(Files.readAllBytes(second.toPath()), StandardCharsets.ISO_8859_1);
            assertTrue(written.contains("login.saved=yes") && written.contains("login.flag"), written);
            // project.properties must keep its bytes, and the finally block writes them back
            // whatever happens.
            assertArrayEquals(shipped, Files.readAllBytes(settings.toPath()));
        } finally {
            Files.write(settings.toPath(), shipped);
        }
    }

    @Test
    public void convertsPricesBothWays() {
        // The ¥ sign and thousands commas are dropped. Text that cannot be parsed gives 0.0.
        assertEquals(1789.0, PriceUtil.priceToDouble("¥1,789.00"));
        assertEquals(1789.5, PriceUtil.priceToDouble("1789.50"));
        assertEquals(0.0, PriceUtil.priceToDouble("¥abc"));
        // Thousands are grouped, and a zero fraction is left out.
        assertEquals("1,789", PriceUtil.doubleToPrice(1789.0));
        assertEquals("1,789.5", PriceUtil.doubleToPrice(1789.5));
        Locale locale = Locale.getDefault();
        // Under a German default locale the comma and point keep their meaning, so neither
        // direction follows the default locale. The original locale is restored afterwards.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals(1789.0, PriceUtil.priceToDouble("¥1,789.00"));
            assertEquals("1,789.5", PriceUtil.doubleToPrice(1789.5));
        } finally {
            Locale.setDefault(locale);
        }
    }
}
