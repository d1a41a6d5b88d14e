package app.zaltatix.letest;

/**
 * Connects to a device that is not attached; LeTest ends the JVM before the last line.
 */
public class MissingDevice {
    public static void main(String[] args) {
        new LeTest("/project.properties", LeTest.UIAUTOMATOR1, "emulator-0000");
        System.exit(0);
    }
}
