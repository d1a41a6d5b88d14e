/*
 * Base class for device UI tests. Before each test it rebuilds two shared LeTest handles from
 * projectFile. Its helpers then drive the app through letest by tapping the 工作台 tab, scrolling a
 * list to an app name, and tapping texts or screen points, with fixed sleeps between steps. Four
 * enter methods record the WebView's right and bottom edges in webViewWidth and webViewHeight, and
 * the active*Panel methods tap at points derived from those values, so one of those four must run
 * first. serial and env are read from properties when the class loads and are shared by all test
 * instances.
 */
package app.zaltatix.letest.service;

import app.zaltatix.letest.LeTest;
import app.zaltatix.letest.Node;
import app.zaltatix.letest.PropUtil;
import app.zaltatix.letest.UiObject;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.remote.DesiredCapabilities;

/**
 * TestService：测试用例基类，继承后对应测试用例类的每个测试方法都会在执行之前调用setUp方法 执行之后调用tearDown方法
 */
public class LeTestService extends TestService {
    public static final Logger log = LogManager.getLogger(LeTestService.class.getName());
    /**
     * Created empty in the constructor. JUnit 5's default lifecycle makes a new instance per test
     * method, so each test starts with its own map.
     */
    protected Map<String, String> resultMap;
    public WebDriver driver;
    public DesiredCapabilities capabilities = DesiredCapabilities.chrome();
    /**
     * Static, so both handles are shared by every instance and replaced in each setUp. The helpers
     * below use only letest.
     */
    public static LeTest letest;
    public static LeTest letest2;

    /**
     * Assigned once in the static block below, from the trimmed device value of the properties
     * read through projectFile.
     */
    public static final String serial;
    public static Duration duration = Duration.ofMillis(500);
    /**
     * environment：环境变量
     */
    public static String env = PropUtil.getInstance().getProp("environment").trim();

    /**
     * Right and bottom edges of the WebView measured by the enter methods. They stay 0 until one
     * of them runs.
     */
    public int webViewWidth = 0;
    public int webViewHeight = 0;

    static {
        serial = PropUtil.getInstance(projectFile).getProp("device").trim();
    }

    /**
     * setUp：测试开始方法，在此进行测试环境的初始化
     *
     * @throws Exception 抛出所有异常
     */
    @BeforeEach
    public void setUp() throws Exception {
        // A failure is printed and ends setUp, so the test does not run on an earlier instance.
        try {
            letest = LeTest.getInstanceV1(projectFile);
            letest2 = LeTest.getInstanceV2(projectFile);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * tearDown：测试结束后执行的方法，在此进行测试环境的清理
     *
     * @throws Exception 抛出所有异常
     */
    @AfterEach
    public void tearDown() throws Exception {
    }

    @Override
    public void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupted flag that Thread.sleep cleared, so callers further up can
            // still see the interrupt.
            Thread.currentThread().interrupt();
        }
    }

    public LeTestService() {
        resultMap = new HashMap<String, String>();
    }

    public void enterWeworkShell() {
        letest.startLauncherActivity("com.tencent.wework", ".launch.LaunchSplashActivity");
        letest.sleep(3000L);
    }

    /**
     * Result lies in [min, max], each value equally likely. nextInt throws when max < min.
     * Example: min 5, max 10 gives 0..5, plus 5 = 5..10.
     */
    public int getRandom(int min, int max) {
        Random random = new Random();
        return random.nextInt(max - min + 1) + min;
    }

    /**
     * 进入工作台A版
     */
    public void enterWorkDesk(String appName) {
        LeTest.debug = false;
        letest.sleep(5000L);

        // 点击工作台菜单
        Node workDeskNode = letest.getNodeFromElements("工作台");

        letest.clickNode(workDeskNode);
        letest.sleep(1000);
        letest.clickScrollUiObject(appName, "android.support.v7.widget.RecyclerView");
        letest.sleep(5000L);
        // Reuses the Node found before the app was opened rather than looking up 工作台 again, then
        // waits before measuring the WebView.
        letest.clickNode(workDeskNode);
        letest.sleep(3000L);
        // Takes the first android.webkit.WebView node and stores its right and bottom coordinates,
        // which equal its size only when the view starts at 0,0.
        Node node = letest.getNodeFromElements(0, "android.webkit.WebView");
        webViewWidth = node.getRight();
        webViewHeight = node.getBottom();
    }

    /**
     * 通过门店进入打包详情
     */
    public void enterAppByShop(String appName, String shopName) {
        LeTest.debug = false;
        letest.sleep(5000L);

        Node workDeskNode = letest.getNodeFromElements("工作台");
        // 从元素列表中获取“工作台”这个元素Node
        letest.clickNode(workDeskNode);
        letest.sleep(1000);
        letest.clickScrollUiObject(appName, "android.support.v7.widget.RecyclerView");// 通过scrollUiObject方法查找appName，直到找到并点击
        letest.sleep(3000L);
        letest.clickUiObject(shopName);
        letest.sleep(5000L);

        letest.clickNode(workDeskNode);
        letest.sleep(3000L);
        Node node = letest.getNodeFromElements(0, "android.webkit.WebView");
        webViewWidth = node.getRight();
        webViewHeight = node.getBottom();
    }

    /**
     * 进入试驾订单
     */
    public void enterTestDriver(String appName) {
        LeTest.debug = false;
        letest.sleep(3000L);

        // 点击工作台菜单
        Node workDeskNode = letest.getNodeFromElements("工作台"); // 从元素列表中获取“工作台”这个元素Node

        letest.clickNode(workDeskNode);
        letest.sleep(1000);
        letest.clickScrollUiObject(appName, "android.support.v7.widget.RecyclerView"); // 通过scrollUiObject方法查找appName，直到找到并点击
        letest.sleep(5000L);
        Node testDriverOrder = letest.getNodeFromElements("试驾订单");
        letest.clickNode(testDriverOrder);

        // Unlike enterWorkDesk, this looks up the com.tencent.tbs.core.webkit.WebView class, and
        // it measures right after tapping 试驾订单 with no sleep.
        Node node = letest.getNodeFromElements(0, "com.tencent.tbs.core.webkit.WebView");
        webViewWidth = node.getRight();
        webViewHeight = node.getBottom();
    }

    /**
     * 进入待办清单
     */
    public void enterTaskList(String appName) {
        LeTest.debug = false;
        letest.sleep(3000L);
        // 点击工作台菜单
        Node workDeskNode = letest.getNodeFromElements("工作台"); // 从元素列表中获取“工作台”这个元素Node
        letest.clickNode(workDeskNode);
        letest.sleep(1000);
        letest.clickScrollUiObject(appName, "android.support.v7.widget.RecyclerView"); // 通过scrollUiObject方法查找appName，直到找到并点击
        letest.sleep(5000L);
        Node node = letest.getNodeFromElements(0, "com.tencent.tbs.core.webkit.WebView");
        webViewWidth = node.getRight();
        webViewHeight = node.getBottom();
        // Taps a quarter of the way across and 10 pixels above the measured bottom edge. With
        // right 1080 and bottom 1920 that is 270, 1910.
        letest.clickScreen(webViewWidth / 4, webViewHeight - 10);
    }

    /**
     * 进入应用
     */
    public void enterApp(String appName) {
        LeTest.debug = false;
        letest.sleep(3000L);
        // 点击工作台菜单
        UiObject workDesk = letest.findTextUiObject("工作台");
        letest.clickUiObject(workDesk);// 通过findText方法查找“工作台”，找到后点击
        letest.sleep(1000);
        // Unlike the other enter methods, this stops after opening the app and leaves webViewWidth
        // and webViewHeight as they were.
        letest.clickScrollUiObject(appName, "android.support.v7.widget.RecyclerView"); // 通过scrollUiObject方法查找appName，直到找到并点击
    }


    /**
     * 从订单列表获取sap单号。待优化
     */
    public String orderListGetSapOrdId(int index) {
        UiObject sapIdObject = letest.findTextUiObject("sap单号", index);
        String sapId = sapIdObject.getText();
        // The label "sap单号：" is six characters, so adding 6 skips it: "sap单号：12345" gives "12345".
        // Without that label, indexOf gives -1 and the result starts at index 5.
        sapId = sapId.substring(sapId.indexOf("sap单号：") + 6, sapId.length());
        return sapId;
    }

    /**
     * letest刷新页面方法
     */
    public void refreshOrderList() {
        Node node = letest.getNodeFromElementNext("订单列表", 1);
        letest.clickNode(node);
        letest.clickUiObject("刷新");
    }

    /**
     * letest刷新页面方法
     */
    public void refreshPage(String title) {
        // Clicks the node getNodeFromElementNext returns for the title with argument 1, then the
        // 刷新 text. refreshOrderList does the same with the title 订单列表.
        Node node = letest.getNodeFromElementNext(title, 1);
        letest.clickNode(node);
        letest.clickUiObject("刷新");
    }

    /**
     * 清空输入框输入内容
     */
    public void clearEditbox() {
        // Sends key code 67 ten times, then key code 112 ten times. What each code removes depends
        // on letest.sendKey.
        for (int i = 0; i < 10; i++) {
            letest.sendKey(67);
        }
        for (int i = 0; i < 10; i++) {
            letest.sendKey(112);
        }
    }

    public void clickBottom() {
        // Uses the static screen size in LeTest, not the measured WebView: half the width, 30
        // pixels above the bottom.
        letest.clickScreen(LeTest.width / 2, LeTest.height - 30);
    }

    /**
     * 点击Android H5 web页面的屏幕底部，用来激活一次悬浮框
     */
    public void activeBottomPanel() {
        letest.clickScreen(webViewWidth / 2, webViewHeight - 30);
    }

    /**
     * 点击Android H5 web页面的屏幕中部，用来激活一次悬浮框
     */
    public void activeCenterPanel() {
        letest.clickScreen(webViewWidth / 2, webViewHeight / 2);
    }

    /**
     * 点击Android H5 web页面的顶部，用来激活一次悬浮框
     */
    public void activeTopPanel() {
        // The y value is a fixed 30 pixels from the top, whatever the WebView height.
        letest.clickScreen(webViewWidth / 2, 30);
    }


}
