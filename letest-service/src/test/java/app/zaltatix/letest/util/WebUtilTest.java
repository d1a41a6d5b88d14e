/*
 * Runs WebUtil helpers through the inherited driver and util against /web/index.html as served by
 * WebPages. The page keeps a JavaScript array named clicks, which the tests read back through
 * executeScript to check which elements were clicked and in what order. Other checks read input
 * values, scroll offsets or element rectangles directly from the page.
 */
package app.zaltatix.letest.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebElement;

import app.zaltatix.letest.service.WebPages;
import app.zaltatix.letest.service.WebTestService;

/**
 * WebUtil's helpers on the test page in Chromium.
 */
public class WebUtilTest extends WebTestService {

    @BeforeAll
    public static void servePages() throws Exception {
        WebPages.serve();
    }

    /**
     * Runs a script in the page. Selenium returns whole numbers as Long and arrays as List, which
     * is why the assertions compare against 50L and Arrays.asList.
     */
    Object js(String script, Object... args) {
        return ((JavascriptExecutor) driver).executeScript(script, args);
    }

    List<?> clicks() {
        return (List<?>) js("return clicks");
    }

    @Test
    public void picksFromTheDropdown() {
        String select = "//div[@id='select']";
        // Before the dropdown is opened no option is displayed, so findDisplayedElement gives
        // null.
        assertNull(util.findDisplayedElement("//span[@class='option']"));
        // Each call that takes the dropdown path first clicks the dropdown, recorded as select,
        // then clicks the option. clickSelectTexts picks several options after a single open.
        util.clickSelectXpath(select, "//span[text()='Red']");
        util.clickSelectText(select, "Green");
        util.clickSelectTexts(select, new String[]{"Blue", "Red"});
        util.clickSelectItemIndex(select, "option", 1);
        // Without a dropdown path only the text is clicked, so no select entry is added before
        // Blue.
        util.clickSelectText("Blue");
        assertEquals(Arrays.asList("select", "Red", "select", "Green", "select", "Blue", "Red", "select", "Green", "Blue"), clicks());
        assertEquals("Red", util.findDisplayedElement("//span[@class='option']").getText());
        // Index 3 is past the options, so this helper throws instead of returning null.
        assertThrows(IndexOutOfBoundsException.class, () -> util.clickSelectItemIndex(select, "option", 3));
    }

    @Test
    public void scrollsListsAndThePage() {
        // The ClassName helpers take the amount as a string and the index of the element among
        // those of that class. Top and Left set offsets from the start.
        util.scrollTopByClassName("50", "list", 0);
        util.scrollLeftByClassName("30", "list", 0);
        assertEquals(Arrays.asList(50L, 30L), js("var l = document.getElementsByClassName('list')[0]; return [l.scrollTop, l.scrollLeft]"));
        // Bottom and Right measure from the far end, leaving 20 px below and 10 px to the right,
        // as the scrollHeight - clientHeight - scrollTop form shows.
        util.scrollBottomByClassName("20", "list", 0);
        util.scrollRightByClassName("10", "list", 0);
        assertEquals(Arrays.asList(20L, 10L), js("var l = document.getElementsByClassName('list')[0];"
                + " return [l.scrollHeight - l.clientHeight - l.scrollTop, l.scrollWidth - l.clientWidth - l.scrollLeft]"));
        util.scrollBottom();
        long bottom = (Long) js("return window.scrollY");
        assertTrue(bottom > 2000);
        util.scrollTop();
        assertEquals(0L, js("return window.scrollY"));
        // top is the distance of the element from the top of the viewport, and fromBottom is the
        // gap between its bottom and the bottom of the viewport. Both are rounded to whole pixels.
        String top = "return Math.round(document.getElementById('far').getBoundingClientRect().top)";
        String fromBottom = "return Math.round(window.innerHeight - document.getElementById('far').getBoundingClientRect().bottom)";
        // Each helper is checked from the top of the page, and scrollTop is called between them to
        // return there. The Item, ByText and ToTop forms align the top of the element with the
        // viewport, and the ToBottom and ItemBottom forms align its bottom.
        util.scrollItemByXpath("//p[@id='far']");
        assertEquals(0L, js(top));
        util.scrollTop();
        util.scrollItemByText("Far away");
        assertEquals(0L, js(top));
        util.scrollTextToBottom("Far");
        assertEquals(0L, js(fromBottom));
        util.scrollTop();
        util.scrollTextToTop("Far");
        assertEquals(0L, js(top));
        WebElement far = driver.findElement(By.id("far"));
        util.scrollItemBottom(far);
        assertEquals(0L, js(fromBottom));
        util.scrollItemTop(far);
        assertEquals(0L, js(top));
        util.scrollTop();
        util.scrollItem(far);
        assertEquals(0L, js(top));
    }

    @Test
    public void waitsForElements() {
        // Both wait helpers return null when the element never appears, instead of throwing.
        assertEquals("Later", WebUtil.isVisableElement(driver, By.id("later"), 5).getText());
        assertNotNull(WebUtil.waitElement(driver, By.id("ok"), 1));
        assertNull(WebUtil.waitElement(driver, By.id("never"), 1));
        assertNull(WebUtil.isVisableElement(driver, By.id("never"), 1));
    }

    @Test
    public void findsElements() {
        assertEquals("Ann", util.findViewById("name").getAttribute("value"));
        // With an index, 1 gives a second OK element that has no id, and 2 gives null instead of
        // throwing.
        assertEquals("ok", util.findTextByXPath("OK").getAttribute("id"));
        assertEquals("", util.findTextByXPath("OK", 1).getAttribute("id"));
        assertNull(util.findTextByXPath("OK", 2));
        // With a tag, the text is searched inside that tag, so the Home span inside an li is
        // found, not the li itself.
        assertEquals("span", util.findTextByXPath("li", "Home").getTagName());
        assertEquals("Cart", util.findTextByXPath("ul", "Cart", 0).getText());
        assertEquals("Cart", util.findViewByXPath("ul", "Cart").getText());
        // The second argument names the tag of the sibling: Next is the b after Home, and Prev is
        // the a before Cart.
        assertEquals("Next", util.findTextNextViewByXPath("Home", "b").getText());
        assertEquals("Prev", util.findTextPreViewByXPath("Cart", "a").getText());
        // The Parent and Ancestor forms climb from the text to the named tag.
        assertEquals("li", util.findTextParentByXPath("Home", "li").getTagName());
        assertEquals("Prev", util.findTextParentByXPath("Cart", "li", 0).findElement(By.tagName("a")).getText());
        assertEquals("menu", util.findTextAncestorByXPath("Home", "ul").getAttribute("id"));
        assertEquals("p", util.findContainsWebElementByXPath("price").getTagName());
        // The contains forms match part of the text, so Hom finds Home.
        assertEquals("Next", util.findContainsWebElementByXPath("Hom", "following-sibling::b").getText());
        assertEquals("", util.findContainsWebElementByXPath("O", 1).getAttribute("id"));
        assertEquals("Next", util.findContainsWebElementByXPath("Hom", "following-sibling::b", 0).getText());
        assertEquals("second", util.getElementBy(By.className("field"), 1).getAttribute("value"));
        assertEquals("first", util.getElementByClassName("field", 0).getAttribute("value"));
        assertNull(util.findTextByXPath("Nothing"));
        // Cart has no following b, so the result is null.
        assertNull(util.findTextNextViewByXPath("Cart", "b"));
        assertNull(util.findContainsWebElementByXPath("Nothing"));
    }

    @Test
    public void clicksElements() {
        WebElement ok = driver.findElement(By.id("ok"));
        WebElement price = driver.findElement(By.xpath("//p"));
        util.clickOnScreen(ok);
        // The numbers are the offset from the center of ok to the center of price. The click lands
        // on price, recorded as Total price 100, so this form moves from the last point.
        util.clickOnScreen(price.getLocation().getX() + price.getRect().getWidth() / 2 - (ok.getLocation().getX() + ok.getRect().getWidth() / 2),
                price.getLocation().getY() + price.getRect().getHeight() / 2 - (ok.getLocation().getY() + ok.getRect().getHeight() / 2));
        util.clickViewById("ok");
        util.clickTextByXPath("Cart");
        util.clickTextByXPath("OK", 1);
        util.clickTextOnly("OK");
        util.clickTextOnly("OK", 0);
        util.clickContainsText("Total");
        util.clickContainsText("O", 1);
        util.clickContainsText("span", "Ho");
        util.clickTextByXPath("li", "Home");
        util.clickTextOnly("ul", "Cart");
        util.clickTextByXPath("ul", "Next", 0);
        util.clickTextNextViewByXPath("Home", "b");
        util.clickTextPreViewByXPath("Cart", "a");
        util.findByXPath("Home", "li", "following-sibling::b");
        util.clickElement("//button[text()='OK']", "OK");
        util.clickElement("//button[text()='OK']", "OK", true);
        util.clickElement("//li/*", "menu", 2);
        util.clickElement("//li/*", "menu", 3, true);
        util.clickElement("//i", "nothing");
        // The 21 calls leave 20 entries, and //i matches no element.
        assertEquals(Arrays.asList("ok", "Total price 100", "ok", "Cart", "OK", "OK", "ok", "Total price 100", "OK", "Home", "Home", "Cart",
                "Next", "Next", "Prev", "Next", "ok", "OK", "Prev", "Cart"), clicks());
    }

    @Test
    public void clearsAndTypes() throws Exception {
        // The input helpers add to the current value, so Ann becomes AnnBob!.
        util.inputTextByXPath("//input[@id='name']", "Bob");
        util.inputTextById("name", "!");
        File page = new File(getClass().getResource("/web/index.html").toURI());
        // A file input exposes only C:\fakepath\ plus the file name to scripts, so only that
        // string is checked.
        util.inputFileByXpath("//input[@id='file']", page.getAbsolutePath());
        assertEquals(Arrays.asList("AnnBob!", "first", "second", "C:\\fakepath\\index.html"),
                js("return Array.from(document.getElementsByTagName('input')).map(function (i) { return i.value; })"));
        util.clearElement("//input[@id='name']", "name");
        // With true alone, the last .field input is cleared and the first is kept.
        util.clearElement("//input[@class='field']", "field", true);
        assertEquals(Arrays.asList("", "first", ""), js("return [1, 2, 3].map(function (n) { return document.getElementsByTagName('input')[n - 1].value; })"));
        util.inputTextById("name", "x");
        util.clearElement("//input", "input", 0);
        // With an index as well, the index chooses the input, so the first .field is cleared here.
        util.clearElement("//input[@class='field']", "field", 0, true);
        // When nothing matches, clearElement does nothing and does not throw.
        util.clearElement("//i", "nothing");
        assertEquals(Arrays.asList("", "", ""), js("return [1, 2, 3].map(function (n) { return document.getElementsByTagName('input')[n - 1].value; })"));
    }
}
