package app.zaltatix.letest.service;

import app.zaltatix.letest.PropUtil;

/**
 * The base of LeTestService and WebTestService: the settings file and the web application's
 * base URL read from it.
 */
public class TestService {
    /**
     * Joined to the working folder by PropUtil.getInstance(fileName).
     */
    public static String projectFile = "/project.properties";
    public static String appServerURL = PropUtil.getInstance(projectFile).getProp("appServerURL").trim();

    public void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }
}
