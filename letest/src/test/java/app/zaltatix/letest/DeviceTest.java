package app.zaltatix.letest;

import org.junit.jupiter.api.BeforeEach;

import stubs.Device;

/**
 * Shows the test screen on the stand-in device, then hands each test LeTest in both versions
 * over the shipped settings.
 */
public abstract class DeviceTest {
    Device device = new Device();
    LeTest letest;
    LeTest letest2;

    @BeforeEach
    public void showScreen() throws Exception {
        device.show(getClass().getResourceAsStream("/screen.xml"));
        letest = LeTest.getInstanceV1("/project.properties");
        letest2 = LeTest.getInstanceV2("/project.properties");
    }
}
