package app.zaltatix.letest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * LeTest's link to adb, through adb command lines.
 */
public class AdbService {
    public static final Logger log = LogManager.getLogger(AdbService.class.getSimpleName());
    /**
     * The adb command, found on PATH.
     */
    public static String adbLocation = "adb";
    private Device target;

    /**
     * args are adb's own: {"-s", serial} chooses that device, {""} whichever one is attached.
     */
    public AdbService(String[] args) {
        String serial = args.length > 1 && args[0].equals("-s") ? args[1] : "";
        for (String line : new String(run("devices"), StandardCharsets.UTF_8).split("\n")) {
            String[] columns = line.trim().split("\\s+");
            if (columns.length == 2 && columns[1].equals("device") && (serial.equals("") || serial.equals(columns[0]))) {
                target = new Device(columns[0]);
                break;
            }
        }
    }

    /**
     * The chosen device, or null when it is not attached.
     */
    public Device getTarget() {
        return target;
    }

    /**
     * Writes a PNG of the device's screen to path, creating missing folders.
     */
    public void getDeviceImage(String path) throws IOException {
        File file = new File(path);
        if (file.getAbsoluteFile().getParentFile() != null) {
            file.getAbsoluteFile().getParentFile().mkdirs();
        }
        Files.write(file.toPath(), run("-s", target.getSerialNumber(), "exec-out", "screencap", "-p"));
        log.info("screenshot " + path);
    }

    public void getDumpUiHierarchyFile(File file) {
        getUiHierarchyFile(file);
    }

    /**
     * Dumps the screen's hierarchy on the device and pulls it to file.
     */
    public void getUiHierarchyFile(File file) {
        String remote = "/data/local/tmp/uidump.xml";
        run("-s", target.getSerialNumber(), "shell", "uiautomator", "dump", remote);
        run("-s", target.getSerialNumber(), "pull", remote, file.getAbsolutePath());
    }

    /**
     * Runs adb with these arguments and returns its standard output; a failure is logged and
     * gives what was read.
     */
    private byte[] run(String... args) {
        List<String> command = new ArrayList<>(Arrays.asList(adbLocation));
        command.addAll(Arrays.asList(args));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
            try (InputStream in = process.getInputStream()) {
                in.transferTo(out);
            }
            process.waitFor();
        } catch (IOException | InterruptedException e) {
            log.info(String.join(" ", command) + " failed: " + e.getMessage());
        }
        return out.toByteArray();
    }

    /**
     * A device listed by adb devices.
     */
    public static class Device {
        private final String serialNumber;

        public Device(String serialNumber) {
            this.serialNumber = serialNumber;
        }

        public String getSerialNumber() {
            return serialNumber;
        }
    }
}
