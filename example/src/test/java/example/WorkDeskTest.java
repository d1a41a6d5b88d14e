package example;

import java.io.FileInputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.zaltatix.letest.service.LeTestService;
import stubs.Device;

/**
 * Opens an app from the work desk on the stand-in device and prints what LeTest found there.
 */
public class WorkDeskTest extends LeTestService {
    static Device device = new Device();

    @BeforeAll
    public static void showScreen() throws Exception {
        device.show(new FileInputStream("screen.xml"));
    }

    @Test
    public void entersTheWorkDesk() throws Exception {
        enterWorkDesk("订单助手");
        System.out.println("web view: " + webViewWidth + "x" + webViewHeight);
        System.out.println("the device received: " + device.events());
    }
}
