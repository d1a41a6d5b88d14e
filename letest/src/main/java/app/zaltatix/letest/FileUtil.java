/*
 * One static helper copies a file through java.nio and reports an IOException only to the log4j
 * logger named by the simple class name, at info level.
 */
package app.zaltatix.letest;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class FileUtil {
    public static final Logger log = LogManager.getLogger(FileUtil.class.getSimpleName());

    /**
     * Copies source over target. A failure is logged, not thrown.
     */
    public static void copy(File source, File target) {
        try {
            // REPLACE_EXISTING lets the copy overwrite a file already at target instead of failing
            // on it.
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            log.info("copy " + source + " to " + target + " failed: " + e.getMessage());
        }
    }
}
