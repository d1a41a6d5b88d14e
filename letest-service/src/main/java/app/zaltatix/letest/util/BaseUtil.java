/*
 * Declares the abstract operations the Android and web helpers implement: finding elements by
 * resource id or by text through XPath, optionally narrowed by view class and position, plus
 * clicking, typing, scrolling and tapping screen coordinates. The static fields width, height,
 * serial, debug and duration belong to the class, so every subclass and caller reads and writes
 * the same values. The two driver fields are per instance and start null because nothing here
 * assigns them, so a subclass or caller must set the one its implementation uses.
 */
package app.zaltatix.letest.util;

import io.appium.java_client.android.AndroidDriver;

import java.time.Duration;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

/**
 * 父类工具类
 * Abstract contract shared by the Android and web helpers.
 */
public abstract class BaseUtil {
    public static final Logger log = LogManager.getLogger(BaseUtil.class.getSimpleName());
    /**
     * androidDriver：android对象
     */
    public AndroidDriver<?> mobiledriver;

    /**
     * driver：在web端的对象
     */
    public WebDriver driver;
    /**
     * Static, so changing it changes the value every helper sees.
     */
    public static Duration duration = Duration.ofMillis(500);
    /**
     * 屏幕的宽
     */
    public static int width = 0;
    /**
     * 屏幕的高
     */
    public static int height = 0;
    /**
     * Static with no initial value, so it stays null until some code assigns it, and that one
     * assignment is seen by every helper.
     */
    public static String serial; // 测试用的机型序列号

    public static boolean debug = false; // 设置输出log日志

    public abstract void sleep(long mills);

    public abstract void clickViewById(String resourceId);

    /**
     * 通过resourceID成员查找Android元素
     */
    public abstract WebElement findViewById(String resourceID);

    /**
     * The position is passed as a String here, while the findTextByXPath overloads take an int.
     */
    public abstract WebElement findViewById(String resourceID, String index);

    /**
     * 通过XPath成员查找文本，用于查找Web对象
     *
     * @param text：查找的文本
     */
    public abstract WebElement findTextByXPath(String text);

    /**
     * These overloads differ only by extra filters: a view class, a position, or both.
     */
    public abstract WebElement findTextByXPath(String text,int index);

    public abstract WebElement findTextByXPath(String text, String viewClass);

    public abstract WebElement findTextByXPath(String text, String viewClass, int viewIndex);

    /**
     * Declared only, so which neighbour counts as next or previous is decided by the implementing
     * class.
     */
    public abstract WebElement findTextNextViewByXPath(String text, String viewClass);

    public abstract WebElement findTextPreViewByXPath(String text, String viewClass);

    public abstract WebElement findByXPath(String viewClass, String attrName, String attrValue);

    /**
     * 通过XPath查找元素（优化点，可以将所有查询方法归结到以下这个方法上）
     *
     * @param text：查找的文本
     * @param viewClass：类名
     * @return WebUiObject
     */
    public abstract WebElement findViewByXPath(String text, String viewClass);

    /**
     * 通过XPath查找文本，用于查找Web对象
     *
     * @param text：查找的文本
     */
    public abstract WebElement findContainsWebElementByXPath(String text);

    public abstract WebElement findContainsWebElementByXPath(String text, String viewClass);

    /**
     * 通过文本查找对象并点击
     *
     * @param text：查找文本
     */
    public abstract void clickTextByXPath(String text);

    public abstract void clickTextByXPath(String text,int index);

    /**
     * 通过文本和class属性查找对象并点击
     *
     * @param text：查找文本
     */
    public abstract void clickTextByXPath(String text, String viewClass);

    /**
     * 通过文本和class属性、序数查找对象并点击
     *
     * @param text：查找文本
     * @param viewIndex ：序数
     */
    public abstract void clickTextByXPath(String text, String viewClass, int viewIndex);

    /**
     * 通过文本查找对象并点击，用于Web对象的切换
     *
     * @param text：查找文本
     */
    public abstract void clickTextOnly(String text);

    public abstract void clickTextOnly(String text, int index);

    public abstract void clickTextOnly(String text, String viewClass);

    /**
     * 通过文本查找对象并点击
     *
     * @param text：查找文本
     */
    public abstract void clickContainsText(String text);

    public abstract void clickContainsText(String text, String viewClass);

    /**
     * This overload and the String viewClass one differ by parameter type only, so an int argument
     * selects this one.
     */
    public abstract void clickContainsText(String text, int viewIndex);

    /**
     * 通过Xpath的方法输入内容
     *
     * @param id，value：查找的对象及内容
     */
    public abstract void inputTextByXPath(String id,String value);

    public abstract void inputTextById(String id,String value);

    /**
     * 查找可滑动的列表中的对象 必须要有scrollId,不然找不到可以滑动的列表
     *
     * @param text，scrollId：查找文本及列表的ID
     */
    public abstract boolean clickfindScroll(String text, String scrollId);

    /**
     * 查找可滑动的元素
     *
     * @param text，scrollId：查找文本
     */
    public abstract WebElement findScroll(String text, String scrollId);

    /**
     * 点击屏幕的坐标
     *
     * @param x,y：x轴y轴
     */
    public abstract void clickOnScreen(int x, int y);
}
