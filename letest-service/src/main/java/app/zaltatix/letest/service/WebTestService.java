/*
 * Gives each JUnit test a fresh Selenium browser session and ends it afterwards. setUp builds a
 * RemoteWebDriver at the URL from getRemoteUrl when isRemote is set, or a local ChromeDriver
 * otherwise. It then optionally loads the configured home page and wraps the driver in a WebUtil
 * for the test to use, and tearDown quits the driver. The static debug and isRemote flags come
 * from the project properties and are shared by all instances.
 */
package app.zaltatix.letest.service;

import app.zaltatix.letest.PropUtil;
import app.zaltatix.letest.util.WebUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.openqa.selenium.remote.RemoteWebDriver;

/**
 * TestService：测试用例基类，继承后对应测试用例类的每个测试方法都会在执行之前调用setUp方法 执行之后调用tearDown方法
 */
public class WebTestService extends TestService {
    public static final Logger log = LogManager.getLogger(WebTestService.class.getName());
    protected Map<String, String> resultMap;
    public WebDriver driver;
    public DesiredCapabilities capabilities = DesiredCapabilities.chrome();
    public static boolean debug = false;
    // 是否使用远程web自动化
    public static boolean isRemote = false;
    /**
     * 是否在setUp中打开配置的首页
     */
    public boolean isGetDelaultPage = true;

    public static PropUtil propUtil = PropUtil.getInstance(projectFile);
    public WebUtil util;

    static {
        // Read once at class load, so every test in the JVM shares the same debug and remote/local
        // choice.
        debug = propUtil.getPropBoolean("debug");
        isRemote = propUtil.getPropBoolean("isRemote");
    }

    /**
     * setUp：测试开始方法，在此进行测试环境的初始化
     *
     * @throws Exception 抛出所有异常
     */
    @BeforeEach
    public void setUp() throws Exception {
        // These capabilities reach only the remote driver; the local ChromeDriver is created
        // without them.
        capabilities.setCapability("takesScreenshot", true);
        capabilities.setCapability("ignoreProtectedModeSettings", true);
        if (isRemote) {
            driver = new RemoteWebDriver(getRemoteUrl(), capabilities);
        } else {
            driver = new ChromeDriver();
        }
        // The window is maximized only when the home page is opened. The URL is appServerURL
        // followed by the trimmed homepage value.
        if (isGetDelaultPage) {
            driver.get(appServerURL + PropUtil.getInstance(projectFile).getProp("homepage").trim());
            driver.manage().window().maximize();// 窗口最大化
        }
        // util is rebuilt in each setUp so it wraps the new driver, not the previous test's closed
        // one.
        util = new WebUtil(driver);
    }


    /**
     * tearDown：测试结束后执行的方法，在此进行测试环境的清理
     *
     * @throws Exception 抛出所有异常
     */
    @AfterEach
    public void tearDown() throws Exception {
        // driver stays null if setUp threw before assigning it.
        if (driver != null) {
            driver.quit();
        }
    }



    public WebTestService() {}

    /**
     * Passing false makes setUp skip both loading the home page and maximizing the window.
     */
    public WebTestService(boolean isGetDelaultPage) {
        this.isGetDelaultPage = isGetDelaultPage;
    }

    public WebTestService(WebDriver driver) {
        // If setUp still runs for this instance, it replaces both driver and util.
        this.driver = driver;
        util = new WebUtil(driver);
    }

    public URL getRemoteUrl() throws MalformedURLException {

        String host = PropUtil.getInstance(projectFile).getProp("remote.machine").trim();
        String port = PropUtil.getInstance(projectFile).getProp("remote.port").trim();
        if (!host.contains("http://")) {
            host = "http://" + host;
        }
        if (!port.equals("") && port != null) {
            port = ":" + port;
        } else {
            port = "";
        }
        String remoteUrl = host + port + "/wd/hub";
        log.info("RemoteUrl=" + remoteUrl);
        return new URL(remoteUrl);
    }
}
