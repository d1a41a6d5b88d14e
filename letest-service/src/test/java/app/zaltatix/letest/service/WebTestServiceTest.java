/*
 * Checks that WebTestService opens the index.html of appServerURL in a local ChromeDriver. It then
 * starts a chromedriver process on remote.port with base path /wd/hub, sets isRemote and checks
 * the same page in a remote WebDriver. The pages are served by WebPages.
 */
package app.zaltatix.letest.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.Socket;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.openqa.selenium.chrome.ChromeDriver;

/**
 * setUp opens appServerURL + homepage in a local Chrome, or in a remote WebDriver when
 * isRemote, and hands the test util.
 */
public class WebTestServiceTest extends WebTestService {

    @BeforeAll
    public static void servePages() throws Exception {
        WebPages.serve();
    }

    /**
     * Returns true once something accepts a TCP connection on the port. The test uses it to wait
     * for chromedriver to start.
     */
    static boolean isListening(int port) {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Test
    public void opensTheHomePageLocallyThenRemotely() throws Exception {
        assertTrue(driver instanceof ChromeDriver);
        assertEquals(appServerURL + "/index.html", driver.getCurrentUrl());
        assertEquals("LeTest web page", driver.getTitle());
        assertEquals("OK", util.findViewById("ok").getText());
        // The local driver is closed before setUp builds the remote one.
        tearDown();

        Process chromedriver = new ProcessBuilder("chromedriver", "--port=" + propUtil.getProp("remote.port"), "--url-base=/wd/hub").start();
        isRemote = true;
        try {
            // Polls up to 100 times at 100 ms each, about ten seconds in all. If the port never
            // opens, setUp still runs.
            for (int i = 0; i < 100 && !isListening(Integer.parseInt(propUtil.getProp("remote.port"))); i++) {
                Thread.sleep(100);
            }
            setUp();
            assertFalse(driver instanceof ChromeDriver);
            assertEquals(appServerURL + "/index.html", driver.getCurrentUrl());
            assertEquals("OK", util.findTextByXPath("OK").getText());
        } finally {
            isRemote = false;
            tearDown();
            chromedriver.destroy();
        }
    }
}
