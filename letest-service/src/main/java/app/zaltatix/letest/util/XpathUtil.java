/*
 * Loads key-value settings from a properties file into one Properties object and reads them back
 * with a UTF-8 re-decode, turning unresolved ${...} placeholders into empty or false. init(String)
 * tries the given path first, then two paths built from the location of PropUtil's class resource.
 * It stores the given path in fileName so setProp can write changes back to it. getInstance keeps
 * one shared instance, created on the first call; a later getInstance(file) returns that instance
 * and ignores the file.
 */
package app.zaltatix.letest.util;

import app.zaltatix.letest.LeTest;
import app.zaltatix.letest.PropUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * XpathUtil:读取properties配置文件的封装
 */

public class XpathUtil{

    public static final Logger log = Logger.getLogger(LeTest.class.getName());

    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile XpathUtil xpathUtil;
    private Properties properties = new Properties();
    /**
     * The file that init was last given, which setProp writes back.
     */
    private String fileName = "project.properties";

    /**
     * 构造器，默认读取project.properties
     */
    public XpathUtil() {

        init("project.properties");
    }

    /**
     * 传入properties文件名，获取文件
     *
     * @param file：文件名
     */
    public XpathUtil(String file) {
        String projcetPath = getProjcetPath(file);
        init(projcetPath);
    }

    /**
     * 从项目文件夹获取properties文件
     *
     * @param file        ：properties文件名
     * @param isInProject 是否在项目文件夹情况下
     */
    public XpathUtil(String file, boolean isInProject) {

        if (isInProject) {
            String projcetPath = getProjcetPath(file);
            init(projcetPath);
        } else {

            init(file);
        }

    }

    /**
     * This path never calls init(String), so fileName stays project.properties and setProp writes
     * there.
     */
    public XpathUtil(FileInputStream fileInputStream) {

        init(fileInputStream);
    }

    public static String getProjcetPath(String filePath) {
        File dir = new File("");
        String projcetPath = null;
        try {
            // No separator is added: working directory "/w" and "/conf/a.properties" give
            // "/w/conf/a.properties", so callers pass a leading separator. On IOException it
            // returns null.
            projcetPath = dir.getCanonicalPath()+filePath;

        } catch (IOException e) {
            e.printStackTrace();
        }
        return projcetPath;
    }

    public static XpathUtil getInstance() {
        if (null == xpathUtil) {
            synchronized (XpathUtil.class) {
                if (null == xpathUtil) {
                    xpathUtil = new XpathUtil();
                }
            }
        }
        return xpathUtil;
    }

    /**
     * getInstance:获取XpathUtil的实例
     *
     * @param file：properties文件名
     * @return XpathUtil
     */
    public static XpathUtil getInstance(String file) {
        if (null == xpathUtil) {
            synchronized (XpathUtil.class) {
                if (null == xpathUtil) {
                    xpathUtil = new XpathUtil(file);
                }
            }
        }
        return xpathUtil;
    }

    public Properties getProperties(String fileName) throws Exception {
        // Loads into the existing Properties object, which adds and overwrites keys but keeps old
        // ones. It also points fileName at this file for setProp.
        properties = init(fileName);
        return properties;
    }

    /**
     * init:加载properties文件【因为properties文件在不同的环境路径是不一样的，所以需要根据不用环境选择不同的路径加载】
     *
     * @param fileName：properties文件名
     * @return Properties对象
     */
    private Properties init(String fileName) {
        String temp = null;
        // Set before loading, so fileName changes even when every lookup fails.
        this.fileName = fileName;
        try (InputStream in = new FileInputStream(new File(fileName))) {
            properties.load(in);
            return properties;

        } catch (IOException e) {
            // The fallbacks look for the name relative to the working directory.
            fileName = fileName.substring(fileName.startsWith(getProjcetPath("")) ? getProjcetPath("").length() : 0);
            try {
                temp = PropUtil.class.getResource("").toString();
                log.info(temp);
                if (temp.contains("bin")) {
                    // Keeps the text up to and including "bin/" or "classes/":
                    // "file:/p/target/classes/app/zaltatix/letest/" becomes
                    // "file:/p/target/classes/".
                    temp = temp.substring(0, temp.indexOf("bin") + 4);
                } else if (temp.contains("classes")) {
                    temp = temp.substring(0, temp.indexOf("classes") + 8);

                }

                int start = temp.indexOf(":");
                // Drops everything through the first colon, which removes the "file" scheme and
                // leaves "/p/target/classes/".
                String path = temp.substring(start + 1, temp.length());
                try (InputStream in = new FileInputStream(path + fileName)) {
                    properties.load(in);
                }
                return properties;
            } catch (IOException e1) {
                temp = PropUtil.class.getResource("").toString();
                if (temp.contains("lib")) {
                    temp = temp.substring(0, temp.indexOf("lib"));

                }
                log.info(temp);

                if (temp.contains("jar:file:")) {
                    // The 9 skipped characters are the "jar:file:" prefix, taken to start the
                    // string. The file is then looked for under src/ below that root.
                    temp = temp.substring(9, temp.length());
                }
                try (InputStream in = new FileInputStream(temp + "src/" + fileName)) {

                    properties.load(in);
                } catch (Exception e2) {
                    // A third failure is only printed, so init returns whatever properties already
                    // held, possibly nothing.
                    e2.printStackTrace();
                }

            }
        }
        return properties;
    }

    public Properties init(FileInputStream fileInputStream) {
        try {
            properties.load(fileInputStream);
            // Closes the caller's stream only after a successful load; after an IOException it
            // stays open.
            fileInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return properties;

    }

    /**
     * getProp:获取指定key的值
     *
     * @param key：键名
     * @return key所对应的值
     */
    public String getProp(String key) {
        String temp = null;
        try {
            // Properties.load(InputStream) reads bytes as ISO-8859-1, so turning the value back
            // into those bytes and decoding them as UTF-8 restores non-ASCII text saved as UTF-8.
            // The key must be present. A value containing both "${" and "}" returns empty.
            temp = new String(properties.getProperty(key.trim()).trim().getBytes("iso8859-1"), "utf-8");
            if (temp.contains("${") && temp.contains("}")) {

                return "";
            } else {
                return temp.trim();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return temp;
    }

    public boolean getPropBoolean(String key) {
        boolean bool = false;
        String temp = null;
        try {
            // Here a missing key defaults to empty and yields false, as do placeholders. Otherwise
            // only "true" in any letter case gives true.
            temp = new String(properties.getProperty(key.trim(), "").trim().getBytes("iso8859-1"), "utf-8");
            if (!temp.equals("")) {
                if (temp.contains("${") && temp.contains("}")) {
                    bool = false;// 跳过配置文件中，没有配置的故意拼凑的"${key}"
                } else {
                    bool = Boolean.parseBoolean(temp);
                }
            } else {
                bool = false;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bool;
    }

    public void setProp(String key, String value) {
        properties.setProperty(key.trim(), value.trim());
        // Write properties file.
        try (OutputStream out = new FileOutputStream(new File(fileName))) {
            // store writes every loaded key, not only the new one, together with a date comment
            // line.
            properties.store(
                // outputstream
                out,
                // comment
                "");
        } catch (IOException e) {

            try {
                String temp = PropUtil.class.getResource("").toString();
                if (temp.contains("bin")) {
                    temp = temp.substring(0, temp.indexOf("bin") + 4);
                } else if (temp.contains("classes")) {
                    temp = temp.substring(0, temp.indexOf("classes") + 8);

                }
                int start = temp.indexOf(":");
                String path = temp.substring(start + 1, temp.length());

                // The fallback target is the class root computed as in init, plus fileName with
                // the working-directory prefix cut off. Failures here are only printed.
                try (OutputStream out = new FileOutputStream(path + fileName.substring(fileName.startsWith(getProjcetPath("")) ? getProjcetPath("").length() : 0))) {
                    properties.store(
                        // outputstream
                        out,
                        // comment
                        "");
                }

            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

    }

}
