/*
 * Loads key/value settings into one static Properties table shared by every instance, reads values
 * back with an encoding conversion, and writes the whole table to project.properties. Constructors
 * and getInstance pass file names to init. init tries the path as given, then the class output
 * directory, then a src folder beside a jar, and merges each loaded file into the same table, so
 * later files overwrite keys they share. getInstance keeps one lazily created instance behind
 * double-checked locking; its String variant reloads the named file when that instance already
 * exists.
 */
package app.zaltatix.letest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * get propety
 */
public class PropUtil {
	public static final Logger log = LogManager.getLogger(PropUtil.class
            .getName());
	
	/**
	 * Shared by all instances. Each constructor replaces it with a new empty table, which drops
	 * values loaded earlier for every holder.
	 */
	private static Properties properties;
	
	/**
	 * volatile is what lets the double-checked locking in getInstance publish a fully constructed
	 * instance.
	 */
	private static volatile PropUtil propUtil;
	
	public PropUtil(){
		properties = new Properties();
		init("project.properties");
	}
	/**
	 * The name is appended to the working-directory path with no separator, so it must start with
	 * one, such as "/conf.properties".
	 */
	public PropUtil(String fileName){
		properties = new Properties();		
		init(getProjcetPath()+fileName);
	}
	public PropUtil(String fileName, boolean getPath){
		properties = new Properties();
		if(getPath){
			init(getProjcetPath()+fileName);
		}else{
			init(fileName);
		}
	}
	
	public static PropUtil getInstance(){
		if(null==propUtil){
			synchronized (PropUtil.class) {
				if(null==propUtil){
					propUtil = new PropUtil();
				}
			}
		}
		
		return propUtil;		
	}
	
	/**
	 * When the instance already exists, the file is loaded into the existing shared table rather
	 * than into a fresh one.
	 */
	public static PropUtil getInstance(String fileName){
		if(null==propUtil){
			synchronized (PropUtil.class) {
				if(null==propUtil){
					propUtil = new PropUtil(fileName);
				}
				else{
					init(getProjcetPath()+fileName);
				}
			}
		}
		else{
			init(getProjcetPath()+fileName);
		}
		
		return propUtil;		
	}
	
	/**
	 * The name is used as given, without the project path prefix, and the returned table is the
	 * shared one.
	 */
	public Properties getProperties(String fileName) throws Exception {
        return init(fileName);
    }
	
	public String getProp(String key){
		String temp = null;
		try {
			// Properties.load reads streams as ISO-8859-1, so the value's bytes are decoded again
			// as UTF-8. A value holding both "${" and "}" counts as an unresolved placeholder and
			// returns "". The key must exist, because a null value here throws a
			// NullPointerException.
			temp = new String(properties.getProperty(key.trim()).getBytes("iso8859-1"), "utf-8");
			if(temp.contains("${") && temp.contains("}")){
				return "";
			}
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
		return temp;
	}
	
	public boolean getPropBoolean(String key){
		boolean bool = false;
		String temp = null;
		try {
			// The "" default makes a missing key return false instead of throwing.
			temp = new String(properties.getProperty(key.trim(), "").getBytes("iso8859-1"), "utf-8");
			// An empty, missing or placeholder value gives false. Otherwise the result is true only
			// for "true", ignoring case.
			if(!temp.equals("")){
				if(temp.contains("${") && temp.contains("}")){
					bool = false;
				}else{
					bool = Boolean.parseBoolean(temp);
				}
				
				
			}else{
				bool = false;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return bool;
	}
	
	/**
	 * Sets the value in memory, then writes the entire merged table to src/main/resources under
	 * the working directory. If that write fails, the table is saved beside the class output
	 * directory instead.
	 */
	public void setProp(String key, String value){
		properties.setProperty(key, value);
		
		log.info("save prop "+getProjcetPath()+"/src/main/resources/project.properties");
		try (OutputStream out = new FileOutputStream(  
                    new File(  
                    		getProjcetPath()+"/src/main/resources/project.properties"))) {  
            properties.store(out, "");  
        } catch (IOException e) {  
			try {
				// Cuts the resource URL just after "bin/" or "classes/", adding 4 or 8 characters
				// to keep the slash, then drops everything up to the first colon. For example,
				// "file:/p/target/classes/app/x/" becomes "/p/target/classes/".
				String temp = PropUtil.class.getResource("").toString();
				if(temp.contains("bin")){
					temp = temp.substring(0, temp.indexOf("bin")+4);
				}else if(temp.contains("classes")){
					temp = temp.substring(0, temp.indexOf("classes")+8);
				}	
				int start = temp.indexOf(":");
				String path = temp.substring(start + 1, temp.length());
				try (OutputStream out = new FileOutputStream( path+"project.properties")) {  
					properties.store(out, "");  
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}              
        }
	}
	
	public static String getProjcetPath(){
		// The canonical path of an empty File is the working directory. The result is null if
		// resolving it throws.
		File dir = new File("");
		String projectPath = null;
		try {
			projectPath = dir.getCanonicalPath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return projectPath;
	}
	
	/**
	 * filePath is appended directly, so it needs its own leading separator.
	 */
	public static String getProjcetPath(String filePath){
		File dir = new File("");//将路径定为当前项目的路径
		String projectPath = null;
		try {
			projectPath = dir.getCanonicalPath() + filePath;//如果要设为某子文件的路径则在分隔符后输入子文件名称
		} catch (IOException e) {
			e.printStackTrace();
		}	
		return projectPath;
	}
	
	private static Properties init(String fileName) {            
		try (InputStream in = new FileInputStream(new File(fileName))) {
	            properties.load(in);
	        } catch (IOException e) {
	        	// fall back to the class output directory, then to src/ beside the jar, with the name
	        	// taken relative to the working directory
	        	fileName = fileName.substring(fileName.startsWith(getProjcetPath()) ? getProjcetPath().length() : 0);
	        	try {
					// Uses the same trimming as setProp to find the class output directory, then
					// opens the trimmed name under it.
					String temp = PropUtil.class.getResource("").toString();
					if(temp.contains("bin")){
						temp = temp.substring(0, temp.indexOf("bin")+4);
					}else if(temp.contains("classes")){
						temp = temp.substring(0, temp.indexOf("classes")+8);
					}	
					int start = temp.indexOf(":");
		        	String path = temp.substring(start + 1, temp.length());
		        	try (InputStream in = new FileInputStream( path+fileName)) {  
		        		properties.load(in);  
		        	}
				} catch (IOException e1) {
					// For a jar URL such as "jar:file:/x/lib/a.jar!/app/", this cuts before "lib"
					// and strips the 9-character "jar:file:" prefix, leaving "/x/". The file is
					// then read from "/x/src/" plus the name.
					String temp = PropUtil.class.getResource("").toString();
					if(temp.contains("lib")){
						temp = temp.substring(0, temp.indexOf("lib"));
					}
					if(temp.contains("jar:file:")){
						temp = temp.substring(9, temp.length());
					}
		        	try (InputStream in = new FileInputStream( temp+"src/"+fileName)) {  
						properties.load(in); 
					} catch (Exception e2) {
						e2.printStackTrace();
					} 
				}
	        }
	        // Returns the shared table even when every attempt fails, in which case it keeps only
	        // what it held before.
	        return properties;
	  }
}
