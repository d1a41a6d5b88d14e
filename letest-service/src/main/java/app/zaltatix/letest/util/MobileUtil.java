/*
 * Drives an Android app through an Appium session, finding elements by XPath built from text,
 * resource id or view class, or by UiAutomator scroll selectors, then clicking, typing into or
 * swiping over them, and saving screenshots when debug is on. The AndroidDriver constructor sets
 * both driver fields and stores the screen width and height in static fields, which the screen
 * taps and full-screen swipes read, so that constructor has to run first. Most finders set the
 * session's implicit wait to 5 or 10 s, and that setting stays in force for later calls that set
 * none of their own. Lookups through findElements log a miss and return null or skip the click,
 * while the single findElement lookups throw. findScroll alternates the finders with swipeToUp and
 * swipeToDown to reach elements off screen, and uploadPicture works on the host desktop through
 * the AWT clipboard and Robot.
 */
package app.zaltatix.letest.util;

import io.appium.java_client.AppiumFluentWait;
import io.appium.java_client.MobileBy;
import io.appium.java_client.MobileElement;
import io.appium.java_client.TouchAction;
import io.appium.java_client.android.AndroidDriver;
import io.appium.java_client.touch.WaitOptions;
import io.appium.java_client.touch.offset.PointOption;

import java.awt.AWTException;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.openqa.selenium.By;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

public class MobileUtil extends BaseUtil{
	public static final Logger log = LogManager.getLogger(MobileUtil.class
			.getSimpleName());
	/**
	 * Set only by the AndroidDriver constructor, and every finder, tap, swipe and debug screenshot
	 * goes through it, so those calls throw NullPointerException on an instance built any other
	 * way; swipe is the exception, since it checks for null and returns after logging.
	 */
	public AndroidDriver<WebElement> mobiledriver;
	/**
	 * Set by both the WebDriver and AndroidDriver constructors; waitView and clickViewById are the
	 * only methods that read it.
	 */
	public WebDriver driver;
	/**
	 * Hold time between press and move in each swipe gesture; it is static, so changing it affects
	 * every instance.
	 */
	public static Duration duration = Duration.ofMillis(500);
	/**
	 * Screen width in pixels, written only by the AndroidDriver constructor; being static, the
	 * last such construction sets it for all instances, and until then it is 0, which puts
	 * full-screen swipes at x=0.
	 */
	public static int width;
	/**
	 * Screen height, set the same way; the screen taps and vertical full-screen swipes take their
	 * y values from it, so while it is 0 they all land on y=0.
	 */
	public static int height;
	public static String serial = null;
	/**
	 * Gates takeScreenSot(): when false, the screenshot that follows each click writes nothing,
	 * while takeScreenSot(String) ignores this flag.
	 */
	public static boolean debug = false;
	
	/**
	 * Leaves both driver fields null, so only methods that touch no driver, such as sleep or
	 * uploadPicture, can run on such an instance.
	 */
	public MobileUtil(){
		
	}
	/**
	 * mobiledriver stays null, so clickViewById is the only lookup that can run on this instance.
	 */
	public MobileUtil(WebDriver driver){
		this.driver = driver;
	}
	public MobileUtil(AndroidDriver<?> driver){
		// The unchecked cast lets the finders treat results as WebElement; afterwards driver and
		// mobiledriver point at the same session.
		this.mobiledriver = (AndroidDriver<WebElement>) driver;
		this.driver = driver;
		// The window size is read once here and never refreshed, so taps and swipes keep using
		// these dimensions.
		width = mobiledriver.manage().window().getSize().getWidth();
		height = mobiledriver.manage().window().getSize().getHeight();
	}
	@Override
	public void sleep(long ms){
		// An interrupt ends the sleep early and is not rethrown, but the thread's interrupt flag is
		// set again.
		try {
			Thread.sleep(ms);
		} catch (Exception e) {
			Thread.currentThread().interrupt();
		}
	}
    //Wait for view showing on screen
    public MobileElement waitView(long time,String xpath){
    	// The implicit wait is set on mobiledriver in milliseconds and the lookup goes through
    	// driver; the AndroidDriver constructor sets both to the same session.
    	mobiledriver.manage().timeouts().implicitlyWait(time,TimeUnit.MILLISECONDS);
    	
    	// findElement throws NoSuchElementException if nothing matches within the wait set above,
    	// and that wait stays at time milliseconds for later lookups that set none, such as
    	// clickContainsText.
    	MobileElement ele =  (MobileElement) driver.findElement(By.xpath(xpath));
    	
    	// Polls the condition on the found element every 100 ms and gives up after 10 s before the
    	// element is returned.
    	new AppiumFluentWait(ele)
        	.withTimeout(10, TimeUnit.SECONDS)
        	.pollingEvery(100, TimeUnit.MILLISECONDS)
        	.until(new Function<MobileElement, Boolean>() {
        		@Override
        		public Boolean apply(MobileElement event) {
        			return event.getText().endsWith("");
        			
        		}
        		
        	});
    	return ele;
    }
	@Override
	public void clickViewById(String id){
		// Uses driver, which both constructors set. The other finders use mobiledriver.
		driver.manage().timeouts().implicitlyWait(5, TimeUnit.SECONDS);
		// findElement throws NoSuchElementException when no element has this id within the 5 s
		// wait, so the click and screenshot never run.
		WebElement element = driver.findElement(By.id(id));
		element.click();
		takeScreenSot();
		
	}
	@Override
	public WebElement findViewById(String id){
		// On a miss findElement throws instead of returning null, unlike the XPath finders below.
		mobiledriver.manage().timeouts().implicitlyWait(5, TimeUnit.SECONDS);
		WebElement element = mobiledriver.findElement(By.id(id));
		return element;
		
		
	}
    @Override
    public WebElement findTextByXPath(String text){
    	mobiledriver.manage().timeouts().implicitlyWait(5, TimeUnit.SECONDS);
    	StringBuffer buffer = new StringBuffer();
    	// The text sits inside single quotes, so a value containing ' breaks the XPath.
    	buffer.append("//*[@text='").append(text).append("']");
    	// findElementsByXPath waits up to the implicit wait for a match and returns an empty list
    	// rather than throwing; the first match in document order is returned, and null signals a
    	// miss.
    	List<WebElement> elements = mobiledriver.findElementsByXPath(buffer.toString());
    	if(elements.size()!=0){
    		// The logged location is the element's top-left corner in screen pixels.
    		log.info(text + " elements:" + elements.size() + ",x="+ elements.get(0).getLocation().getX() + ",y="+ elements.get(0).getLocation().getY());
    		return elements.get(0);
    	}
    	else
    		log.info(text + " no founds!"); 
		return null;
    }
    @Override
    public WebElement findViewById(String viewType,String id){
    
    	mobiledriver.manage().timeouts().implicitlyWait(5, TimeUnit.SECONDS);
    
    	
    	StringBuffer buffer = new StringBuffer();
    	
    	// For example, viewType "android.widget.EditText" and id "pkg:id/name" give
    	// //android.widget.EditText[@resource-id='pkg:id/name']; the comparison is exact, so the
    	// id must be the full string the page source reports.
    	buffer.append("//").append(viewType).append("["+"@resource-id='").append(id).append("'").append("]");
    	List<WebElement>    elements = mobiledriver.findElementsByXPath(buffer.toString());
    	if(elements.size()!=0){
    		log.info(viewType+"="+id + " elements:" + elements.size() + ",x="+ elements.get(0).getLocation().getX() + ",y="+ elements.get(0).getLocation().getY());
    		return elements.get(0);
    	}
    	else
    		log.info(viewType+"="+id  + " no founds!"); 
		return null;
    }
    @Override
    public WebElement findTextByXPath(String text,int index){
    	mobiledriver.manage().timeouts().implicitlyWait(5, TimeUnit.SECONDS);
    	StringBuffer buffer = new StringBuffer();
    	buffer.append("//*[@text='").append(text).append("']");
    	List<WebElement> elements = mobiledriver.findElementsByXPath(buffer.toString());
    	if(elements.size()!=0){
    		log.info(text + " elements:" + elements.size() + ",x="+ elements.get(0).getLocation().getX() + ",y="+ elements.get(0).getLocation().getY());
    		// The log shows the first match's position, but the element at index is returned;
    		// index is zero-based, and a value at or past the match count throws
    		// IndexOutOfBoundsException.
    		return elements.get(index);
    	}
    	else
    		log.info(text + " no founds!"); 
		return null;
    }
    @Override
    public WebElement findTextByXPath(String viewType,String text,int index){
    	mobiledriver.manage().timeouts().implicitlyWait(5, TimeUnit.SECONDS);
    	StringBuffer buffer = new StringBuffer();
    	// viewType is the node's class name, such as android.widget.TextView, so only nodes of
    	// that class match.
    	buffer.append("//").append(viewType).append("[@text='").append(text).append("']");
    	List<WebElement> elements = mobiledriver.findElementsByXPath(buffer.toString());
    	if(elements.size()!=0){
    		log.info(text + " elements:" + elements.size() + ",x="+ elements.get(0).getLocation().getX() + ",y="+ elements.get(0).getLocation().getY());
    		// Same zero-based indexing as the overload above, and an out-of-range index throws the
    		// same way.
    		return elements.get(index);
    	}
    	else
    		log.info(text + " no founds!"); 
		return null;
    }
	@Override
	public WebElement findTextByXPath(String viewType,String text) {

		mobiledriver.manage().timeouts().implicitlyWait(5, TimeUnit.SECONDS);

		StringBuffer buffer = new StringBuffer();
		buffer.append("//").append(viewType).append("[@text='").append(text)
				.append("']");
		List<WebElement> elements = mobiledriver.findElementsByXPath(buffer.toString());
		if (elements.size() != 0) {
			log.info(text + " elements:" + elements.size() + ",x="
					+ elements.get(0).getLocation().getX() + ",y="
					+ elements.get(0).getLocation().getY());
			// Unlike the indexed overload, this one always returns the first match.
			return elements.get(0);
		} else
			log.info(text + " no founds!");
		return null;
	}
   @Override
   public WebElement findTextNextViewByXPath(String text,String xpath){
	   mobiledriver.manage().timeouts().implicitlyWait(5, TimeUnit.SECONDS);
	   StringBuffer buffer = new StringBuffer();
	   
    	buffer.append("//*[@text='").append(text).append("']");
    	// xpath is appended as a relative step after "/", for example "..",
    	// "following-sibling::*[1]". The first result is clicked before it is returned.
    	List<WebElement> elements = mobiledriver.findElementsByXPath(buffer.toString()+"/"+xpath);
    	if(elements.size()!=0){
    		log.info(text + " elements:" + elements.size() + ",x="+ elements.get(0).getLocation().getX() + ",y="+ elements.get(0).getLocation().getY());
    		// The click is a side effect of this lookup, and no screenshot follows it, unlike the
    		// click helpers.
    		elements.get(0).click();
    		return elements.get(0);
    	}
    	else
    		log.info(text + " no founds!"); 
		return null;
    }
   public WebElement clickAddPlus()
   {
	   // Steps from the labelled TextView to its preceding siblings whose class name contains
	   // "Group"; since the axis counts backwards from the label, [2] is the second such sibling
	   // before it.
	   String xpath = "preceding-sibling::*[contains(name(),'Group')][2]";
	   // Fixed label text the step starts from; the sibling it reaches is clicked and returned, or
	   // null comes back when there is none.
	   String text = "线索/客户";
	   mobiledriver.manage().timeouts().implicitlyWait(5, TimeUnit.SECONDS);
	   StringBuffer buffer = new StringBuffer();
	   
   	buffer.append("//android.widget.TextView[@text='").append(text).append("']");
   	List<WebElement> elements = mobiledriver.findElementsByXPath(buffer.toString()+"/"+xpath);
   	if(elements.size()!=0){
   		log.info(text + " elements:" + elements.size() + ",x="+ elements.get(0).getLocation().getX() + ",y="+ elements.get(0).getLocation().getY());
   		elements.get(0).click();
   		return elements.get(0);
   	}
   	else
   		log.info(text + " no founds!"); 
		return null;
   }
  
   @Override
   public WebElement findTextPreViewByXPath(String text,String xpath){
	   // The caller's xpath is always replaced by this fixed step.
	   xpath = "preceding-sibling::*[contains(name(),'Group')][1]";
	   
	   mobiledriver.manage().timeouts().implicitlyWait(5, TimeUnit.SECONDS);
	   StringBuffer buffer = new StringBuffer();
	   
   	// Only TextView nodes match here, whereas findTextNextViewByXPath accepts any class; the
   	// nearest preceding Group sibling is clicked.
   	buffer.append("//android.widget.TextView[@text='").append(text).append("']");
   	List<WebElement> elements = mobiledriver.findElementsByXPath(buffer.toString()+"/"+xpath);
   	if(elements.size()!=0){
   		log.info(text + " elements:" + elements.size() + ",x="+ elements.get(0).getLocation().getX() + ",y="+ elements.get(0).getLocation().getY());
   		elements.get(0).click();
   		return elements.get(0);
   	}
   	else
   		log.info(text + " no founds!"); 
		return null;
   }
   @Override
   public WebElement findByXPath(String text,String viewType,String xpath){
	   
	   mobiledriver.manage().timeouts().implicitlyWait(5, TimeUnit.SECONDS);
	   StringBuffer buffer = new StringBuffer();
	   
   	// For example, text "Save", viewType "android.widget.Button" and xpath ".." select the
   	// button's parent, which is then clicked and returned.
   	buffer.append("//").append(viewType).append("[@text='").append(text).append("']");
   	List<WebElement> elements = mobiledriver.findElementsByXPath(buffer.toString()+"/"+xpath);
   	if(elements.size()!=0){
   		log.info(text + " elements:" + elements.size() + ",x="+ elements.get(0).getLocation().getX() + ",y="+ elements.get(0).getLocation().getY());
   		elements.get(0).click();
   		return elements.get(0);
   	}
   	else
   		log.info(text + " no founds!"); 
		return null;
   }
  
   @Override
   public WebElement findViewByXPath(String viewType,String text){
   
   	
   	mobiledriver.manage().timeouts().implicitlyWait(5, TimeUnit.SECONDS);
   
   	
   	StringBuffer buffer = new StringBuffer();
   	// findScroll calls this on every step of its search, so each miss here costs the full implicit
   	// wait.
   	buffer.append("//").append(viewType).append("[@text='").append(text).append("']");
   	List<WebElement> elements = mobiledriver.findElementsByXPath(buffer.toString());
   	if(elements.size()!=0){
   		log.info("find " + text + " elements:" + elements.size() + ",x="+ elements.get(0).getLocation().getX() + ",y="+ elements.get(0).getLocation().getY());
   		return elements.get(0);
   	}
   	else
   		log.info(text + " no founds!"); 
		return null;
   }
   
   public  int[] findTextNextViewLocationByXPath(String text,String xpath){
	   // Each call makes a new two-element array [x, y]; a miss returns null instead, so callers
	   // must check before indexing.
	   int[] nodelocation = new int[2];
	   mobiledriver.manage().timeouts().implicitlyWait(5, TimeUnit.SECONDS);
	   StringBuffer buffer = new StringBuffer();
	   
   	buffer.append("//*[@text='").append(text).append("']");
   	List<WebElement> elements = mobiledriver.findElementsByXPath(buffer.toString()+"/"+xpath);
   	if(elements.size()!=0){
   		// These are the matched node's top-left coordinates, not its centre; adding half the width
   		// and height gives the middle.
   		nodelocation[0] = elements.get(0).getLocation().getX();
   		nodelocation[1] = elements.get(0).getLocation().getY();
   		log.info(text + " elements:" + elements.size() + ",x="+ nodelocation[0] + ",y="+ nodelocation[1]);
   		return nodelocation;
   	}
   	else
   		log.info(text + " no founds!"); 
		return null;
   }
   
   
   public  int[] findContainsTextLocationByXPath(String text,String xpath){
	   int[] nodelocation = new int[2];
	   mobiledriver.manage().timeouts().implicitlyWait(5, TimeUnit.SECONDS);
	   StringBuffer buffer = new StringBuffer();
	   
  		// contains() matches substrings, so "Add" also matches "Address", and the first resulting
  		// node in document order wins.
  		buffer.append("//*[contains(@text,'").append(text).append("')]");
   	List<WebElement> elements = mobiledriver.findElementsByXPath(buffer.toString()+"/"+xpath);
   	if(elements.size()!=0){
   		nodelocation[0] = elements.get(0).getLocation().getX();
   		nodelocation[1] = elements.get(0).getLocation().getY();
   		log.info(text + " elements:" + elements.size() + ",x="+ nodelocation[0] + ",y="+ nodelocation[1]);
   		return nodelocation;
   	}
   	else
   		log.info(text + " no founds!"); 
		return null;
   }
   
    @Override
    public WebElement findContainsWebElementByXPath(String text){
    	mobiledriver.manage().timeouts().implicitlyWait(5, TimeUnit.SECONDS);
    	StringBuffer buffer = new StringBuffer();
    	
    	// Substring matching again; the first match is returned, not clicked.
    	buffer.append("//*[contains(@text,'").append(text).append("')]");
    	List<WebElement> elements = mobiledriver.findElementsByXPath(buffer.toString());
    	if(elements.size()!=0){
    		log.info(text + " elements:" + elements.size() + ",x="+ elements.get(0).getLocation().getX() + ",y="+ elements.get(0).getLocation().getY());
    		return elements.get(0);
    	}
    	else
    		log.info(text + " no founds!"); 
		return null;
    }
    
    @Override
    public WebElement findContainsWebElementByXPath(String text, String xpath){
    	mobiledriver.manage().timeouts().implicitlyWait(5, TimeUnit.SECONDS);
    	StringBuffer buffer = new StringBuffer();
    	
    	buffer.append("//*[contains(@text,'").append(text).append("')]");
    	// The relative xpath step is applied to every substring match, and the first resulting
    	// node is returned without a click.
    	List<WebElement> elements = mobiledriver.findElementsByXPath(buffer.toString()+"/"+xpath);
    	if(elements.size()!=0){
    		log.info(text + " elements:" + elements.size() + ",x="+ elements.get(0).getLocation().getX() + ",y="+ elements.get(0).getLocation().getY());
    		return elements.get(0);
    	}
    	else
    		log.info(text + " no founds!"); 
		return null;
    }
    
    @Override
    public void clickTextByXPath(String text){
    	// Each of clickElement's lookups can wait up to 5 s, and three misses end with nothing
    	// clicked and no exception.
    	mobiledriver.manage().timeouts().implicitlyWait(5, TimeUnit.SECONDS);
    	StringBuffer buffer = new StringBuffer();
    	buffer.append("//*[@text='").append(text).append("']");
    	// This clickElement overload clicks the last of the matches, not the first.
    	clickElement(buffer.toString(),text,false);
    	
    }
    
    @Override
    public void clickTextOnly(String text){
    	mobiledriver.manage().timeouts().implicitlyWait(5, TimeUnit.SECONDS);
    	StringBuffer buffer = new StringBuffer();
    	buffer.append("//*[@text='").append(text).append("']");
    	// Follows the same path as clickTextByXPath(String): both go to the boolean clickElement,
    	// which clicks the last match.
    	clickElement(buffer.toString(),text,true);
    	
    }
    
    @Override
    public void clickTextByXPath(String text,int index){
    	// 10 s here, so each of clickElement's three lookups can wait 10 s on a miss, 30 s in all.
    	mobiledriver.manage().timeouts().implicitlyWait(10, TimeUnit.SECONDS);
    	StringBuffer buffer = new StringBuffer();
    	buffer.append("//*[@text='").append(text).append("']");
    	clickElement(buffer.toString(),text,index,false);
    }
    @Override
    public void clickTextOnly(String text,int index){
    	mobiledriver.manage().timeouts().implicitlyWait(10, TimeUnit.SECONDS);
    	StringBuffer buffer = new StringBuffer();
    	buffer.append("//*[@text='").append(text).append("']");
    	clickElement(buffer.toString(),text,index,true);
    }
   @Override
   public void clickContainsText(String text){
	   
	   // No implicit wait is set, so the lookup uses whatever the last method left on the session:
	   // 5 s, 10 s or waitView's value.
	   StringBuffer buffer = new StringBuffer();
    	buffer.append("//*[contains(@text,'").append(text).append("')]");
    	// findElementByXPath throws NoSuchElementException on a miss, so, unlike the clickElement
    	// paths, a missing text stops the caller.
    	WebElement element = mobiledriver.findElementByXPath(buffer.toString());
    	// The count in the log is a literal 1 because only one element is fetched.
    	log.info("click " + text + " elements:" + 1 + ",x="+ element.getLocation().getX() + ",y="+ element.getLocation().getY());
    	element.click();
    	takeScreenSot();
    }
   @Override
   public void clickContainsText(String text,int index){
	   
	   StringBuffer buffer = new StringBuffer();
    	buffer.append("//*[contains(@text,'").append(text).append("')]");
    	// clickElement retries up to three times and clicks the zero-based index-th substring
    	// match.
    	clickElement(buffer.toString(),text,index,false);
   }
   @Override
   public void clickContainsText(String viewType,String text){
	   
	   StringBuffer buffer = new StringBuffer();
    	buffer.append("//").append(viewType).append("[contains(@text,'").append(text).append("')]");
    	// Throws on a miss like clickContainsText(String), but does not log the position.
    	WebElement element = mobiledriver.findElementByXPath(buffer.toString());
    	element.click();
    	takeScreenSot();
    }
   @Override
   public void clickTextByXPath(String viewType,String text){
	    	mobiledriver.manage().timeouts().implicitlyWait(5, TimeUnit.SECONDS);
	    	StringBuffer buffer = new StringBuffer();
	    	buffer.append("//").append(viewType).append("[@text='").append(text).append("']");
	    	clickElement(buffer.toString(),text,false);
	}
   @Override
   public void clickTextOnly(String viewType,String text){
    	mobiledriver.manage().timeouts().implicitlyWait(5, TimeUnit.SECONDS);
    	StringBuffer buffer = new StringBuffer();
    	buffer.append("//").append(viewType).append("[@text='").append(text).append("']");
    	clickElement(buffer.toString(),text,true);
    }
    @Override
    public void clickTextByXPath(String viewType,String text,int index){
    	mobiledriver.manage().timeouts().implicitlyWait(5, TimeUnit.SECONDS);
    	StringBuffer buffer = new StringBuffer();
    	buffer.append("//").append(viewType).append("[@text='").append(text).append("']");
    	// Clicks the index-th exact match of this view class, with up to three lookups.
    	clickElement(buffer.toString(),text,index,false);
    }
    
    @Override
    public void inputTextByXPath(String text,String value){
    	mobiledriver.manage().timeouts().implicitlyWait(5, TimeUnit.SECONDS);
    	StringBuffer buffer = new StringBuffer();
    	buffer.append("//*[@text='").append(text).append("']");
        // The element is found by the exact text it currently shows; findElementByXPath throws if
        // nothing shows it.
        WebElement element = mobiledriver.findElementByXPath(buffer.toString());
    	element.sendKeys(value);
    	
    }
    
    @Override
    public void inputTextById(String id,String value){
    	mobiledriver.manage().timeouts().implicitlyWait(5, TimeUnit.SECONDS);
    	// findElement throws NoSuchElementException when no element has this id.
    	WebElement element = mobiledriver.findElement(By.id(id));	
    	element.sendKeys(value);
    }
    public void inputTextById(String viewType,String text,int index,String value){
    	mobiledriver.manage().timeouts().implicitlyWait(5, TimeUnit.SECONDS);
    	StringBuffer buffer = new StringBuffer();
    	// Matching is by view class and text, not by resource id, and the index-th match receives
    	// the keys.
    	buffer.append("//").append(viewType).append("[@text='").append(text).append("']");
    	List<WebElement> elements = mobiledriver.findElementsByXPath(buffer.toString());
    	// A miss is only logged, while an index past the last match throws
    	// IndexOutOfBoundsException before anything is typed.
    	if(elements.size()!=0){
    		log.info("sendKeys:"+text + " elements:" + elements.size() + ",x="+ elements.get(index).getLocation().getX() + ",y="+ elements.get(index).getLocation().getY());
    		
    		elements.get(index).sendKeys(value);
    	}
    	else
    		log.info(text + " no founds!"); 
    }
    public  WebElement findByScrollElement(String resourceId,String value){
        
    	// UiScrollable scrolls the container with this resource id until a child whose text
    	// contains value is visible, and findElement returns it or throws if none appears; both
    	// values sit inside double quotes, so a value containing a double quote breaks the
    	// selector.
    	WebElement element = mobiledriver.findElement(MobileBy.AndroidUIAutomator("new UiScrollable(new UiSelector().resourceId(\""+resourceId+"\")).scrollIntoView(" +"new UiSelector().textContains(\""+value+"\"))"));
    
        return element;
    }
    public  void clickScrollElement(String resourceId,String value){
    	WebElement element = mobiledriver.findElement(MobileBy.AndroidUIAutomator("new UiScrollable(new UiSelector().resourceId(\""+resourceId+"\")).scrollIntoView(" +"new UiSelector().textContains(\""+value+"\"))"));
    	
    	element.click();
    }
    
    public WebElement findByScrollElement(String value){
    	// Same as the two-argument form, but the container selector is left empty.
    	WebElement element = mobiledriver.findElement(MobileBy.AndroidUIAutomator("new UiScrollable(new UiSelector()).scrollIntoView(" +"new UiSelector().textContains(\""+value+"\"))"));
        return element;
        
    }
    
    public void clickScrollElement(String value){
    	// Throws before clicking when no match scrolls into view.
    	WebElement element = mobiledriver.findElement(MobileBy.AndroidUIAutomator("new UiScrollable(new UiSelector()).scrollIntoView(" +"new UiSelector().textContains(\""+value+"\"))"));
    	element.click();
    }
    
    @Override
    public boolean clickfindScroll(String viewType,String value){
    	
    	// findScroll may swipe several times before returning, so the click lands on whatever
    	// screen the last swipe left; null means all three rounds missed.
    	WebElement element = findScroll(viewType,value);
    	if(element != null){
    		element.click();
    		takeScreenSot();
    		return true;
    	}
    	else{
    		log.info(value + " no founds!"); 
    		 return false;
    	}
    }
    
    @Override
    public  WebElement findScroll(String viewType,String value){
    	WebElement element = null;
    	// Each round looks, swipes up i+1 times, looks again, then swipes down 2*(i+1) times and
    	// looks once more. The swipes grow from round to round, up to 3 up and 6 down in the last
    	// one. Null is returned after three rounds without a match.
    	for(int i=0;i<3;i++){
    		element = findViewByXPath(viewType,value);
    		if(element!=null){
    		 log.info("click " + value + " elements:" + 1 + " ,x="+ element.getLocation().getX() + ",y="+ element.getLocation().getY());
				return element;
			}
    		// Every findViewByXPath call can wait the full 5 s implicit wait on a miss, so a value
    		// that is never found costs at least 45 s of waiting plus the swipe pauses.
    		swipeToUp(3,i+1);
    		// swipeToUp(3, n) drags from 2/3 to 1/3 of the height n times, for example from y=1280
    		// to y=640 on a 1920-pixel screen.
    		element = findViewByXPath(viewType,value);
    		if(element!=null){
    			log.info("click " + value + " elements:" + 1 + " ,x="+ element.getLocation().getX() + ",y="+ element.getLocation().getY());
				return element;
			}
			// swipeToDown(3, n) reverses that drag, from 1/3 to 2/3 of the height, and the round
			// with i=2 does it 6 times.
			swipeToDown(3,(i+1)*2);
			element = findViewByXPath(viewType,value);
			if(element!=null){
				log.info("click " + value + " elements:" + 1 + " ,x="+ element.getLocation().getX() + ",y="+ element.getLocation().getY());
				return element;
			}
    	}
    	return null; 
    }
   
    @Override
    public void clickOnScreen(int x,int y)
    {
    	// Taps at absolute screen pixels, and nothing checks the point against width and height.
    	new TouchAction(mobiledriver)
		.tap(PointOption.point(x,y))
		.perform();
    	takeScreenSot();
    }
    //点击屏幕顶部
    public void clickOnTop(){

    	// All three screen taps use x=10, near the left edge.
    	int x = 10;
    	// Example: height=1920 gives y=480, a quarter down the screen.
    	int y = height/4;
    	clickOnScreen(x,y);
    }
  //点击屏幕中央
    public void clickOnCenter(){

    	int x = 10;
    	// For example, height=1920 gives y=960.
    	int y = height/2 ;
    	clickOnScreen(x,y);
    }
    //点击屏幕底部
    public void clickOnBottom(){

    	int x = 10;
    	// Each term is divided as an integer: height=1920 gives 960+480=1440, and height=1001
    	// gives 500+250=750.
    	int y = height/2+height/4 ;
    	clickOnScreen(x,y);
    }
    
    public void clickElement(String xpath,String text){
    	// Up to three back-to-back lookups, with no pause beyond the implicit wait; after three
    	// misses nothing is clicked and the caller gets no signal.
    	for(int i=0;i<3;i++){
    		List<WebElement> elements = mobiledriver.findElementsByXPath(xpath);
    		if(elements.size()!=0){
    			log.info("click " + text + " elements:" + elements.size() + ",x="+ elements.get(0).getLocation().getX() + ",y="+ elements.get(0).getLocation().getY());
    			elements.get(0).click();
    			takeScreenSot();
    			break;
    		}
    		else
    			log.info(text + " no founds!");
    	}
    }
    
    public void clickElement(String xpath,String text,boolean bool){
    	for(int i=0;i<3;i++){
    		List<WebElement> elements = mobiledriver.findElementsByXPath(xpath);
    		if(elements.size()!=0){
    			// The last match, at elements.size()-1, is clicked; with three matches that is
    			// index 2.
    			log.info("click " + text + " elements:" + elements.size() + ",x="+ elements.get(0).getLocation().getX() + ",y="+ elements.get(elements.size()-1).getLocation().getY());
    			elements.get(elements.size()-1).click();
    			takeScreenSot();
    			break;
    		}
    		else {
    			// Only the first two misses are logged, so the third is silent.
    			if(i<2)
    				log.info(text + " no founds!");
			}
    	}
    }
    public void clickElement(String xpath,String text,int index){
    	for(int i=0;i<3;i++){
    		List<WebElement> elements = mobiledriver.findElementsByXPath(xpath);
    		if(elements.size()!=0){
    			// index is zero-based, and a value at or past the match count throws
    			// IndexOutOfBoundsException here, before any click.
    			log.info("click " + text + " elements:" + elements.size() + ",x="+ elements.get(index).getLocation().getX() + ",y="+ elements.get(index).getLocation().getY());
    			elements.get(index).click();
    			takeScreenSot();
    			break;
    		}
    		else
    			log.info(text + " no founds!");
    	}
    }
    public void clickElement(String xpath,String text,int index,boolean bool){
    	for(int i=0;i<3;i++){
    		List<WebElement> elements = mobiledriver.findElementsByXPath(xpath);
    		if(elements.size()!=0){
    			log.info("click " + text + " elements:" + elements.size() + ",x="+ elements.get(index).getLocation().getX() + ",y="+ elements.get(index).getLocation().getY());
    			elements.get(index).click();
    			takeScreenSot();
    			break;
    		}
    		else {
				if(i<2)
					log.info(text + " no founds!");
				
			}
    	}
    }
    
    //截图
    public void takeScreenSot(){
    	// With debug off, no screenshot is taken and no file is written.
    	if(debug){
    		 File srcFile = mobiledriver.getScreenshotAs(OutputType.FILE);
    		  try {
				// Files go to test/image under the working directory, named after the current
				// epoch millisecond; an IOException is printed rather than thrown, so the click
				// flow carries on.
				FileUtils.copyFile(srcFile, new File("test/image/"+System.currentTimeMillis()+".png"));
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
       
    }
    
    public void takeScreenSot(String filename)
    {
    	 File srcFile = mobiledriver.getScreenshotAs(OutputType.FILE);
		  try {
			// Always writes, whatever debug says, naming the file <millis>_<filename>.png in the
			// same folder.
			FileUtils.copyFile(srcFile, new File("test/image/"+System.currentTimeMillis()+"_"+filename+".png"));
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    
    
    public void swipeToUp(WebElement  element,int per,int times){
    	float startx;
    	float starty;
    	float endx;
    	float endy;
    	float nodeX;
    	float nodeY;
    	float nodeW;
    	float nodeH;
    	// Works within the element's own bounds, with the gesture running down its vertical centre
    	// line.
    	nodeX = element.getLocation().getX();
		nodeY = element.getLocation().getY();
		nodeW =  element.getRect().getWidth();
		nodeH = element.getRect().getHeight();
		
		startx = nodeX+nodeW/2;
		// The start lies (per+1)/(2*per) of the way down the element and the end (per-1)/(2*per),
		// symmetric about its middle: per=2 with nodeY=200 and nodeH=800 gives 800 to 400, and
		// per=1 spans from the bottom edge to the top edge.
		starty = (nodeY+nodeH*((per+1)/((float)2*per)));
		endx = nodeX+nodeW/2;
		endy = (nodeY+nodeH*((per-1)/((float)2*per)));
		swipe((int)startx, (int)starty, (int)endx, (int)endy, times);
    }
    
    public void swipeToUp(int per,int times){
    	int startx;
    	int starty;
    	int endx;
    	int endy;

		startx = width/2;
		// per=3 with height=1920 gives 1280 to 640, and a larger per shortens the drag around the
		// centre, so per=5 gives 1152 to 768.
		starty = (int)(height*((per+1)/((float)2*per)));
		endx = width/2;
		endy = (int)(height*((per-1)/((float)2*per)));
		swipe(startx, starty, endx, endy, times);
    }
    
	public void swipe(int fromX,int fromY,int toX,int toY,int times){
		log.info("swipe " +fromX+","+fromY+","+toX+","+toY+","+times);
		int i = 0;
		// Without a mobiledriver the method only logs and returns.
		if(null!=mobiledriver)
		try{
			for( i =0; i<times; i++){
				new TouchAction(mobiledriver)
	                .press(PointOption.point(fromX, fromY))
	                .waitAction(WaitOptions.waitOptions(duration))
	                .moveTo(PointOption.point(toX, toY))
	                .release().perform();
				// One-second pause after each gesture, so with the 500 ms hold, n swipes take at
				// least 1.5n s; any exception, including an interrupt during the pause, is printed
				// and ends the remaining swipes, and the caller sees no error.
				Thread.sleep(1000);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
    
    public void swipeToDown(int per,int times){
    	int startx;
    	int starty;
    	int endx;
    	int endy;
		startx = width/2;
		// The mirror of swipeToUp, with start and end swapped, so per=3 with height=1920 drags
		// from 640 down to 1280.
		starty = (int) (height*((per-1)/((float)2*per)));
		endx =  width/2;
		endy = (int) (height*((per+1)/((float)2*per)));
		swipe(startx, starty, endx, endy, times);
    }
    public void swipeToDown(WebElement  element, int per,int times){
    	float startx;
    	float starty;
    	float endx;
    	float endy;
    	float nodeX;
    	float nodeY;
    	float nodeW;
    	float nodeH;
    	nodeX = element.getLocation().getX();
		nodeY = element.getLocation().getY();
		nodeW =  element.getRect().getWidth();
		nodeH = element.getRect().getHeight();
		
		startx = nodeX+nodeW/2;
		// The mirror of the element version of swipeToUp, running from (per-1)/(2*per) to
		// (per+1)/(2*per) of the element's height.
		starty = (nodeY+nodeH*((per-1)/((float)2*per)));
		endx = nodeX+nodeW/2;
		endy = (nodeY+nodeH*((per+1)/((float)2*per)));
		swipe((int)startx, (int)starty, (int)endx, (int)endy, times);
    }
    
    public void swipeToLeft(int per,int times){
    	int startx;
    	int starty;
    	int endx;
    	int endy;
    	starty = height/2;
		// Runs along the screen's middle row: per=4 with width=1080 starts at x=675 and ends at
		// 405, moving left.
		startx = (int) (width*((per+1)/((float)2*per)));
		endy = height/2;
		endx = (int) (width*((per-1)/((float)2*per)));
		swipe(startx, starty, endx, endy, times);
    }
    public void swipeToLeft(WebElement  element, int per,int times){
    	float startx;
    	float starty;
    	float endx;
    	float endy;
    	float nodeX;
    	float nodeY;
    	float nodeW;
    	float nodeH;
    	nodeX = element.getLocation().getX();
		nodeY = element.getLocation().getY();
		nodeW =  element.getRect().getWidth();
		nodeH = element.getRect().getHeight();
		// Runs along the element's middle row, from (per+1)/(2*per) to (per-1)/(2*per) of its
		// width, measured from nodeX.
		starty = (nodeY+nodeH/2);
		startx = (nodeX+nodeW*((per+1)/((float)2*per)));
		endy = (nodeY+nodeH/2);
		endx = (nodeX+nodeW*((per-1)/((float)2*per)));
		swipe((int)startx, (int)starty, (int)endx, (int)endy, times);
    }
    
    public void swipeToRight(int per,int times){
    	int startx;
    	int starty;
    	int endx;
    	int endy;
    	starty = height/2;
		// The reverse of swipeToLeft: per=4 with width=1080 runs from 405 to 675.
		startx = (int) (width*((per-1)/((float)2*per)));
		endy = height/2;
		endx = (int) (width*((per+1)/((float)2*per)));
		swipe(startx, starty, endx, endy, times);
    }
    
    public void swipeToRight(WebElement  element, int per,int times){
    	float startx;
    	float starty;
    	float endx;
    	float endy;
    	float nodeX;
    	float nodeY;
    	float nodeW;
    	float nodeH;
    	nodeX = element.getLocation().getX();
		nodeY = element.getLocation().getY();
		nodeW =  element.getRect().getWidth();
		nodeH = element.getRect().getHeight();
		starty = (nodeY+nodeH/2);
		// The reverse of the element version of swipeToLeft, moving right across the element's
		// middle row.
		startx = (nodeX+nodeW*((per-1)/((float)2*per)));
		endy = (nodeY+nodeH/2);
		endx = (nodeX+nodeW*((per+1)/((float)2*per)));
		swipe((int)startx, (int)starty, (int)endx, (int)endy, times);
    }
   
    public void printElement(String text,List<WebElement> elements){
    	// Expects a non-empty list, since an empty one throws IndexOutOfBoundsException at get(0).
    	log.info(text + " elements:" + elements.size() + ",x="+ elements.get(0).getLocation().getX() + ",y="+ elements.get(0).getLocation().getY());
    }
    
    /**
     * Works on the machine running the tests, not on the device: the path goes onto the system
     * clipboard, and Robot then types Enter, Ctrl+V, Enter into whichever window has focus; both
     * need a display, and in a headless JVM these calls throw.
     */
    public void uploadPicture(String uploadPicturePath) throws AWTException {
    	

    	
    	//输入路径到粘贴板中
    	StringSelection stringSelection = new StringSelection(uploadPicturePath);
    	// With a null owner, nothing is notified when the clipboard contents are later replaced.
    	Toolkit.getDefaultToolkit().getSystemClipboard().setContents(stringSelection,
    		                null);
    	

    	//调用robot，模拟enter连击，按ctrl+v，然后释放
    	Robot robot = new Robot();

    	//第一次按Enter
    	robot.keyPress(KeyEvent.VK_ENTER);
    	//第一次释放Enter
    	robot.keyRelease(KeyEvent.VK_ENTER);

    	//ctrl + v
    	robot.keyPress(KeyEvent.VK_CONTROL);
    	// Control goes down before V and is held while V is pressed, so the keys arrive as a
    	// paste.
    	robot.keyPress(KeyEvent.VK_V);
    	robot.keyRelease(KeyEvent.VK_CONTROL);
    	robot.keyRelease(KeyEvent.VK_V);

    	//第二次按Enter
    	robot.keyPress(KeyEvent.VK_ENTER);
    	//第二次释放Enter
    	robot.keyRelease(KeyEvent.VK_ENTER);
    	System.out.println("再次释放Enter键");

    	// A fixed 10 s pause follows the keystrokes; an interrupt shortens it and leaves the
    	// thread's interrupt flag set.
    	sleep(10000);
    	}
}
