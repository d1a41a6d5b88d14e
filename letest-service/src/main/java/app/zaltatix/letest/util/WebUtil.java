package app.zaltatix.letest.util;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.support.ui.ExpectedCondition;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * Every instance method works through the driver field, so it must be set, by the one-argument
 * constructor or by direct assignment, before any of them is called.
 */
public class WebUtil extends BaseUtil {
	public static final Logger log = LogManager.getLogger(WebUtil.class.getSimpleName());
	public WebDriver driver;
	public static Duration duration = Duration.ofMillis(500);
	public static int width;
	public static int height;
	public static String serial;
	public static boolean debug = false;

	public WebUtil() {
		
	}
	public WebUtil(WebDriver driver) {
		this.driver = driver;
	}
	
	/**
	 * Clicks the dropdown, then pauses one second so its options can render. It then lowers the
	 * implicit wait to one second, so the item lookup polls for at most that long. If the item is
	 * still missing, it throws NoSuchElementException.
	 */
	public void clickSelectXpath(String selectXpath,String itemXpath) {
		 WebElement select = driver.findElement(By.xpath(selectXpath));
	        select.click();
	        log.info("点击");
	        sleep(1000);
	        Actions actions = new Actions(driver);
	        driver.manage().timeouts().implicitlyWait(1, TimeUnit.SECONDS);
	        WebElement item = driver.findElement(By.xpath(itemXpath));
	        actions.moveToElement(item);
	        item.click();
	        sleep(1000);
	}
	
	/**
	 * The item is searched anywhere on the page as a span whose text is exactly itemText. The text
	 * sits inside single quotes in the XPath, so it must not itself contain a single quote.
	 */
	public void clickSelectText(String selectXpath,String itemText) {
		 WebElement select = driver.findElement(By.xpath(selectXpath));
	        select.click();
	        sleep(1000);
	        Actions actions = new Actions(driver);
	        driver.manage().timeouts().implicitlyWait(1, TimeUnit.SECONDS);
	        WebElement item = driver.findElement(By.xpath("//span[text()='"+itemText+"']"));
	        actions.moveToElement(item);
	        item.click();
	        log.info("选择："+itemText);
	        sleep(1000);
	}
	
	/**
	 * The dropdown is opened once, then each text is found as an exact-text span and clicked, with
	 * a one-second pause after each click. An empty array only opens the dropdown.
	 */
	public void clickSelectTexts(String selectXpath,String[] texts) {
		 WebElement select = driver.findElement(By.xpath(selectXpath));
	        select.click();
	        sleep(1000);
	        for(int i=0;i<texts.length;i++) {
	        	 Actions actions = new Actions(driver);
	 	        driver.manage().timeouts().implicitlyWait(1, TimeUnit.SECONDS);
	 	        WebElement item = driver.findElement(By.xpath("//span[text()='"+texts[i]+"']"));
	 	        actions.moveToElement(item);
	 	        item.click();
	 	        log.info("选择："+texts[i]);
	 	        sleep(1000);
	        }
	}
	
	/**
	 * Only displayed elements with the class are counted, so index refers to visible ones.
	 * Example: five matches with the second and fourth hidden gives three visible ones, and index
	 * 2 picks the fifth element. An index at or past the visible count throws
	 * IndexOutOfBoundsException.
	 */
	public void clickSelectItemIndex(String selectXpath,String className,int index) {
		 WebElement select = driver.findElement(By.xpath(selectXpath));
	        select.click();
	        sleep(1000);
		 
		List<WebElement> list = driver.findElements(By.className(className));
		List<WebElement> selectList = new ArrayList<>();
		for(int i=0;i<list.size();i++){
			if(list.get(i).isDisplayed()){
				selectList.add(list.get(i));
			}
		}
		selectList.get(index).click();
		sleep(1000);
	}
	
	/**
	 * Builds one JavaScript assignment and runs it. Example: ("scrollTop", "100", "list", 0) gives
	 * document.getElementsByClassName("list")[0].scrollTop=100. Because distance is pasted in as
	 * script text, it may be any JavaScript expression, which the bottom and right variants rely
	 * on.
	 */
	public void scrollByClassName(String direction,String distance,String className,int index) {
		String js = "document.getElementsByClassName(\""+className+"\")["+index+"]."+direction+"="+distance;
        JavascriptExecutor executor = (JavascriptExecutor) driver;
        executor.executeScript(js);
	}
	
	public void scrollTopByClassName(String distance,String className,int index) {
		scrollByClassName("scrollTop", distance, className, index);
	}
	
	/**
	 * Sets scrollTop to scrollHeight - clientHeight - distance, which leaves the view distance
	 * pixels short of the bottom. Example: scrollHeight 1000, clientHeight 400 and distance "50"
	 * give scrollTop 550. A distance of "0" scrolls fully to the bottom.
	 */
	public void scrollBottomByClassName(String distance,String className,int index) {
		String element = "document.getElementsByClassName(\""+className+"\")["+index+"]";
		scrollByClassName("scrollTop", element+".scrollHeight-"+element+".clientHeight-"+distance, className, index);
	}
	
	public void scrollLeftByClassName(String distance,String className,int index) {
		scrollByClassName("scrollLeft", distance, className, index);
	}
	
	/**
	 * The horizontal counterpart of scrollBottomByClassName: scrollLeft becomes scrollWidth -
	 * clientWidth - distance, leaving the view distance pixels short of the right edge.
	 */
	public void scrollRightByClassName(String distance,String className,int index) {
		String element = "document.getElementsByClassName(\""+className+"\")["+index+"]";
		scrollByClassName("scrollLeft", element+".scrollWidth-"+element+".clientWidth-"+distance, className, index);
	}
	
	/**
	 * scrollIntoView() with no argument aligns the element's top with the top of the visible area.
	 * findElement throws if the XPath matches nothing.
	 */
	public void scrollItemByXpath(String xpath){
		String js = "arguments[0].scrollIntoView();";
		 WebElement element = driver.findElement(By.xpath(xpath));
		 ((JavascriptExecutor) driver).executeScript(js,element);
	}
	
	/**
	 * Matches text exactly and scrolls to the first match in document order.
	 */
	public void scrollItemByText(String text) {
		String js = "arguments[0].scrollIntoView();";
		StringBuffer buffer = new StringBuffer();
		buffer.append("//*[text()='").append(text).append("']");
		WebElement element = driver.findElement(By.xpath(buffer.toString()));
		((JavascriptExecutor) driver).executeScript(js,element);
	}
	
	/**
	 * Unlike scrollItemByText, this matches any node whose text contains the given string. The
	 * first such node is aligned to the top.
	 */
	public void scrollTextToTop(String text) {
		String js = "arguments[0].scrollIntoView();";
		StringBuffer buffer = new StringBuffer();
		buffer.append("//*[contains(text(),'").append(text).append("')]");
		WebElement element = driver.findElement(By.xpath(buffer.toString()));
		((JavascriptExecutor) driver).executeScript(js,element);
	}
	
	/**
	 * Passing false to scrollIntoView aligns the element's bottom with the bottom of the visible
	 * area instead of its top.
	 */
	public void scrollTextToBottom(String text) {
		String js = "arguments[0].scrollIntoView(false);";
		StringBuffer buffer = new StringBuffer();
		buffer.append("//*[contains(text(),'").append(text).append("')]");
		WebElement element = driver.findElement(By.xpath(buffer.toString()));
		((JavascriptExecutor) driver).executeScript(js,element);
	}
	
	public void scrollItem(WebElement element){
		String js = "arguments[0].scrollIntoView();";
		  ((JavascriptExecutor) driver).executeScript(js,element);
	}
	
	public void scrollItemBottom(WebElement element) {
		((JavascriptExecutor) driver).executeScript("arguments[0].scrollIntoView(false);",element);
	}
	
	public void scrollItemTop(WebElement element) {
		((JavascriptExecutor) driver).executeScript("arguments[0].scrollIntoView();",element);
	}
	
	/**
	 * Scrolls the window, not an inner container, to the full height of the document body.
	 */
	public void scrollBottom() {
		((JavascriptExecutor)driver).executeScript("window.scrollTo(0,document.body.scrollHeight)");
	}
	
	public void scrollTop() {
		((JavascriptExecutor)driver).executeScript("window.scrollTo(0,0)");
	}
	
	/**
	 * Waits up to the given number of seconds for the element to be present, visible and enabled.
	 * On timeout, or on any other exception, it prints a message to standard output and returns
	 * null, so callers must check for null.
	 */
	public static WebElement isVisableElement(WebDriver driver, final By by, int second) {
		WebElement waitElement = null;
		WebDriverWait wait = new WebDriverWait(driver, second);
		try {
			ExpectedCondition<?> ec = ExpectedConditions.elementToBeClickable(by);
			waitElement = (WebElement) wait.until(ec);

		} catch (Exception e) {
			System.out.println(by.toString() + " is not exist until " + second);
		}

		return waitElement;
	}

	/**
	 * Waits only for the element to be present, not visible. WebDriverWait ignores
	 * NotFoundException by default, so findElement is retried until the timeout. If the element
	 * never appears, the method returns null.
	 */
	public static WebElement waitElement(WebDriver driver, final By by, int second) {
		WebElement waitElement = null;
		WebDriverWait wait = new WebDriverWait(driver, second);
		try {
			waitElement = wait.until(new ExpectedCondition<WebElement>() {

				@Override
				public WebElement apply(WebDriver d) {
					return d.findElement(by);
				}
			});

		} catch (Exception e) {
			System.out.println(by.toString() + " is not exist until " + second);
		}
		return waitElement;
	}
	

	/**
	 * An interrupt ends the sleep early and is not rethrown, but the thread's interrupt flag is
	 * set again.
	 */
	@Override
	public void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (Exception e) {
			Thread.currentThread().interrupt();
		}
		
	}
	
	/**
	 * Sets the implicit wait to five seconds before the lookup. A missing id therefore throws
	 * NoSuchElementException after about five seconds.
	 */
	@Override
	public void clickViewById(String id) {
		driver.manage().timeouts().implicitlyWait(5, TimeUnit.SECONDS);
		WebElement element =  driver.findElement(By.id(id));
		  element.click();
		
	}
	
	@Override
	public WebElement findViewById(String id) {
		driver.manage().timeouts().implicitlyWait(5, TimeUnit.SECONDS);
		WebElement element =  driver.findElement(By.id(id));
		return element;
	}

	@Override
	public WebElement findViewById(String type, String id) {
		return null;
	}

	/**
	 * No implicit wait is set here, so the lookup uses whatever wait an earlier call left on the
	 * driver. The method returns the first exact-text match in document order, or null when there
	 * is none.
	 */
	@Override
	public WebElement findTextByXPath(String text) {
		
		  StringBuffer buffer = new StringBuffer();
		  buffer.append("//*[text()='").append(text).append("']");
		  List<WebElement> elements = driver.findElements(By.xpath(buffer.toString()));
		  if(elements.size()!=0){
			  log.info(text+ " elements:"+elements.size()+",x="+elements.get(0).getLocation().getX()+",y="+elements.get(0).getLocation().getY());
			  return elements.get(0);
		  }else {
			  log.info(text+" no founds!");
			  
		  }
		return null;
	}
	
	
	/**
	 * For a file input, the content is the local file path that sendKeys submits as the chosen
	 * file.
	 */
	public void inputFileByXpath(String xpath,String content){
		driver.manage().timeouts().implicitlyWait(5, TimeUnit.SECONDS);
		WebElement element =  driver.findElement(By.xpath(xpath));
		element.sendKeys(content);
	}
	

	/**
	 * The pause comes after the lookup, so it delays the visibility checks rather than the search
	 * itself. The method returns the first displayed match, or null when none is displayed.
	 */
	public WebElement findDisplayedElement(String xpath) {
		List<WebElement> list = driver.findElements(By.xpath(xpath));
		log.info("find "+xpath);
		sleep(1000);
		for(WebElement el:list) {
			if(el.isDisplayed()) {
				return el;
			}
		}
		return null;
	}

	@Override
	public boolean clickfindScroll(String view, String text) {
		return false;
	}

	@Override
	public WebElement findScroll(String view, String text) {
		return null;
	}
	/**
	 * moveByOffset moves relative to the pointer's current position, not to absolute page
	 * coordinates. Repeated calls therefore add to wherever the pointer already is.
	 */
	@Override
	public void clickOnScreen(int x, int y) {
		log.info("click screen x:"+x+",y:"+y);
		 Actions action = new Actions(driver);
		 action.moveByOffset(x, y).click().build().perform();
	}
	
	/**
	 * Aims at the element's centre: its location plus half its width and half its height. Example:
	 * location (100, 200) and size 80×40 give offsets (140, 220). Like the x/y overload, the
	 * offset is relative, so it lands on the centre only when the pointer starts at the page
	 * origin.
	 */
	public void clickOnScreen(WebElement webElement) {
		log.info("click screen x:"+webElement.getLocation().x+",y:"+webElement.getLocation().y);
		 Actions action = new Actions(driver);
		 action.moveByOffset(webElement.getLocation().getX()+webElement.getRect().width/2, webElement.getLocation().getY()+webElement.getRect().height/2).click().build().perform();
	}
	
	/**
	 * Returns null when there is no match or when index is at or past the match count, so an
	 * out-of-range index never throws here.
	 */
	@Override
	public WebElement findTextByXPath(String text, int index) {
		driver.manage().timeouts().implicitlyWait(5, TimeUnit.SECONDS);
		StringBuffer buffer = new StringBuffer();
		  buffer.append("//*[text()='").append(text).append("']");
		  List<WebElement> elements = driver.findElements(By.xpath(buffer.toString()));
		  if(elements.size()!=0 && index<elements.size()){
			  log.info(text+ " elements:"+elements.size()+",x="+elements.get(index).getLocation().getX()+",y="+elements.get(index).getLocation().getY());
			  return elements.get(index);
		  }else {
			  log.info(text+" no founds!");
		  }
		  
		return null;
	}
	@Override
	public WebElement findTextByXPath(String view, String text, int index) {
		driver.manage().timeouts().implicitlyWait(5, TimeUnit.SECONDS);
		StringBuffer buffer = new StringBuffer();
		 buffer.append("//").append(view).append("//*[text()='").append(text).append("']");
		 List<WebElement> elements = driver.findElements(By.xpath(buffer.toString()));
		  if(elements.size()!=0 && index<elements.size()){
			  log.info(text+ " elements:"+elements.size()+",x="+elements.get(index).getLocation().getX()+",y="+elements.get(index).getLocation().getY());
			  return elements.get(index);
		  }else {
			  log.info(text+" no founds!");
		  }
		  
		return null;
	}
	@Override
	public WebElement findTextByXPath(String view, String text) {
		driver.manage().timeouts().implicitlyWait(5, TimeUnit.SECONDS);
		StringBuffer buffer = new StringBuffer();
		 buffer.append("//").append(view).append("//*[text()='").append(text).append("']");
		 List<WebElement> elements = driver.findElements(By.xpath(buffer.toString()));
		  if(elements.size()!=0 ){
			  log.info(text+ " elements:"+elements.size()+",x="+elements.get(0).getLocation().getX()+",y="+elements.get(0).getLocation().getY());
			  return elements.get(0);
		  }else {
			  log.info(text+" no founds!");
		  }
		  
		return null;
	}
	
	@Override
	public WebElement findTextNextViewByXPath(String text,String xpath) {
		driver.manage().timeouts().implicitlyWait(5, TimeUnit.SECONDS);
		StringBuffer buffer = new StringBuffer();
		  buffer.append("//*[text()='").append(text).append("']");
	
		  List<WebElement> elements = driver.findElements(By.xpath(buffer.toString()+"/following-sibling::"+xpath));
		  if(elements.size()!=0 ){
			  log.info(text+ " elements:"+elements.size()+",x="+elements.get(0).getLocation().getX()+",y="+elements.get(0).getLocation().getY());
			  return elements.get(0);
		  }else {
			  log.info(text+" no founds!");
			  
		  }
		  
		return null;
	}
	/**
	 * Matches are returned in document order, so the first one is the earliest matching preceding
	 * sibling, not the closest one.
	 */
	@Override
	public WebElement findTextPreViewByXPath(String text,String xpath) {
		driver.manage().timeouts().implicitlyWait(5, TimeUnit.SECONDS);
		StringBuffer buffer = new StringBuffer();
		  buffer.append("//*[text()='").append(text).append("']");
	
		  List<WebElement> elements = driver.findElements(By.xpath(buffer.toString()+"/preceding-sibling::"+xpath));
		  if(elements.size()!=0 ){
			  log.info(text+ " elements:"+elements.size()+",x="+elements.get(0).getLocation().getX()+",y="+elements.get(0).getLocation().getY());
			  return elements.get(0);
		  }else {
			  log.info(text+" no founds!");
			  
		  }
		  
		return null;
	}
	
	/**
	 * xpath is the node test for the parent, such as "div" or "*". The method returns null when
	 * the parent does not match it.
	 */
	public WebElement findTextParentByXPath(String text,String xpath) {
		driver.manage().timeouts().implicitlyWait(5, TimeUnit.SECONDS);
		StringBuffer buffer = new StringBuffer();
		  buffer.append("//*[text()='").append(text).append("']");
	
		  List<WebElement> elements = driver.findElements(By.xpath(buffer.toString()+"/parent::"+xpath));
		  if(elements.size()!=0 ){
			  log.info(text+ " elements:"+elements.size()+",x="+elements.get(0).getLocation().getX()+",y="+elements.get(0).getLocation().getY());
			  return elements.get(0);
		  }else {
			  log.info(text+" no founds!");
			  
		  }
		  
		return null;
	}
	
	/**
	 * Only emptiness is checked, so an index at or past the match count throws
	 * IndexOutOfBoundsException instead of returning null.
	 */
	public WebElement findTextParentByXPath(String text,String xpath,int index) {
		driver.manage().timeouts().implicitlyWait(5, TimeUnit.SECONDS);
		StringBuffer buffer = new StringBuffer();
		  buffer.append("//*[text()='").append(text).append("']");
	
		  List<WebElement> elements = driver.findElements(By.xpath(buffer.toString()+"/parent::"+xpath));
		  if(elements.size()!=0 ){
			  log.info(text+ " elements:"+elements.size()+",x="+elements.get(index).getLocation().getX()+",y="+elements.get(index).getLocation().getY());
			  return elements.get(index);
		  }else {
			  log.info(text+" no founds!");
			  
		  }
		  
		return null;
	}
	
	/**
	 * Ancestors are returned in document order, so the first match is the outermost matching
	 * ancestor, not the nearest.
	 */
	public WebElement findTextAncestorByXPath(String text,String xpath) {
		driver.manage().timeouts().implicitlyWait(5, TimeUnit.SECONDS);
		StringBuffer buffer = new StringBuffer();
		  buffer.append("//*[text()='").append(text).append("']");
	
		  List<WebElement> elements = driver.findElements(By.xpath(buffer.toString()+"/ancestor::"+xpath));
		  if(elements.size()!=0 ){
			  log.info(text+ " elements:"+elements.size()+",x="+elements.get(0).getLocation().getX()+",y="+elements.get(0).getLocation().getY());
			  return elements.get(0);
		  }else {
			  log.info(text+" no founds!");
			  
		  }
		  
		return null;
	}
	
	/**
	 * Same lookup as findTextNextViewByXPath, but the first match is also clicked before it is
	 * returned.
	 */
	public WebElement clickTextNextViewByXPath(String text,String xpath) {
		driver.manage().timeouts().implicitlyWait(5, TimeUnit.SECONDS);
		StringBuffer buffer = new StringBuffer();
		  buffer.append("//*[text()='").append(text).append("']");
	
		  List<WebElement> elements = driver.findElements(By.xpath(buffer.toString()+"/following-sibling::"+xpath));
		  if(elements.size()!=0 ){
			  log.info(text+ " elements:"+elements.size()+",x="+elements.get(0).getLocation().getX()+",y="+elements.get(0).getLocation().getY());
			  elements.get(0).click();
			  return elements.get(0);
		  }else {
			  log.info(text+" no founds!");
			  
		  }
		  
		return null;
	}
	
	/**
	 * Clicks the earliest matching preceding sibling in document order, then returns it.
	 */
	public WebElement clickTextPreViewByXPath(String text,String xpath) {
		driver.manage().timeouts().implicitlyWait(5, TimeUnit.SECONDS);
		StringBuffer buffer = new StringBuffer();
		  buffer.append("//*[text()='").append(text).append("']");
	
		  List<WebElement> elements = driver.findElements(By.xpath(buffer.toString()+"/preceding-sibling::"+xpath));
		  if(elements.size()!=0 ){
			  log.info(text+ " elements:"+elements.size()+",x="+elements.get(0).getLocation().getX()+",y="+elements.get(0).getLocation().getY());
			  elements.get(0).click();
			  return elements.get(0);
		  }else {
			  log.info(text+" no founds!");
			  
		  }
		  
		return null;
	}
	
	/**
	 * brotherXpath is added after a slash, so it is a relative step such as
	 * "following-sibling::span" or "..". Besides returning the first match, this method also
	 * clicks it.
	 */
	@Override
	public WebElement findByXPath(String text,String selfType,String brotherXpath) {
		driver.manage().timeouts().implicitlyWait(5, TimeUnit.SECONDS);
		StringBuffer buffer = new StringBuffer();
		 buffer.append("//").append(selfType).append("//*[text()='").append(text).append("']");
		  List<WebElement> elements = driver.findElements(By.xpath(buffer.toString()+"/"+brotherXpath));
		  if(elements.size()!=0){
			  log.info(text+ " elements:"+elements.size()+",x="+elements.get(0).getLocation().getX()+",y="+elements.get(0).getLocation().getY());
			  elements.get(0).click();
			  return elements.get(0);
		  }else {
			  log.info(text+" no founds!");
			  
		  }
		  
		return null;
}
	
	

	@Override
	public WebElement findViewByXPath(String type, String text) {
		driver.manage().timeouts().implicitlyWait(5, TimeUnit.SECONDS);
		StringBuffer buffer = new StringBuffer();
		 buffer.append("//").append(type).append("//*[text()='").append(text).append("']");
		  List<WebElement> elements = driver.findElements(By.xpath(buffer.toString()));
		  if(elements.size()!=0){
			  log.info("find "+ text +" elements:"+elements.size()+",x="+elements.get(0).getLocation().getX()+",y="+elements.get(0).getLocation().getY());
			  return elements.get(0);
		  }else {
			  log.info(text+" no founds!");
			  
		  }
		  
		return null;
	}
	
	/**
	 * Uses a substring test on the node's text, so "Save" also matches "Save draft". The method
	 * returns the first match in document order.
	 */
	@Override
	public WebElement findContainsWebElementByXPath(String text) {
		driver.manage().timeouts().implicitlyWait(5, TimeUnit.SECONDS);
		  StringBuffer buffer = new StringBuffer();
		  buffer.append("//*[contains(text(),'").append(text).append("')]");
		  List<WebElement> elements =  driver.findElements(By.xpath(buffer.toString()));
		  if(elements.size()!=0){
			  log.info(text+ " elements:"+elements.size()+",x="+elements.get(0).getLocation().getX()+",y="+elements.get(0).getLocation().getY());
			  return elements.get(0);
		  }else {
			  log.info(text+" no founds!");
			  
		  }
		return null;
	}
	
	@Override
	public WebElement findContainsWebElementByXPath(String text,String xpath) {
		driver.manage().timeouts().implicitlyWait(5, TimeUnit.SECONDS);
		  StringBuffer buffer = new StringBuffer();
		  buffer.append("//*[contains(text(),'").append(text).append("')]");
		  List<WebElement> elements =  driver.findElements(By.xpath(buffer.toString()+"/"+xpath));
		  if(elements.size()!=0){
			  log.info(text+ " elements:"+elements.size()+",x="+elements.get(0).getLocation().getX()+",y="+elements.get(0).getLocation().getY());
			  return elements.get(0);
		  }else {
			  log.info(text+" no founds!");
			  
		  }
		return null;
	}
	
	/**
	 * Only emptiness is checked, so an index at or past the match count throws
	 * IndexOutOfBoundsException.
	 */
	public WebElement findContainsWebElementByXPath(String text,int index) {
		driver.manage().timeouts().implicitlyWait(5, TimeUnit.SECONDS);
		  StringBuffer buffer = new StringBuffer();
		  buffer.append("//*[contains(text(),'").append(text).append("')]");
		  List<WebElement> elements =  driver.findElements(By.xpath(buffer.toString()));
		  if(elements.size()!=0){
			  log.info(text+ " elements:"+elements.size()+",x="+elements.get(index).getLocation().getX()+",y="+elements.get(index).getLocation().getY());
			  return elements.get(index);
		  }else {
			  log.info(text+" no founds!");
			  
		  }
		return null;
	}
	
	public WebElement findContainsWebElementByXPath(String text,String xpath,int index) {
		driver.manage().timeouts().implicitlyWait(5, TimeUnit.SECONDS);
		  StringBuffer buffer = new StringBuffer();
		  buffer.append("//*[contains(text(),'").append(text).append("')]");
		  List<WebElement> elements =  driver.findElements(By.xpath(buffer.toString()+"/"+xpath));
		  if(elements.size()!=0){
			  log.info(text+ " elements:"+elements.size()+",x="+elements.get(index).getLocation().getX()+",y="+elements.get(index).getLocation().getY());
			  return elements.get(index);
		  }else {
			  log.info(text+" no founds!");
			  
		  }
		return null;
	}

	/**
	 * The boolean overload of clickElement clicks the last match whatever flag it is given. This
	 * method and clickTextOnly(text) therefore click the same element.
	 */
	@Override
	public void clickTextByXPath(String text) {
		driver.manage().timeouts().implicitlyWait(5, TimeUnit.SECONDS);
		StringBuffer buffer = new StringBuffer();
		 buffer.append("//*[text()='").append(text).append("']");
		clickElement(buffer.toString(), text, false);
	}
	
	/**
	 * Raises the implicit wait to ten seconds, then clicks match number index. An index past the
	 * count throws.
	 */
	@Override
	public void clickTextByXPath(String text, int index) {
		driver.manage().timeouts().implicitlyWait(10, TimeUnit.SECONDS);
		StringBuffer buffer = new StringBuffer();
		 buffer.append("//*[text()='").append(text).append("']");
		clickElement(buffer.toString(), text,index, false);
	}
	
	@Override
	public void clickTextOnly(String text) {
		driver.manage().timeouts().implicitlyWait(5, TimeUnit.SECONDS);
		StringBuffer buffer = new StringBuffer();
		 buffer.append("//*[text()='").append(text).append("']");
		clickElement(buffer.toString(), text, true);
	}
	
	@Override
	public void clickTextOnly(String text, int index) {
		driver.manage().timeouts().implicitlyWait(10, TimeUnit.SECONDS);
		StringBuffer buffer = new StringBuffer();
		 buffer.append("//*[text()='").append(text).append("']");
		clickElement(buffer.toString(), text,index, true);
		log.info("点击："+text+"第["+index+"]个元素");
	}

	/**
	 * A single findElement with no retry. It uses the implicit wait left by an earlier call and
	 * throws when nothing matches.
	 */
	@Override
	public void clickContainsText(String text) {

		  StringBuffer buffer = new StringBuffer();
		  buffer.append("//*[contains(text(),'").append(text).append("')]");
		  WebElement element =  driver.findElement(By.xpath(buffer.toString()));
		  log.info("click "+ text +" elements:1,x="+element.getLocation().getX()+",y="+element.getLocation().getY());
		  element.click();
	}
	/**
	 * No implicit wait is set here. The indexed overload of clickElement tries up to three times
	 * and clicks match number index.
	 */
	@Override
	public void clickContainsText(String text, int index) {
		
		StringBuffer buffer = new StringBuffer();
		buffer.append("//*[contains(text(),'").append(text).append("')]");
		clickElement(buffer.toString(), text, index, false);
		log.info("点击："+text+"第["+index+"]个元素");
	}
	/**
	 * Here view names the matching element itself (//view[contains(text(),'…')]), not an ancestor
	 * as in clickTextByXPath(view, text).
	 */
	@Override
	public void clickContainsText(String view, String text) {
		
		  StringBuffer buffer = new StringBuffer();
		  buffer.append("//").append(view).append("[contains(text(),'").append(text).append("')]");
		  WebElement element =  driver.findElement(By.xpath(buffer.toString()));
		  element.click();
		  log.info("点击："+view+"中的文本"+text);
	}
	
	/**
	 * view is an ancestor step, and through the boolean clickElement the last exact-text match
	 * under it is clicked.
	 */
	@Override
	public void clickTextByXPath(String view, String text) {
		driver.manage().timeouts().implicitlyWait(5, TimeUnit.SECONDS);
		StringBuffer buffer = new StringBuffer();
		buffer.append("//").append(view).append("//*[text()='").append(text).append("']");
		clickElement(buffer.toString(), text, false);
		  log.info("点击："+view+"确定的文本"+text);
	}
	
	@Override
	public void clickTextOnly(String view, String text) {
		driver.manage().timeouts().implicitlyWait(5, TimeUnit.SECONDS);
		StringBuffer buffer = new StringBuffer();
		buffer.append("//").append(view).append("//*[text()='").append(text).append("']");
		clickElement(buffer.toString(), text, true);
	}
	
	/**
	 * Clicks match number index under the view ancestor. An index past the count throws
	 * IndexOutOfBoundsException.
	 */
	@Override
	public void clickTextByXPath(String view, String text, int index) {
		driver.manage().timeouts().implicitlyWait(5, TimeUnit.SECONDS);
		StringBuffer buffer = new StringBuffer();
		buffer.append("//").append(view).append("//*[text()='").append(text).append("']");
		clickElement(buffer.toString(), text, index, false);
	}

	/**
	 * sendKeys types after any value the field already holds. To replace the value, clear it
	 * first, for example with clearElement.
	 */
	@Override
	public void inputTextByXPath(String xpath, String content) {
		driver.manage().timeouts().implicitlyWait(5, TimeUnit.SECONDS);
		WebElement element =  driver.findElement(By.xpath(xpath));
		element.sendKeys(content);
		log.info("输入:"+content);
	}

	

	@Override
	public void inputTextById(String id, String content) {
		driver.manage().timeouts().implicitlyWait(5, TimeUnit.SECONDS);
		WebElement element =  driver.findElement(By.id(id));
		element.sendKeys(content);
		log.info("输入: "+content);
	}


	/**
	 * Unlike clickSelectText(selectXpath, itemText), this opens no dropdown and sets no wait. The
	 * span must already be on the page, or findElement throws.
	 */
	public void clickSelectText(String text) {
		Actions action = new Actions(driver);
		WebElement element = driver.findElement(By.xpath("//span[text()='"+text+"']"));
		action.moveToElement(element);
		element.click();
		log.info("点击："+text);
	}

	/**
	 * Filters the matches to displayed elements before indexing. index counts visible elements
	 * only, and an out-of-range index throws IndexOutOfBoundsException.
	 */
	public WebElement getElementBy(By by,int index){
		List<WebElement> list = driver.findElements(by);
		List<WebElement> selectList = new ArrayList<>();
		for(int i=0;i<list.size();i++){
			if(list.get(i).isDisplayed()){
				selectList.add(list.get(i));
			}
		}
		return selectList.get(index);
	}

	public WebElement getElementByClassName(String className,int index){
		List<WebElement> list = driver.findElements(By.className(className));
		List<WebElement> selectList = new ArrayList<>();
		for(int i=0;i<list.size();i++){
			if(list.get(i).isDisplayed()){
				selectList.add(list.get(i));
			}
		}
		return selectList.get(index);
	}

	/**
	 * Tries up to three times with no pause in between. When nothing matches, each findElements
	 * call blocks for up to the current implicit wait, so with a five-second wait the method gives
	 * up after about fifteen seconds. It clicks the first match and returns silently if none is
	 * ever found.
	 */
	public void clickElement(String xpath, String text){
		for(int i=0 ; i<3;i++) {
			List<WebElement> elements = driver.findElements(By.xpath(xpath));
			  if(elements.size()!=0){
				  log.info("click "+ text +" elements:"+elements.size()+",x="+elements.get(0).getLocation().getX()+",y="+elements.get(0).getLocation().getY());
				 elements.get(0).click();
				 break;
			  }else {
				  log.info(text+" no founds!");
			 }
		}
	}

	/**
	 * Same three-try loop as clickElement(xpath, text), but it clears the first match instead of
	 * clicking it.
	 */
	public void clearElement(String xpath, String text){
		for(int i=0 ; i<3;i++) {
			List<WebElement> elements = driver.findElements(By.xpath(xpath));
			  if(elements.size()!=0){
				  log.info("clear "+ text +" elements:"+elements.size()+",x="+elements.get(0).getLocation().getX()+",y="+elements.get(0).getLocation().getY());
				 elements.get(0).clear();
				 break;
			  }else {
				  log.info(text+" no founds!");
			 }
		}
	}

	/**
	 * The flag is not read: this overload always clicks the last match in document order. The log
	 * line takes its x from the first match and its y from the last. A miss is logged only on the
	 * first two attempts.
	 */
	public void clickElement(String xpath, String text, boolean bool){
		for(int i=0 ; i<3;i++) {
			List<WebElement> elements = driver.findElements(By.xpath(xpath));
			  if(elements.size()!=0){
				  log.info("click "+ text +" elements:"+elements.size()+",x="+elements.get(0).getLocation().getX()+",y="+elements.get(elements.size() - 1).getLocation().getY());
				 elements.get(elements.size() - 1).click();
				 break;
			  }else {
				  if(i<2){
					  log.info(text+" no founds!");
				  }
			 }
		}
	}

	/**
	 * Clears the last match rather than the first. The flag is not read.
	 */
	public void clearElement(String xpath, String text, boolean bool){
		for(int i=0 ; i<3;i++) {
			List<WebElement> elements = driver.findElements(By.xpath(xpath));
			  if(elements.size()!=0){
				  log.info("clear "+ text +" elements:"+elements.size()+",x="+elements.get(0).getLocation().getX()+",y="+elements.get(0).getLocation().getY());
				 elements.get(elements.size() - 1).clear();
				 break;
			  }else {
				  log.info(text+" no founds!");
			 }
		}
	}

	/**
	 * Only emptiness is checked before indexing, so an index at or past the match count throws
	 * IndexOutOfBoundsException rather than triggering another try.
	 */
	public void clickElement(String xpath, String text,int index){
		for(int i=0 ; i<3;i++) {
			List<WebElement> elements = driver.findElements(By.xpath(xpath));
			  if(elements.size()!=0){
				  log.info("click "+ text +" elements:"+elements.size()+",x="+elements.get(index).getLocation().getX()+",y="+elements.get(index).getLocation().getY());
				 elements.get(index).click();
				 break;
			  }else {
				  log.info(text+" no founds!");
			 }
		}
	}

	/**
	 * Indexed clear with the same three-try loop. An index past the match count throws.
	 */
	public void clearElement(String xpath, String text,int index){
		for(int i=0 ; i<3;i++) {
			List<WebElement> elements = driver.findElements(By.xpath(xpath));
			  if(elements.size()!=0){
				  log.info("clear "+ text +" elements:"+elements.size()+",x="+elements.get(index).getLocation().getX()+",y="+elements.get(index).getLocation().getY());
				 elements.get(index).clear();
				 break;
			  }else {
				  log.info(text+" no founds!");
			 }
		}
	}

	/**
	 * Behaves like clickElement(xpath, text, index), except that a miss is logged only on the
	 * first two of the three attempts.
	 */
	public void clickElement(String xpath, String text,int index,boolean bool){
		for(int i=0 ; i<3;i++) {
			List<WebElement> elements = driver.findElements(By.xpath(xpath));
			  if(elements.size()!=0){
				  log.info("click "+ text +" elements:"+elements.size()+",x="+elements.get(index).getLocation().getX()+",y="+elements.get(index).getLocation().getY());
				 elements.get(index).click();
				 break;
			  }else {
				  if(i<2){
					  log.info(text+" no founds!");
				  }
			 }
		}
	}

	/**
	 * Indexed clear that logs a miss only on the first two attempts. The flag is not otherwise
	 * read.
	 */
	public void clearElement(String xpath, String text,int index,boolean bool){
		for(int i=0 ; i<3;i++) {
			List<WebElement> elements = driver.findElements(By.xpath(xpath));
			  if(elements.size()!=0){
				  log.info("clear "+ text +" elements:"+elements.size()+",x="+elements.get(index).getLocation().getX()+",y="+elements.get(index).getLocation().getY());
				 elements.get(index).clear();
				 break;
			  }else {
				  if(i<2){
					  log.info(text+" no founds!");
				  }
			 }
		}
	}
}
