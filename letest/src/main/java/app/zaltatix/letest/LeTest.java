/*
 * Drives an Android device for UI tests from the host, combining adb commands with a
 * length-prefixed JSON link to an instrumentation server running on the device. Constructors read
 * the serial, debug flag and connect timeout from a properties file, then initAdbService picks a
 * host port and records the screen size. Server actions build a RequestProtocol, which
 * execCommandLine sends after restarting the server, forwarding the port and reconnecting. Node
 * lookups dump the view hierarchy to uidump<serial>.xml in the user's home folder, parse it with
 * dom4j and tap through adb input. Port, width, height and debug are static, so all instances
 * share them.
 */
package app.zaltatix.letest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.ExecuteException;
import org.apache.commons.exec.ExecuteWatchdog;
import org.apache.commons.exec.PumpStreamHandler;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.junit.Assert;
import org.xml.sax.SAXException;

/**
 * Per-connection state lives in thread, watchdog, tcpSocket, in and out, which connectServer
 * replaces on each server-bound call. Scratch state lives in allXmlLeafs and uiObject, which
 * lookups overwrite.
 */
public class LeTest {
    public static final Logger log = LogManager.getLogger(LeTest.class.getSimpleName());
    public static Duration duration = Duration.ofMillis(500);
    /**
     * Screen size in pixels parsed from wm size by initAdbService. Being static, it is set by the
     * last constructed instance for all of them, and the full-screen swipe helpers read it.
     */
    public static int width, height;
    /**
     * Built by initAdbService, with "-s" and the serial when one is configured. It serves the
     * device target, screenshots and the UIAUTOMATOR1 hierarchy dump.
     */
    public AdbService adbServce;
    /**
     * Starts empty. After initAdbService it holds the serial of the target AdbService selected,
     * and every adb command line is built with it.
     */
    public String serial = "";
    /**
     * Static, so each constructor that reads the debug property overwrites the value for every
     * instance.
     */
    public static boolean debug = false;
    /**
     * When true, a third error reply in execCommandLine takes a screenshot named after the request
     * before the test is failed.
     */
    public static boolean isFailScreenShot = false;
    /**
     * Selects how the device server is launched. UIAUTOMATOR1 runs a uiautomator test jar told to
     * listen on the host port; UIAUTOMATOR2 runs an instrumentation that connectServer reaches
     * through device port 9969.
     */
    public static final int UIAUTOMATOR1 = 1;
    public static final int UIAUTOMATOR2 = 2;
    public Socket tcpSocket;
    /**
     * Host port chosen by getServerPort in initAdbService. Because it is static, the newest
     * instance's choice is the one all instances forward and connect to.
     */
    protected static int port = 8888;
    /**
     * Streams of tcpSocket, replaced together by tcpSocketMessage and read and written by
     * sendMessage and returnMessage.
     */
    protected OutputStream out;
    protected InputStream in;
    /**
     * Scratch field written by the findScrollText and clickScrollText overloads that take a parent
     * UiObject. It keeps the last probe result after they return.
     */
    protected UiObject uiObject;
    /**
     * Milliseconds startServer sleeps after launching the device server, before the port forward
     * and the socket connect. It stays 1000 unless the connectTimeout property is non-empty.
     */
    protected int connectTimeout = 1000;
    /**
     * One of the two version constants. Constructors that take no version leave it at
     * UIAUTOMATOR1.
     */
    protected int version = UIAUTOMATOR1;
    /**
     * Lazily created instances behind getInstanceV1 and getInstanceV2, one per version.
     */
    private static LeTest letest;
    private static LeTest letest2;
    /**
     * Background thread running the device server command. connectServer and disConnectServer stop
     * it.
     */
    Thread thread;
    /**
     * Handle on the latest external process. connectServer and getDumpUiHierarchyFileInApp destroy
     * its process before starting their own and storing a new watchdog here.
     */
    ExecuteWatchdog watchdog;

    /**
     * Creates the instance once, checking again under the LeTest class lock. The file is read only
     * on the first call; later calls return that same instance whatever file they pass.
     */
    public static LeTest getInstanceV1(String file) {
        if (null == letest) {
            synchronized (LeTest.class) {
                if (null == letest) {
                    letest = new LeTest(file, UIAUTOMATOR1);
                }
            }
        }
        return letest;
    }

    /**
     * Same scheme as getInstanceV1 with its own field and the same lock, so a V1 and a V2 instance
     * can coexist. Each construction still overwrites the static port, width, height and debug.
     */
    public static LeTest getInstanceV2(String file) {
        if (null == letest2) {
            synchronized (LeTest.class) {
                if (null == letest2) {
                    letest2 = new LeTest(file, UIAUTOMATOR2);
                }
            }
        }
        return letest2;
    }

    /**
     * Reads the default properties through PropUtil.getInstance() and keeps version at
     * UIAUTOMATOR1.
     */
    public LeTest() {
        serial = PropUtil.getInstance().getProp("device").trim();
        debug = PropUtil.getInstance().getPropBoolean("debug");
        String timeout = PropUtil.getInstance().getProp("connectTimeout");
        // An empty connectTimeout keeps the 1000 ms default. Any other value must parse as an int,
        // or Integer.parseInt throws NumberFormatException out of the constructor.
        if (!timeout.equals("")) {
            connectTimeout = Integer.parseInt(timeout);
        }
        initAdbService();
    }

    /**
     * Like the no-argument constructor, but reads the named properties file and takes the launch
     * version.
     */
    public LeTest(String file, int version) {
        this.version = version;
        serial = PropUtil.getInstance(file).getProp("device").trim();
        debug = PropUtil.getInstance(file).getPropBoolean("debug");
        String timeout = PropUtil.getInstance(file).getProp("connectTimeout");
        if (!timeout.equals("")) {
            connectTimeout = Integer.parseInt(timeout);
        }
        initAdbService();
    }

    /**
     * A non-null, non-empty serialNumber wins over the device property. Each property is read
     * through a new PropUtil for the file rather than the shared instance.
     */
    public LeTest(String file, int version, String serialNumber) {
        this.version = version;
        if (serialNumber != null && !serialNumber.equals("")) {
            serial = serialNumber;
        } else {
            serial = new PropUtil(file).getProp("device");
        }
        debug = new PropUtil(file).getPropBoolean("debug");
        String timeout = new PropUtil(file).getProp("connectTimeout");
        if (!timeout.equals("")) {
            connectTimeout = Integer.parseInt(timeout);
        }
        initAdbService();
    }

    /**
     * With withDebug false, the debug flag is not touched and the timeout is fixed at 1500 ms.
     * With true, both come from the file, and an empty connectTimeout then keeps 1000.
     */
    public LeTest(String file, int version, String serialNumber, boolean withDebug) {
        this.version = version;
        if (serialNumber != null && !serialNumber.equals("")) {
            serial = serialNumber;
        } else {
            serial = new PropUtil(file).getProp("device");
        }
        String timeout = "1500";
        if (withDebug) {
            debug = new PropUtil(file).getPropBoolean("debug");
            timeout = new PropUtil(file).getProp("connectTimeout");
        }
        if (!timeout.equals("")) {
            connectTimeout = Integer.parseInt(timeout);
        }
        initAdbService();
    }

    /**
     * Reads the named file and keeps version at UIAUTOMATOR1.
     */
    public LeTest(String file) {
        serial = PropUtil.getInstance(file).getProp("device").trim();
        debug = PropUtil.getInstance(file).getPropBoolean("debug");
        String timeout = PropUtil.getInstance(file).getProp("connectTimeout");
        if (!timeout.equals("")) {
            connectTimeout = Integer.parseInt(timeout);
        }
        initAdbService();
    }

    /**
     * Must run before any server call. It fixes the host port and the adb target, then fills the
     * static screen size.
     */
    public void initAdbService() {
        // The port is picked once per instance, not per connection, so every later connectServer
        // forwards and connects to this same value.
        port = Integer.parseInt(getServerPort());
        if (!serial.equals("")) {
            adbServce = new AdbService(new String[]{"-s", serial});
        } else {
            adbServce = new AdbService(new String[]{""});
        }
        // With no target the JVM exits with status 1, so construction only completes when a target
        // exists.
        if (adbServce.getTarget() != null) {
            serial = adbServce.getTarget().getSerialNumber();
            // getPhysicalSize returns width and height as strings, such as {"1080", "2400"}. If wm
            // size cannot be read they are null, and Integer.parseInt throws NumberFormatException
            // out of the constructor.
            String[] size = getPhysicalSize(AdbService.adbLocation, serial);
            width = Integer.parseInt(size[0]);
            height = Integer.parseInt(size[1]);
        } else {
            printAndExit(" No found " + serial + " devices!");
        }
    }

    /**
     * Logs the message and ends the JVM with exit status 1. It does not return.
     */
    private void printAndExit(String message) {
        log.info(message);
        System.exit(1);
    }

    /**
     * Rebuilds the link in a fixed order: stop the old server thread and process, close the old
     * socket, start a new server and wait connectTimeout, add the adb forward, then connect. The
     * loopback socket only reaches the device once the forward exists and the server listens.
     */
    private void connectServer() {
        if (thread != null) {
            thread.stop();
        }
        if (watchdog != null) {
            watchdog.destroyProcess();
        }
        if (tcpSocket != null) {
            try {
                in.close();
                out.close();
                tcpSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // startServer returns only after sleeping connectTimeout, which gives the device side time
        // to begin listening.
        thread = startServer();
        // For UIAUTOMATOR1 the device server was given the same port, so both ends match. For
        // UIAUTOMATOR2, host port 9961, for instance, becomes "forward tcp:9961 tcp:9969".
        if (version == UIAUTOMATOR1) {
            execCommand(AdbService.adbLocation + " -s " + serial + " forward tcp:" + port + " tcp:" + port);
        } else if (version == UIAUTOMATOR2) {
            execCommand(AdbService.adbLocation + " -s " + serial + " forward tcp:" + port + " tcp:" + 9969);
        }
        tcpSocketMessage(port);
    }

    /**
     * Stops the server thread and kills its process. The socket and streams stay open until the
     * next connectServer closes them.
     */
    private void disConnectServer() {
        if (thread != null) {
            thread.stop();
        }
        if (watchdog != null) {
            watchdog.destroyProcess();
        }
    }

    /**
     * Writes one framed request and reads one framed reply: a 4-byte big-endian body length, then
     * exactly that many bytes of UTF-8 JSON mapped onto ResponseProtocol. Returns null when the
     * stream ended before the header or on an I/O error, and execCommandLine treats that as a
     * missing reply.
     */
    private ResponseProtocol sendMessage(RequestProtocol protocol) {
        ResponseProtocol responseProtocol = null;
        try {
            out.write(getSendByte(JSON.toJSONString(protocol)));
            out.flush();
            int bodyByteLength = 0;
            byte[] headByte = new byte[4];
            if (in.read(headByte) != -1) {
                bodyByteLength = byte4ToInt(headByte, 0);
                byte[] bodyByte = new byte[bodyByteLength];
                // readFully blocks until the whole body arrives. If the stream ends first it
                // throws EOFException, which is caught, so the method returns null.
                new DataInputStream(in).readFully(bodyByte);
                responseProtocol = JSON.toJavaObject(JSON.parseObject(new String(bodyByte, "utf-8")), ResponseProtocol.class);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return responseProtocol;
    }

    private String sendMessage(String text) {
        String message = "";
        try {
            out.write(getSendByte(text));
            out.flush();
            int bodyByteLength = 0;
            byte[] headByte = new byte[4];
            if (in.read(headByte) != -1) {
                bodyByteLength = byte4ToInt(headByte, 0);
                byte[] bodyByte = new byte[bodyByteLength];
                new DataInputStream(in).readFully(bodyByte);
                message = new String(bodyByte, "utf-8");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * Waits for the follow-up message that comes after an acknowledgement. Returns null if the
     * stream ends first or on an I/O error.
     */
    private ResponseProtocol returnMessage() {
        boolean flag = true;
        ResponseProtocol responseProtocol = null;
        try {
            int bodyByteLength = 0;
            byte[] headByte = new byte[4];
            while (flag) {
                if (in.read(headByte) != -1) {
                    bodyByteLength = byte4ToInt(headByte, 0);
                    byte[] bodyByte = new byte[bodyByteLength];
                    new DataInputStream(in).readFully(bodyByte);
                    responseProtocol = JSON.toJavaObject(JSON.parseObject(new String(bodyByte, "utf-8")), ResponseProtocol.class);
                    flag = false;
                } else {
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return responseProtocol;
    }

    /**
     * Connects to the host end of the adb forward on the loopback address. On failure the
     * exception is only printed, and in and out keep whatever they held before.
     */
    private synchronized void tcpSocketMessage(int port) {
        try {
            tcpSocket = new Socket("127.0.0.1", port);
            tcpSocket.setKeepAlive(true);
            in = tcpSocket.getInputStream();
            out = tcpSocket.getOutputStream();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes four bytes starting at off as a big-endian int. Masking each byte with 0xFF stops
     * sign extension, so {0, 0, 1, 2} gives 258 and {0, 0, 0, -1} gives 255.
     */
    private int byte4ToInt(byte[] bytes, int off) {
        int b0 = bytes[off] & 0xFF;
        int b1 = bytes[off + 1] & 0xFF;
        int b2 = bytes[off + 2] & 0xFF;
        int b3 = bytes[off + 3] & 0xFF;
        return (b0 << 24) | (b1 << 16) | (b2 << 8) | b3;
    }

    /**
     * Builds one array of the BitConverter header bytes followed by the UTF-8 body, so a single
     * write sends the frame. Only the low 16 bits of the body length reach the header, so bodies
     * are expected to stay below 65536 bytes.
     */
    private byte[] getSendByte(String protocol) throws UnsupportedEncodingException {
        byte[] byteBody = protocol.getBytes("utf-8");
        int headerLength = byteBody.length & 0xffff;
        byte[] headerBytes = BitConverter.GetBytes(headerLength);
        byte[] totalBytes = new byte[headerBytes.length + byteBody.length];
        System.arraycopy(headerBytes, 0, totalBytes, 0, headerBytes.length);
        System.arraycopy(byteBody, 0, totalBytes, headerBytes.length, byteBody.length);
        return totalBytes;
    }

    private static void printLog(UiObject object) {
        String message = JSON.toJSONString(object);
        log.info("response=" + message);
    }

    /**
     * Returns the first port from 9960 to 9967 on which nothing accepts a local connection. If all
     * eight answer, it falls back to "9960". With 9960 taken and 9961 free, the result is "9961".
     */
    private static String getServerPort() {
        String port = "9960";
        for (int i = 9960; i < 9968; i++) {
            if (!isLocalPortUsing(i)) {
                port = Integer.toString(i);
                break;
            }
        }
        return port;
    }

    /**
     * Any exception during the probe leaves flag true, so a host that cannot be resolved counts as
     * a port in use.
     */
    private static boolean isLocalPortUsing(int port) {
        boolean flag = true;
        try {
            flag = isPortUsing("127.0.0.1", port);
        } catch (Exception e) {
        }
        return flag;
    }

    /**
     * A port counts as used when a TCP connection to it succeeds. The probe socket is closed at
     * once, and a refused connection means free.
     */
    private static boolean isPortUsing(String host, int port) throws UnknownHostException {
        boolean flag = false;
        InetAddress address = InetAddress.getByName(host);
        try {
            Socket socket = new Socket(address, port);
            socket.close();
            flag = true;
        } catch (IOException e) {
        }
        return flag;
    }

    /**
     * Derives the folder under which screenshots are saved, with "bin/" appended by the callers.
     * Inside a jar, the URL is cut before "lib" and its 9-character "jar:file:" prefix is dropped,
     * so "jar:file:/opt/t/lib/a.jar!/app/" gives "/opt/t/". Otherwise the path is cut just after
     * "bin/" (+4) or "classes/" (+8), and everything up to the first colon is removed, so
     * "file:/p/bin/app/zaltatix/" gives "/p/bin/".
     */
    public String getProjectPath() {
        String temp = PropUtil.class.getResource("").toString();
        String path;
        if (temp.contains("jar:file:")) {
            path = PropUtil.class.getResource("").toString();
            if (path.contains("lib")) {
                path = path.substring(0, path.indexOf("lib"));
            }
            if (path.contains("jar:file:")) {
                path = path.substring(9, path.length());
            }
        } else {
            if (temp.contains("bin")) {
                temp = temp.substring(0, temp.indexOf("bin") + 4);
            } else if (temp.contains("classes")) {
                temp = temp.substring(0, temp.indexOf("classes") + 8);
            }
            int start = temp.indexOf(":");
            path = temp.substring(start + 1, temp.length());
        }
        return path;
    }

    /**
     * Restores the interrupt flag after an interruption so callers further up can still see it.
     */
    public void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Runs the command through Runtime.exec(String), which splits it on whitespace and starts it
     * without a local shell, then logs each standard-output line until the stream closes. Standard
     * error is not read, and failures are printed and swallowed. Arguments cannot contain spaces;
     * text after "adb shell" is joined by adb and run by the device shell.
     */
    public void execCommand(String shellScript) {
        try {
            Properties prop = System.getProperties();
            String os = prop.getProperty("os.name");
            if (os.contains("Windows")) {
                log.info(shellScript);
                Process process = Runtime.getRuntime().exec(shellScript);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line = "";
                while ((line = bufferedReader.readLine()) != null) {
                    log.info(line);
                }
            } else {
                log.info(shellScript);
                Process process = Runtime.getRuntime().exec(shellScript);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line = "";
                while ((line = bufferedReader.readLine()) != null) {
                    log.info(line);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same launch as execCommand, but returns the standard-output lines concatenated without
     * separators, so "a" and "b" give "ab". Returns "" when there is no output or the launch
     * fails.
     */
    private String execCommandAndReturn(String shellScript) {
        String result = "";
        try {
            Properties prop = System.getProperties();
            String os = prop.getProperty("os.name");
            if (os.contains("Windows")) {
                log.info(shellScript);
                Process process = Runtime.getRuntime().exec(shellScript);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line = "";
                while ((line = bufferedReader.readLine()) != null) {
                    result += line;
                }
            } else {
                log.info(shellScript);
                Process process = Runtime.getRuntime().exec(shellScript);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line = "";
                while ((line = bufferedReader.readLine()) != null) {
                    if (!line.equals("")) {
                        result = result + line;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds the adb command that starts the device server. UIAUTOMATOR1 runs Test2#startServer
     * from UITest.jar with "-e port" set to the host port. UIAUTOMATOR2 runs TcpServer#startServer
     * through am instrument -w with no port argument, matching the fixed 9969 that connectServer
     * forwards to. Any other version gets the first form.
     */
    private CommandLine getStartServerCommanLine() {
        if (version == UIAUTOMATOR1) {
            CommandLine commandLine = new CommandLine(AdbService.adbLocation);
            commandLine.addArgument("-s");
            commandLine.addArgument(serial);
            commandLine.addArgument("shell");
            commandLine.addArgument("uiautomator");
            commandLine.addArgument("runtest");
            commandLine.addArgument("UITest.jar");
            commandLine.addArgument("-e");
            commandLine.addArgument("port");
            commandLine.addArgument(Integer.toString(port));
            commandLine.addArgument("-c");
            commandLine.addArgument("com.test.ui.Test2#startServer");
            return commandLine;
        } else if (version == UIAUTOMATOR2) {
            CommandLine commandLine = new CommandLine(AdbService.adbLocation);
            commandLine.addArgument("-s");
            commandLine.addArgument(serial);
            commandLine.addArgument("shell");
            commandLine.addArgument("am");
            commandLine.addArgument("instrument");
            commandLine.addArgument("-w");
            commandLine.addArgument("-e");
            commandLine.addArgument("class");
            commandLine.addArgument("app.zaltatix.uitest.TcpServer#startServer");
            commandLine.addArgument("app.zaltatix.uitest.test/androidx.test.runner.AndroidJUnitRunner");
            return commandLine;
        } else {
            CommandLine commandLine = new CommandLine(AdbService.adbLocation);
            commandLine.addArgument("-s");
            commandLine.addArgument(serial);
            commandLine.addArgument("shell");
            commandLine.addArgument("uiautomator");
            commandLine.addArgument("runtest");
            commandLine.addArgument("UITest.jar");
            commandLine.addArgument("-e");
            commandLine.addArgument("port");
            commandLine.addArgument(Integer.toString(port));
            commandLine.addArgument("-c");
            commandLine.addArgument("com.test.ui.Test2#startServer");
            return commandLine;
        }
    }

    /**
     * Starts the server command on a new thread, then sleeps connectTimeout on the caller's thread
     * before returning it. The new thread blocks in execute until the process exits or is
     * destroyed, and only then logs the combined stdout and stderr captured in baos.
     */
    private Thread startServer() {
        Thread server = new Thread(new Runnable() {
            @Override
            public void run() {
                // A timeout of Integer.MAX_VALUE ms, about 24.8 days, means the process ends only
                // when it exits or destroyProcess is called. The watchdog field is assigned here
                // on the new thread, not by the caller.
                watchdog = new ExecuteWatchdog(Integer.MAX_VALUE);
                DefaultExecutor executor = new DefaultExecutor();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                executor.setStreamHandler(new PumpStreamHandler(baos, baos));
                try {
                    executor.setWatchdog(watchdog);
                    executor.execute(getStartServerCommanLine());
                    String result = baos.toString().trim();
                    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(result.getBytes());
                    InputStreamReader inputStreamReader = new InputStreamReader(byteArrayInputStream);
                    BufferedReader br = new BufferedReader(inputStreamReader);
                    String line = "";
                    while ((line = br.readLine()) != null) {
                        log.info(line);
                    }
                    br.close();
                    inputStreamReader.close();
                    byteArrayInputStream.close();
                    baos.close();
                } catch (ExecuteException e) {
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        server.start();
        try {
            Thread.sleep(connectTimeout);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return server;
    }

    private String execCommandLine(String serial, RequestProtocol requestProtocol) throws IOException {
        logEvent(requestProtocol);
        String response = "";
        // Each attempt reconnects to a freshly started device server. A reply with code 0 is an
        // acknowledgement, after which a second message is awaited, and only code 2 ends the loop;
        // any other final code, or none, starts another attempt. A non-zero or missing first reply
        // counts as a failed attempt, and the third such failure fails the test.
        for (int i = 0; i < 3; i++) {
            connectServer();
            log.info("Request=" + JSON.toJSONString(requestProtocol));
            ResponseProtocol responseProtocol = sendMessage(requestProtocol);
            if (responseProtocol != null) {
                if (responseProtocol.getCode() == 0) {
                    log.info("Response=" + JSON.toJSONString(responseProtocol));
                    // The latest acknowledgement's UiObject, as JSON, is the return value. If no
                    // attempt ever gets a closing code 2, the loop ends without failing and this
                    // value is still returned.
                    response = JSON.toJSONString(responseProtocol.getUiObject());
                    responseProtocol = returnMessage();
                    if (responseProtocol != null && responseProtocol.getCode() == 2) {
                        break;
                    }
                } else {
                    log.info("Response=" + JSON.toJSONString(responseProtocol));
                    if (i == 2) {
                        if (isFailScreenShot) {
                            errorScreenShot(requestProtocol);
                        }
                        // The server is stopped before the assertion because the AssertionError
                        // leaves the method and skips the disConnectServer at the end.
                        disConnectServer();
                        Assert.assertTrue(responseProtocol.getMessage(), false);
                    } else {
                        errorRetry(requestProtocol, i);
                    }
                }
            } else {
                log.info("Response=responseProtocol object is null,please check connectTimeout setting!!!");
                if (i == 2) {
                    disConnectServer();
                    Assert.assertTrue("No response from the device server", false);
                }
            }
        }
        // A normal exit stops the server. The socket stays open for the next connectServer to
        // close.
        disConnectServer();
        return response;
    }

    /**
     * With retry false only one attempt runs, so neither i == 2 branch can fire. An error or
     * missing reply is logged and the method returns whatever response holds, "" when no
     * acknowledgement came. checkObjectExits and findUiObjectDesc use this to probe without
     * failing the test. With retry true it behaves like the three-attempt form.
     */
    private String execCommandLine(String serial, RequestProtocol requestProtocol, boolean retry) throws IOException {
        logEvent(requestProtocol);
        String response = "";
        int loop = 1;
        if (retry) {
            loop = 3;
        }
        for (int i = 0; i < loop; i++) {
            connectServer();
            log.info("Request=" + JSON.toJSONString(requestProtocol));
            ResponseProtocol responseProtocol = sendMessage(requestProtocol);
            if (responseProtocol != null) {
                if (responseProtocol.getCode() == 0) {
                    log.info("Response=" + JSON.toJSONString(responseProtocol));
                    response = JSON.toJSONString(responseProtocol.getUiObject());
                    responseProtocol = returnMessage();
                    if (responseProtocol != null && responseProtocol.getCode() == 2) {
                        break;
                    }
                } else {
                    log.info("Response=" + JSON.toJSONString(responseProtocol));
                    if (i == 2) {
                        if (isFailScreenShot) {
                            errorScreenShot(requestProtocol);
                        }
                        log.info(responseProtocol.getMessage());
                        disConnectServer();
                        Assert.assertTrue(responseProtocol.getMessage(), false);
                    } else {
                        errorRetry(requestProtocol, i);
                    }
                }
            } else {
                log.info("Response=" + JSON.toJSONString(responseProtocol));
                // As in the three-attempt form, a missing reply counts as a failed attempt.
                if (i == 2) {
                    disConnectServer();
                    Assert.assertTrue("No response from the device server", false);
                }
            }
        }
        disConnectServer();
        return response;
    }

    private String getExceptionCaused(String exception) throws IOException {
        InputStream inputStream = new ByteArrayInputStream(exception.getBytes());
        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String causedBy = "";
        while ((line = br.readLine()) != null) {
            if (line.contains("Caused by")) {
                causedBy = line.substring(line.indexOf("by:") + 4, line.length());
            }
        }
        return causedBy;
    }

    /**
     * Dumps the hierarchy on the device to /data/local/tmp/uidump<serial>.xml, then pulls it to
     * the home-folder path the node lookups read. The pull must follow the dump.
     */
    public void shellUiHierarchyFile() {
        String shellScript = AdbService.adbLocation + " -s " + serial + " shell uiautomator dump /data/local/tmp/uidump" + serial + ".xml";
        String pullScript = AdbService.adbLocation + " -s " + serial + " pull /data/local/tmp/uidump" + serial + ".xml " + System.getProperty("user.home") + System.getProperty("file.separator") + "uidump" + serial + ".xml";
        try {
            execCommand(shellScript);
            execCommand(pullScript);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Taps the centre of the node's bounds using integer division: left 100 and right 301 give x =
     * 100 + 201 / 2 = 200. A null node is only logged.
     */
    public void clickNode(Node node) {
        if (node != null) {
            log.info("left:" + node.getLeft() + ",top:" + node.getTop() + ",right:" + node.getRight() + ",bottom:" + node.getBottom());
            int x = node.getLeft() + (node.getRight() - node.getLeft()) / 2;
            int y = node.getTop() + (node.getBottom() - node.getTop()) / 2;
            String shellScript = AdbService.adbLocation + " -s " + serial + " shell input tap " + x + " " + y;
            this.execCommand(shellScript);
        } else {
            log.info("节点没找到");
        }
    }

    /**
     * Taps the index-th exact match, counting from 0, in a fresh hierarchy dump.
     */
    public void clickNode(String resIdOrText, int index) {
        clickNode(getNodeFromElements(resIdOrText, index));
    }

    public void clickNode(String resIdOrText) {
        clickNode(getNodeFromElements(resIdOrText, 0));
    }

    /**
     * Stops the device server process before dumping and tapping.
     */
    public void clickNode(String resIdOrText, String type, int index) {
        disConnectServer();
        clickNode(getNodeFromElements(resIdOrText, type, index));
    }

    public void clickNode(String resIdOrText, String type) {
        this.clickNode(getNodeFromElements(resIdOrText, type));
    }

    /**
     * Matches by exact resource id or by text containment, and taps the first hit.
     */
    public void clickNodeContains(String resIdOrText) {
        this.clickNode(getNodeFromElements(resIdOrText, null, 0, false));
    }

    /**
     * Same centre tap as clickNode, using the UiObject's bounds rather than its visible bounds.
     */
    public void clickUiObject(UiObject uiObject) {
        if (uiObject != null) {
            Bounds bounds = uiObject.getBounds();
            log.info("left:" + bounds.getLeft() + ",top:" + bounds.getTop() + ",right:" + bounds.getRight() + ",bottom:" + bounds.getBottom());
            int x = bounds.getLeft() + (bounds.getRight() - bounds.getLeft()) / 2;
            int y = bounds.getTop() + (bounds.getBottom() - bounds.getTop()) / 2;
            String shellScript = AdbService.adbLocation + " -s " + serial + " shell input tap " + x + " " + y;
            this.execCommand(shellScript);
        } else {
            log.info("节点没找到");
        }
    }

    /**
     * Force-stops the package first, then launches package/activity with am start -n. Every
     * exception is swallowed without a log.
     */
    public void startLauncherActivity(String pkgName, String laucnherActivity) {
        try {
            finishOpenedActivities(pkgName);
            log.info(AdbService.adbLocation + " -s " + serial + " shell am start -n " + pkgName + "/" + laucnherActivity);
            Process process = Runtime.getRuntime().exec(AdbService.adbLocation + " -s " + serial + " shell am start -n " + pkgName + "/" + laucnherActivity);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                log.info(line);
            }
            process.destroy();
        } catch (Exception e) {
        }
    }

    /**
     * Runs am force-stop for the package and logs its output. Errors are ignored.
     */
    public void finishOpenedActivities(String pkgName) {
        try {
            log.info(AdbService.adbLocation + " -s " + serial + " shell am force-stop " + pkgName);
            Process process = Runtime.getRuntime().exec(AdbService.adbLocation + " -s " + serial + " shell am force-stop " + pkgName);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                log.info(line);
            }
            process.destroy();
        } catch (Exception e) {
        }
    }

    /**
     * Runs "adb shell wm size" and takes the first output line containing both ':' and 'x'. For
     * "Physical size: 1080x2400", the text from two characters after ':' up to 'x' gives "1080",
     * and the rest after 'x' gives "2400". Windows runs the command directly, other hosts through
     * sh -c. If no line matches, the exception is swallowed and {null, null} is returned.
     */
    public String[] getPhysicalSize(String adbLocation, String serial) {
        String[] size = new String[2];
        try {
            String shellScript = adbLocation + " -s " + serial + " shell wm size";
            Properties prop = System.getProperties();
            String os = prop.getProperty("os.name");
            if (os.contains("Windows")) {
                log.info("+" + shellScript);
                Process process = Runtime.getRuntime().exec(shellScript);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line = "";
                String wmSize = null;
                while ((line = bufferedReader.readLine()) != null) {
                    if (line.contains(":") && line.contains("x")) {
                        wmSize = line;
                        break;
                    }
                }
                size[0] = wmSize.substring(wmSize.indexOf(":") + 2, wmSize.indexOf("x")).trim();
                size[1] = wmSize.substring(wmSize.indexOf("x") + 1, wmSize.length()).trim();
                return size;
            } else {
                log.info("+" + shellScript);
                Process process = Runtime.getRuntime().exec(new String[]{"sh", "-c", shellScript});
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line = "";
                String wmSize = null;
                while ((line = bufferedReader.readLine()) != null) {
                    if (line.contains(":") && line.contains("x")) {
                        wmSize = line;
                        break;
                    }
                }
                size[0] = wmSize.substring(wmSize.indexOf(":") + 2, wmSize.indexOf("x")).trim();
                size[1] = wmSize.substring(wmSize.indexOf("x") + 1, wmSize.length()).trim();
                return size;
            }
        } catch (Exception e) {
        }
        return size;
    }

    /**
     * Each of the loop swipes lasts 1000 ms on the device and is followed by a 1000 ms pause on
     * the host. A loop of 0 or less does nothing.
     */
    public void swipe(int startX, int startY, int endX, int endY, int loop) {
        log.info("swipe " + startX + "," + startY + "," + endX + "," + endY + "," + loop);
        for (int i = 0; i < loop; i++) {
            String shellScript = AdbService.adbLocation + " -s " + serial + " shell input swipe " + startX + " " + startY + " " + endX + " " + endY + " 1000";
            this.execCommand(shellScript);
            this.sleep(1000);
        }
    }

    /**
     * Swipes up the vertical centre line from (step + 1) / (2 * step) of the height to (step - 1)
     * / (2 * step). Height 2400 and step 2 go from y 1800 to y 600, while step 1 spans the whole
     * height. step must be at least 1.
     */
    public void swipeToUp(int step, int loop) {
        int startX = width / 2;
        int startY = (int) (height * ((step + 1.0f) / (2 * step)));
        int endX = width / 2;
        int endY = (int) (height * ((step - 1.0f) / (2 * step)));
        this.swipe(startX, startY, endX, endY, loop);
    }

    /**
     * Applies the same fractions inside the object's bounds: top 200, height 800 and step 2 give a
     * start y of 800 and an end y of 400. A null object fails the test through assertNotNull.
     */
    public void swipeToUp(UiObject uiObject, int step, int loop) {
        if (uiObject != null) {
            float nodeX = uiObject.getBounds().getLeft();
            float nodeY = uiObject.getBounds().getTop();
            float nodeWidth = uiObject.getBounds().getRight() - uiObject.getBounds().getLeft();
            float nodeHeight = uiObject.getBounds().getBottom() - uiObject.getBounds().getTop();
            int startX = (int) (nodeX + nodeWidth / 2.0f);
            int startY = (int) (nodeY + (((step + 1.0f) / (2 * step)) * nodeHeight));
            int endX = (int) (nodeX + nodeWidth / 2.0f);
            int endY = (int) (nodeY + (((step - 1.0f) / (2 * step)) * nodeHeight));
            this.swipe(startX, startY, endX, endY, loop);
        } else {
            Assert.assertNotNull("Swipe UiObject is Null", uiObject);
        }
    }

    /**
     * Mirror of swipeToUp, starting at the upper fraction, so height 2400 and step 2 go from y 600
     * to y 1800.
     */
    public void swipeToDown(int step, int loop) {
        int startX = width / 2;
        int startY = (int) (height * ((step - 1.0f) / (2 * step)));
        int endX = width / 2;
        int endY = (int) (height * ((step + 1.0f) / (2 * step)));
        this.swipe(startX, startY, endX, endY, loop);
    }

    /**
     * Downward swipe inside the object's bounds, along its centre column. A null object fails the
     * test.
     */
    public void swipeToDown(UiObject uiObject, int step, int loop) {
        if (uiObject != null) {
            float nodeX = uiObject.getBounds().getLeft();
            float nodeY = uiObject.getBounds().getTop();
            float nodeWidth = uiObject.getBounds().getRight() - uiObject.getBounds().getLeft();
            float nodeHeight = uiObject.getBounds().getBottom() - uiObject.getBounds().getTop();
            int startX = (int) (nodeX + nodeWidth / 2.0f);
            int startY = (int) (nodeY + (((step - 1.0f) / (2 * step)) * nodeHeight));
            int endX = (int) (nodeX + nodeWidth / 2.0f);
            int endY = (int) (nodeY + (((step + 1.0f) / (2 * step)) * nodeHeight));
            this.swipe(startX, startY, endX, endY, loop);
        } else {
            Assert.assertNotNull("Swipe UiObject is Null", uiObject);
        }
    }

    /**
     * Horizontal counterpart of swipeToUp along the middle row: width 1080 and step 2 run from x
     * 810 to x 270.
     */
    public void swipeToLeft(int step, int loop) {
        int startY = height / 2;
        int startX = (int) (width * ((step + 1.0f) / (2 * step)));
        int endY = height / 2;
        int endX = (int) (width * ((step - 1.0f) / (2 * step)));
        this.swipe(startX, startY, endX, endY, loop);
    }

    /**
     * Leftward swipe inside the object's bounds, along its middle row. A null object fails the
     * test.
     */
    public void swipeToLeft(UiObject uiObject, int step, int loop) {
        if (uiObject != null) {
            float nodeX = uiObject.getBounds().getLeft();
            float nodeY = uiObject.getBounds().getTop();
            float nodeWidth = uiObject.getBounds().getRight() - uiObject.getBounds().getLeft();
            float nodeHeight = uiObject.getBounds().getBottom() - uiObject.getBounds().getTop();
            int startY = (int) (nodeY + nodeHeight / 2.0f);
            int startX = (int) (nodeX + (((step + 1.0f) / (2 * step)) * nodeWidth));
            int endY = (int) (nodeY + nodeHeight / 2.0f);
            int endX = (int) (nodeX + (((step - 1.0f) / (2 * step)) * nodeWidth));
            this.swipe(startX, startY, endX, endY, loop);
        } else {
            Assert.assertNotNull("Swipe UiObject is Null", uiObject);
        }
    }

    /**
     * Rightward mirror: width 1080 and step 2 run from x 270 to x 810.
     */
    public void swipeToRight(int step, int loop) {
        int startY = height / 2;
        int startX = (int) (width * ((step - 1.0f) / (2 * step)));
        int endY = height / 2;
        int endX = (int) (width * ((step + 1.0f) / (2 * step)));
        this.swipe(startX, startY, endX, endY, loop);
    }

    /**
     * Rightward swipe inside the object's bounds. A null object fails the test.
     */
    public void swipeToRight(UiObject uiObject, int step, int loop) {
        if (uiObject != null) {
            float nodeX = uiObject.getBounds().getLeft();
            float nodeY = uiObject.getBounds().getTop();
            float nodeWidth = uiObject.getBounds().getRight() - uiObject.getBounds().getLeft();
            float nodeHeight = uiObject.getBounds().getBottom() - uiObject.getBounds().getTop();
            int startY = (int) (nodeY + nodeHeight / 2.0f);
            int startX = (int) (nodeX + (((step - 1.0f) / (2 * step)) * nodeWidth));
            int endY = (int) (nodeY + nodeHeight / 2.0f);
            int endX = (int) (nodeX + (((step + 1.0f) / (2 * step)) * nodeWidth));
            this.swipe(startX, startY, endX, endY, loop);
        } else {
            Assert.assertNotNull("Swipe UiObject is Null", uiObject);
        }
    }

    /**
     * Asks the device server to click a view through the three-attempt execCommandLine, so an
     * error reply on every attempt fails the test, while I/O errors are only printed. The click,
     * set-text and collection methods below follow the same pattern with other command types and
     * arguments.
     */
    public void clickUiObject(String resIdOrText, int brotherIndex, int[] pathIndex) {
        try {
            this.execCommandLine(serial, CreateProtocol.build(CommandType.CLICK_VIEW, resIdOrText, brotherIndex, pathIndex));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void clickUiObject(String resIdOrText, int brotherIndex, int[] pathIndex, int instanceId) {
        try {
            this.execCommandLine(serial, CreateProtocol.build(CommandType.CLICK_VIEW, resIdOrText, brotherIndex, pathIndex, instanceId));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void clickUiObject(String resIdOrText, int[] pathIndex) {
        try {
            this.execCommandLine(serial, CreateProtocol.build(CommandType.CLICK_VIEW, resIdOrText, pathIndex));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes -1 and null where no brother index or path is given, together with the instance id.
     */
    public void clickUiObject(String resIdOrText, int instanceId) {
        try {
            this.execCommandLine(serial, CreateProtocol.build(CommandType.CLICK_VIEW, resIdOrText, -1, null, instanceId));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void clickUiObject(String resIdOrText) {
        try {
            this.execCommandLine(serial, CreateProtocol.build(CommandType.CLICK_VIEW, resIdOrText, -1, null));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request using the CLICK_DESC command with the description text.
     */
    public void clickUiObjectDesc(String descText) {
        try {
            this.execCommandLine(serial, CreateProtocol.build(CommandType.CLICK_DESC, descText, -1, null));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the single-attempt form, so a failed lookup does not fail the test. The result is
     * whatever the returned JSON parses to.
     */
    public UiObject findUiObjectDesc(String descText) {
        UiObject uiObject = null;
        try {
            String responeJson = this.execCommandLine(serial, CreateProtocol.build(CommandType.FIND_DESC, descText, -1, null), false);
            uiObject = JSON.toJavaObject(JSON.parseObject(responeJson), UiObject.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return uiObject;
    }

    /**
     * Adds a view class to narrow the click target.
     */
    public void clickUiObject(String viewClass, String resIdOrText) {
        try {
            this.execCommandLine(serial, CreateProtocol.build(CommandType.CLICK_VIEW, viewClass, resIdOrText, -1, null, null));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void clickUiObject(String viewClass, String resIdOrText, int instanceId) {
        try {
            this.execCommandLine(serial, CreateProtocol.build(CommandType.CLICK_VIEW, viewClass, resIdOrText, -1, null, null, instanceId));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The CLICK_TEXT methods mirror the CLICK_VIEW overloads above argument for argument.
     */
    public void clickUiObjectText(String resIdOrText, int brotherIndex, int[] pathIndex, int instanceId) {
        try {
            this.execCommandLine(serial, CreateProtocol.build(CommandType.CLICK_TEXT, resIdOrText, brotherIndex, pathIndex, instanceId));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void clickUiObjectText(String resIdOrText, int brotherIndex, int[] pathIndex) {
        try {
            this.execCommandLine(serial, CreateProtocol.build(CommandType.CLICK_TEXT, resIdOrText, brotherIndex, pathIndex));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void clickUiObjectText(String resIdOrText, int[] pathIndex) {
        try {
            this.execCommandLine(serial, CreateProtocol.build(CommandType.CLICK_TEXT, resIdOrText, pathIndex));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void clickUiObjectText(String resIdOrText, int instanceId) {
        try {
            this.execCommandLine(serial, CreateProtocol.build(CommandType.CLICK_TEXT, resIdOrText, -1, null, instanceId));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void clickUiObjectText(String resIdOrText) {
        try {
            this.execCommandLine(serial, CreateProtocol.build(CommandType.CLICK_TEXT, resIdOrText, -1, null));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void clickUiObjectText(String viewClass, String resIdOrText) {
        try {
            this.execCommandLine(serial, CreateProtocol.build(CommandType.CLICK_TEXT, viewClass, resIdOrText, -1, null, null));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The CLICK_CONTAINS_TEXT methods mirror them again with the contains-text command.
     */
    public void clickContainsText(String resIdOrText, int brotherIndex, int[] pathIndex) {
        try {
            this.execCommandLine(serial, CreateProtocol.build(CommandType.CLICK_CONTAINS_TEXT, resIdOrText, brotherIndex, pathIndex));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void clickContainsText(String resIdOrText, int[] pathIndex) {
        try {
            this.execCommandLine(serial, CreateProtocol.build(CommandType.CLICK_CONTAINS_TEXT, resIdOrText, pathIndex));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void clickContainsText(String resIdOrText, int instanceId) {
        try {
            this.execCommandLine(serial, CreateProtocol.build(CommandType.CLICK_CONTAINS_TEXT, resIdOrText, -1, null, instanceId));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void clickContainsText(String resIdOrText) {
        try {
            this.execCommandLine(serial, CreateProtocol.build(CommandType.CLICK_CONTAINS_TEXT, resIdOrText, -1, null));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void clickContainsText(String viewClass, String resIdOrText) {
        try {
            this.execCommandLine(serial, CreateProtocol.build(CommandType.CLICK_CONTAINS_TEXT, viewClass, resIdOrText, -1, null, null));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * CLICK_SCROLL with only the target. The two-argument form adds the scrollable container.
     */
    public void clickScrollUiObject(String resIdOrText) {
        try {
            this.execCommandLine(serial, CreateProtocol.build(CommandType.CLICK_SCROLL, resIdOrText, -1, null));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void clickScrollUiObject(String resIdOrText, String scrollView) {
        try {
            this.execCommandLine(serial, CreateProtocol.build(CommandType.CLICK_SCROLL, null, resIdOrText, -1, null, null, scrollView, -1));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends SCROLL_VIEW with the target and the scrollable container.
     */
    public void scrollUiObject(String resIdOrText, String scrollView) {
        try {
            this.execCommandLine(serial, CreateProtocol.build(CommandType.SCROLL_VIEW, null, resIdOrText, -1, null, null, scrollView, -1));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends SET_TXT carrying the text to enter. An error reply on all three attempts fails the
     * test.
     */
    public void setTextUiObject(String resourceIdOrText, int brotherIndex, int[] pathIndex, String textContent) {
        try {
            this.execCommandLine(serial, CreateProtocol.build(CommandType.SET_TXT, resourceIdOrText, brotherIndex, pathIndex, textContent));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setTextUiObject(String resourceIdOrText, int brotherIndex, String textContent) {
        try {
            this.execCommandLine(serial, CreateProtocol.build(CommandType.SET_TXT, resourceIdOrText, brotherIndex, null, textContent));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setTextUiObject(String resourceIdOrText, int brotherIndex, String textContent, int instanceId) {
        try {
            this.execCommandLine(serial, CreateProtocol.build(CommandType.SET_TXT, resourceIdOrText, brotherIndex, null, textContent, instanceId));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setTextUiObject(String resourceIdOrText, int brotherIndex, int[] pathIndex, String textContent, int instanceId) {
        try {
            this.execCommandLine(serial, CreateProtocol.build(CommandType.SET_TXT, resourceIdOrText, brotherIndex, pathIndex, textContent, instanceId));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setTextUiObject(String resourceIdOrText, String textContent) {
        try {
            this.execCommandLine(serial, CreateProtocol.build(CommandType.SET_TXT, resourceIdOrText, -1, null, textContent));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Addresses an android.widget.EditText by instance id, with an empty id-or-text.
     */
    public void setTextUiObject(int instanceId, String textContent) {
        try {
            this.execCommandLine(serial, CreateProtocol.build(CommandType.SET_TXT, "android.widget.EditText", "", -1, null, textContent, instanceId));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * FIND_VIEW uses the retry form, so an error reply on all three attempts fails the test
     * instead of returning.
     */
    public UiObject findTextUiObject(String resourceIdOrText, int brotherIndex, int[] pathIndex) {
        UiObject uiObject = null;
        try {
            String responeJson = this.execCommandLine(serial, CreateProtocol.build(CommandType.FIND_VIEW, resourceIdOrText, brotherIndex, pathIndex), true);
            uiObject = JSON.toJavaObject(JSON.parseObject(responeJson), UiObject.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return uiObject;
    }

    public UiObject findTextUiObject(String resourceIdOrText, int brotherIndex, int[] pathIndex, int instanceId) {
        UiObject uiObject = null;
        try {
            String responeJson = this.execCommandLine(serial, CreateProtocol.build(CommandType.FIND_VIEW, resourceIdOrText, brotherIndex, pathIndex, instanceId), true);
            uiObject = JSON.toJavaObject(JSON.parseObject(responeJson), UiObject.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return uiObject;
    }

    public UiObject findTextUiObject(String resourceIdOrText) {
        UiObject uiObject = null;
        try {
            String responeJson = this.execCommandLine(serial, CreateProtocol.build(CommandType.FIND_VIEW, resourceIdOrText, -1, null), true);
            uiObject = JSON.toJavaObject(JSON.parseObject(responeJson), UiObject.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return uiObject;
    }

    public UiObject findUiObject(String viewClass, String resIdOrText) {
        UiObject uiObject = null;
        try {
            String responeJson = this.execCommandLine(serial, CreateProtocol.build(CommandType.FIND_VIEW, viewClass, resIdOrText, -1, null, null), true);
            uiObject = JSON.toJavaObject(JSON.parseObject(responeJson), UiObject.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return uiObject;
    }

    /**
     * CHECK_TEXT runs a single attempt and cannot reach an assertion, which makes it the probe the
     * scroll helpers call repeatedly.
     */
    public UiObject checkObjectExits(String resourceIdOrText) {
        UiObject uiObject = null;
        try {
            String responeJson = this.execCommandLine(serial, CreateProtocol.build(CommandType.CHECK_TEXT, resourceIdOrText, -1, null), false);
            uiObject = JSON.toJavaObject(JSON.parseObject(responeJson), UiObject.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return uiObject;
    }

    public UiObject checkObjectExits(String resourceIdOrText, int brotherIndex, int[] pathIndex) {
        UiObject uiObject = null;
        try {
            String responeJson = this.execCommandLine(serial, CreateProtocol.build(CommandType.CHECK_TEXT, resourceIdOrText, brotherIndex, pathIndex), false);
            uiObject = JSON.toJavaObject(JSON.parseObject(responeJson), UiObject.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return uiObject;
    }

    public UiObject checkObjectExits(String viewClass, String resourceIdOrText) {
        UiObject uiObject = null;
        try {
            String responeJson = this.execCommandLine(serial, CreateProtocol.build(CommandType.CHECK_TEXT, viewClass, resourceIdOrText, -1, null, null), false);
            uiObject = JSON.toJavaObject(JSON.parseObject(responeJson), UiObject.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return uiObject;
    }

    /**
     * True when the probe's response parses to a non-null UiObject. An I/O error gives false.
     */
    public boolean checkTextExits(String viewClass, String resourceIdOrText) {
        UiObject uiObject = null;
        boolean found = false;
        try {
            String responeJson = this.execCommandLine(serial, CreateProtocol.build(CommandType.CHECK_TEXT, viewClass, resourceIdOrText, -1, null, null), false);
            uiObject = JSON.toJavaObject(JSON.parseObject(responeJson), UiObject.class);
            if (uiObject != null) {
                found = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            found = false;
        }
        return found;
    }

    public boolean checkTextExits(String resourceIdOrText) {
        UiObject uiObject = null;
        boolean found = false;
        try {
            String responeJson = this.execCommandLine(serial, CreateProtocol.build(CommandType.CHECK_TEXT, resourceIdOrText, -1, null), false);
            uiObject = JSON.toJavaObject(JSON.parseObject(responeJson), UiObject.class);
            if (uiObject != null) {
                found = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            found = false;
        }
        return found;
    }

    /**
     * FIND_VIEW by instance id with three attempts.
     */
    public UiObject findTextUiObject(String resourceIdOrText, int instanceId) {
        UiObject uiObject = null;
        try {
            String responeJson = this.execCommandLine(serial, CreateProtocol.build(CommandType.FIND_VIEW, resourceIdOrText, -1, null, instanceId), true);
            uiObject = JSON.toJavaObject(JSON.parseObject(responeJson), UiObject.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return uiObject;
    }

    /**
     * Taps an absolute screen position, then waits one second.
     */
    public void clickScreen(int x, int y) {
        String shellScript = AdbService.adbLocation + " -s " + serial + " shell input tap " + x + " " + y;
        this.execCommand(shellScript);
        this.sleep(1000);
    }

    /**
     * Sends FIND_COLLECTION built by CreateProtocol.buildCollection through the three-attempt
     * form.
     */
    public UiObject findCollection(String viewClass, String resourceIdOrText, int instanceId) {
        UiObject uiObject = null;
        try {
            String responeJson = this.execCommandLine(serial, CreateProtocol.buildCollection(CommandType.FIND_COLLECTION, viewClass, resourceIdOrText, instanceId));
            uiObject = JSON.toJavaObject(JSON.parseObject(responeJson), UiObject.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return uiObject;
    }

    /**
     * Same collection lookup without a view class.
     */
    public UiObject findCollection(String resourceIdOrText, int instanceId) {
        UiObject uiObject = null;
        try {
            String responeJson = this.execCommandLine(serial, CreateProtocol.buildCollection(CommandType.FIND_COLLECTION, null, resourceIdOrText, instanceId));
            uiObject = JSON.toJavaObject(JSON.parseObject(responeJson), UiObject.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return uiObject;
    }

    /**
     * Sends an Android key code through adb input keyevent.
     */
    public void sendKey(int key) {
        String shellScript = AdbService.adbLocation + " -s " + serial + " shell input keyevent " + key;
        this.execCommand(shellScript);
    }

    /**
     * The text is appended unquoted, so any whitespace in it splits it into separate command
     * arguments.
     */
    public void inputText(String text) {
        String shellScript = AdbService.adbLocation + " -s " + serial + " shell input text " + text;
        this.execCommand(shellScript);
    }

    /**
     * No local shell runs, so "|grep" reaches the device shell through adb shell. Any non-empty
     * output means the input method reported mInputShown=true.
     */
    public boolean isKeyBoardShow() {
        String shellScript = AdbService.adbLocation + " -s " + serial + " shell dumpsys input_method |grep mInputShown=true";
        if (!execCommandAndReturn(shellScript).equals("")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Saves under the project path plus "bin/", named by the y-M-d_H-m-s pattern. Its fields are
     * not zero-padded, and two shots within the same second get the same name.
     */
    public void takeScreenshot() {
        try {
            DateTimeFormatter df = DateTimeFormatter.ofPattern("y-M-d_H-m-s");
            LocalDateTime ldt = LocalDateTime.now();
            adbServce.getDeviceImage(this.getProjectPath() + "bin/" + df.format(ldt) + ".png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same naming, with "-" and fileName appended before ".png".
     */
    public void takeScreenshot(String fileName) {
        try {
            DateTimeFormatter df = DateTimeFormatter.ofPattern("y-M-d_H-m-s");
            LocalDateTime ldt = LocalDateTime.now();
            adbServce.getDeviceImage(this.getProjectPath() + "bin/" + df.format(ldt) + "-" + fileName + ".png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves to exactly the given path.
     */
    public void takeScreenshotFile(String fileName) {
        try {
            adbServce.getDeviceImage(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves as fileName.png directly in the user's home folder.
     */
    public void takeScreenFile(String fileName) {
        try {
            adbServce.getDeviceImage(System.getProperty("user.home") + "/" + fileName + ".png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the command status and the target: the resource id if set, else the text, with the view
     * class appended when present.
     */
    public void logEvent(RequestProtocol protocol) {
        String command = protocol.getCommandType().getStatus();
        String message = "";
        if (protocol.getNode().getResourceId() != null) {
            message = protocol.getNode().getResourceId();
        } else if (protocol.getNode().getText() != null) {
            message = protocol.getNode().getText();
        }
        if (protocol.getNode().getViewClass() != null) {
            message = message + " " + protocol.getNode().getViewClass();
        }
        log.info(command + " " + message);
    }

    /**
     * Logs the one-based attempt number, the command, and the resource id or, when that is null,
     * the text.
     */
    public void errorRetry(RequestProtocol protocol, int i) {
        String command = protocol.getCommandType().getStatus();
        String message = "";
        if (protocol.getNode().getResourceId() != null) {
            message = protocol.getNode().getResourceId();
        } else {
            message = protocol.getNode().getText();
        }
        log.info("Try " + (i + 1) + " times " + command + " " + message);
    }

    /**
     * Names the screenshot "<command>-<target>", with the target being the resource id or, when
     * that is null, the text.
     */
    public void errorScreenShot(RequestProtocol protocol) {
        String command = protocol.getCommandType().getStatus();
        String message = "";
        if (protocol.getNode().getResourceId() != null) {
            message = protocol.getNode().getResourceId();
        } else {
            message = protocol.getNode().getText();
        }
        takeScreenshot(command + "-" + message);
    }

    /**
     * Refreshes ~/uidump<serial>.xml, the file the node lookups read: through AdbService for
     * UIAUTOMATOR1 and through getDumpUiHierarchyFile for UIAUTOMATOR2. Any other version leaves
     * the old file in place.
     */
    public void getDumpUiHierarchyXml() {
        if (version == UIAUTOMATOR1) {
            adbServce.getDumpUiHierarchyFile(new File(System.getProperty("user.home") + System.getProperty("file.separator") + "uidump" + serial + ".xml"));
        } else if (version == UIAUTOMATOR2) {
            getDumpUiHierarchyFile();
        }
    }

    /**
     * Reads uidump.xml from the test app's data folder via run-as. Its lines come back
     * concatenated without separators through execCommandAndReturn.
     */
    public String getiHierarchyFileContent() {
        String shell = AdbService.adbLocation + " -s " + serial + " shell run-as app.zaltatix.uitest cat uidump.xml";
        return execCommandAndReturn(shell);
    }

    /**
     * Makes two dumps and keeps the larger. AdbService writes one to uidump-temp-<serial>.xml, and
     * the app-side dump writes uidump<serial>.xml after the old copy is deleted. File.length is 0
     * for a missing file, so a failed dump loses. An outer file of 52000 bytes against an inner
     * one of 48000 copies the outer over the final name.
     */
    public void getDumpUiHierarchyFile() {
        File file = new File(System.getProperty("user.home") + System.getProperty("file.separator") + "uidump-temp-" + serial + ".xml");
        adbServce.getUiHierarchyFile(file);
        File file2 = new File(System.getProperty("user.home") + System.getProperty("file.separator") + "uidump" + serial + ".xml");
        // Deleting first makes a failed app-side dump show up as length 0 instead of leaving
        // earlier content behind.
        file2.delete();
        getDumpUiHierarchyFileInApp();
        log.info("uidump outer file size:" + file.length() + ",inner file size:" + file2.length());
        if (file.length() > file2.length()) {
            file2.delete();
            FileUtil.copy(file, file2);
            file.delete();
        } else {
            file.delete();
        }
    }

    /**
     * Tries up to ten times to run the TcpServer#testAppDump instrumentation, destroying the
     * previous watchdog's process, such as a running device server, first. On exit code 0 the
     * app's uidump.xml is written to ~/uidump<serial>.xml and the method returns. A non-zero exit
     * raises ExecuteException, whose message is logged before the next try.
     */
    public void getDumpUiHierarchyFileInApp() {
        for (int i = 0; i < 10; i++) {
            log.info("Dump uidump.xml " + (i + 1) + " times");
            if (watchdog != null) {
                watchdog.destroyProcess();
            }
            CommandLine commandLine = new CommandLine(AdbService.adbLocation);
            if (serial != null) {
                commandLine.addArgument("-s");
                commandLine.addArgument(serial);
            }
            commandLine.addArgument("shell");
            commandLine.addArgument("am");
            commandLine.addArgument("instrument");
            commandLine.addArgument("-w");
            commandLine.addArgument("-e");
            commandLine.addArgument("class");
            commandLine.addArgument("app.zaltatix.uitest.TcpServer#testAppDump");
            commandLine.addArgument("app.zaltatix.uitest.test/androidx.test.runner.AndroidJUnitRunner");
            // A 10000 ms limit kills a hung run so the next try can start.
            watchdog = new ExecuteWatchdog(10000);
            DefaultExecutor executor = new DefaultExecutor();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            executor.setStreamHandler(new PumpStreamHandler(baos, baos));
            try {
                executor.setWatchdog(watchdog);
                int exitValue = executor.execute(commandLine);
                if (exitValue == 0) {
                    String result = baos.toString().trim();
                    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(result.getBytes());
                    InputStreamReader inputStreamReader = new InputStreamReader(byteArrayInputStream);
                    BufferedReader br = new BufferedReader(inputStreamReader);
                    String line = "";
                    while ((line = br.readLine()) != null) {

                    }
                    watchdog.killedProcess();
                    br.close();
                    inputStreamReader.close();
                    byteArrayInputStream.close();
                    baos.close();
                    output(System.getProperty("user.home") + System.getProperty("file.separator") + "uidump" + serial + ".xml", getiHierarchyFileContent());
                    return;
                }
            } catch (ExecuteException e) {
                log.info(e.getMessage());
            } catch (IOException e) {
            }
        }
    }

    /**
     * Overwrites fileName with content in the platform default charset. Write errors are printed,
     * not thrown.
     */
    private void output(String fileName, String content) throws IOException {
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(fileName))) {
            writer.write(content);
            writer.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First exact match in a fresh dump.
     */
    public Node getNodeFromElements(String resourceIdOrText) {
        return getNodeFromElements(resourceIdOrText, null, 0, true);
    }

    /**
     * Stops the device server, dumps, and collects every element whose resource-id equals the
     * argument when it contains ":id", or otherwise whose text contains it. Results follow
     * getAllNode's order, with children before their parent.
     */
    public List<Node> getNodeList(String resourceIdOrText) {
        disConnectServer();
        getDumpUiHierarchyXml();
        List<Element> elements = getAllNode(new File(System.getProperty("user.home") + System.getProperty("file.separator") + "uidump" + serial + ".xml"));
        Node node = null;
        List<Node> nodeList = new ArrayList<>();
        if (resourceIdOrText.contains(":id")) {
            for (int i = 0; i < elements.size(); i++) {
                Element element = elements.get(i);
                if (resourceIdOrText.equals(element.attributeValue("resource-id"))) {
                    node = elementToNode(element);
                    nodeList.add(node);
                }
            }
        } else {
            for (int i = 0; i < elements.size(); i++) {
                Element element = elements.get(i);
                if (element.attributeValue("text").contains(resourceIdOrText)) {
                    node = elementToNode(element);
                    nodeList.add(node);
                }
            }
        }
        log.info("nodelist size:" + nodeList.size());
        return nodeList;
    }

    /**
     * Finds the first leaf matching as in getNodeList, then returns the leaf num places after it
     * in document order; num may be negative. A match at leaf 5 with num 2 returns leaf 7, and a
     * position outside the list throws IndexOutOfBoundsException.
     */
    public Node getNodeFromElementNext(String resourceIdOrText, int num) {
        // Element 1 of the current thread's stack trace is this method, so its name starts the log
        // line.
        log.info(Thread.currentThread().getStackTrace()[1].getMethodName() + " " + resourceIdOrText + " " + num);
        getDumpUiHierarchyXml();
        List<Element> elements = getAllLeafsNode(new File(System.getProperty("user.home") + System.getProperty("file.separator") + "uidump" + serial + ".xml"));
        Node node = null;
        if (resourceIdOrText.contains(":id")) {
            for (int i = 0; i < elements.size(); i++) {
                Element element = elements.get(i);
                if (resourceIdOrText.equals(element.attributeValue("resource-id"))) {
                    element = elements.get(i + num);
                    node = elementToNode(element);
                    break;
                }
            }
        } else {
            for (int i = 0; i < elements.size(); i++) {
                Element element = elements.get(i);
                if (element.attributeValue("text").contains(resourceIdOrText)) {
                    element = elements.get(i + num);
                    node = elementToNode(element);
                    break;
                }
            }
        }
        return node;
    }

    /**
     * Same lookup and offset rule as getNodeFromElementNext.
     */
    public Node getNodeNoShowElementNext(String resourceIdOrText, int num) {
        log.info(Thread.currentThread().getStackTrace()[1].getMethodName() + " " + resourceIdOrText + " " + num);
        getDumpUiHierarchyXml();
        List<Element> elements = getAllLeafsNode(new File(System.getProperty("user.home") + System.getProperty("file.separator") + "uidump" + serial + ".xml"));
        Node node = null;
        if (resourceIdOrText.contains(":id")) {
            for (int i = 0; i < elements.size(); i++) {
                Element element = elements.get(i);
                if (resourceIdOrText.equals(element.attributeValue("resource-id"))) {
                    element = elements.get(i + num);
                    node = elementToNode(element);
                    break;
                }
            }
        } else {
            for (int i = 0; i < elements.size(); i++) {
                Element element = elements.get(i);
                if (element.attributeValue("text").contains(resourceIdOrText)) {
                    element = elements.get(i + num);
                    node = elementToNode(element);
                    break;
                }
            }
        }
        return node;
    }

    /**
     * Returns the parent of the first match in getAllNode's order.
     */
    public Node getNodeParentFromElements(String resourceIdOrText) {
        getDumpUiHierarchyXml();
        List<Element> elements = getAllNode(new File(System.getProperty("user.home") + System.getProperty("file.separator") + "uidump" + serial + ".xml"));
        Node node = null;
        if (resourceIdOrText.contains(":id")) {
            for (int i = 0; i < elements.size(); i++) {
                Element element = elements.get(i);
                if (resourceIdOrText.equals(element.attributeValue("resource-id"))) {
                    element = element.getParent();
                    node = elementToNode(element);
                    break;
                }
            }
        } else {
            for (int i = 0; i < elements.size(); i++) {
                Element element = elements.get(i);
                if (element.attributeValue("text").contains(resourceIdOrText)) {
                    element = element.getParent();
                    node = elementToNode(element);
                    break;
                }
            }
        }
        return node;
    }

    /**
     * Shared accumulator. getAllNode and getAllLeafsNode replace it with a new list and the
     * recursive collectors append to it, so it holds the result of the latest parse.
     */
    public List<Element> allXmlLeafs;

    // Reader for UI dump files with DOCTYPE declarations refused
    private static SAXReader newSafeReader() {
        SAXReader reader = new SAXReader();
        // If the parser rejects the feature, the exception is printed and the reader is returned
        // without it.
        try {
            reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (SAXException e) {
            e.printStackTrace();
        }
        return reader;
    }

    /**
     * Parses the file and gathers the elements below the root's direct children. The root and
     * those direct children are not included. A parse failure is printed and leaves the list
     * empty.
     */
    public List<Element> getAllNode(File file) {
        SAXReader reader = newSafeReader();
        allXmlLeafs = new ArrayList<>();
        try {
            Document doc = reader.read(file);
            Element root = doc.getRootElement();
            Iterator<Element> allSons = root.elementIterator();
            while (allSons.hasNext()) {
                getXmlNodes(allSons.next());
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return allXmlLeafs;
    }

    /**
     * Same walk, keeping only elements without children, in document order. A parse failure gives
     * an empty list.
     */
    public List<Element> getAllLeafsNode(File file) {
        SAXReader reader = newSafeReader();
        allXmlLeafs = new ArrayList<>();
        try {
            Document doc = reader.read(file);
            Element root = doc.getRootElement();
            Iterator<Element> allSons = root.elementIterator();
            while (allSons.hasNext()) {
                getXmlLeafNodes(allSons.next());
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return allXmlLeafs;
    }

    /**
     * Walks the children depth-first and appends each child after its own descendants. For A
     * containing B containing C, a call on A appends C, then B; A itself is added by its parent's
     * call.
     */
    public List<Element> getXmlNodes(Element currentNode) {
        if (currentNode.elements().size() >= 0) {
            Iterator<Element> sonElement = currentNode.elements().iterator();
            while (sonElement.hasNext()) {
                Element sonNode = sonElement.next();
                if (sonNode.elements().size() > 0) {
                    this.getXmlNodes(sonNode);
                    allXmlLeafs.add(sonNode);
                } else {
                    allXmlLeafs.add(sonNode);
                }
            }
        }
        return allXmlLeafs;
    }

    /**
     * Appends only the childless descendants, left to right.
     */
    public List<Element> getXmlLeafNodes(Element currentNode) {
        if (currentNode.elements().size() >= 0) {
            Iterator<Element> sonElement = currentNode.elements().iterator();
            while (sonElement.hasNext()) {
                Element sonNode = sonElement.next();
                if (sonNode.elements().size() > 0) {
                    this.getXmlLeafNodes(sonNode);
                } else {
                    allXmlLeafs.add(sonNode);
                }
            }
        }
        return allXmlLeafs;
    }

    /**
     * Convenience forms of the four-argument lookup with exact text matching. A null id-or-text or
     * type matches any element.
     */
    public Node getNodeFromElements(String resourceIdOrText, int index) {
        return getNodeFromElements(resourceIdOrText, null, index, true);
    }

    public Node getNodeFromElements(String resourceIdOrText, String type) {
        return getNodeFromElements(resourceIdOrText, type, 0, true);
    }

    public Node getNodeFromElements(int index, String type) {
        return getNodeFromElements(null, type, index, true);
    }

    public Node getNodeFromElements(String resourceIdOrText, String type, int index) {
        return getNodeFromElements(resourceIdOrText, type, index, true);
    }

    /**
     * Counts matches in getAllNode's order and returns the index-th, from 0. With fewer matches it
     * returns the last match found, so index 2 over two matches yields the second one. No match,
     * or a negative index, yields null.
     */
    public Node getNodeFromElements(String resourceIdOrText, String type, int index, boolean exactMatch) {
        log.info(Thread.currentThread().getStackTrace()[1].getMethodName() + " " + resourceIdOrText + " " + type + " " + index);
        getDumpUiHierarchyXml();
        List<Element> elements = getAllNode(new File(System.getProperty("user.home") + System.getProperty("file.separator") + "uidump" + serial + ".xml"));
        Node node = null;
        int count = 0;
        for (int i = 0; i < elements.size(); i++) {
            Element element = elements.get(i);
            // index > -1 makes a negative index skip every element.
            if (isExitIdOrText(resourceIdOrText, element, exactMatch) && isExitType(type, element) && (index > -1)) {
                node = elementToNode(element);
                if (count == index) {
                    return node;
                }
                count++;
            }
        }
        return node;
    }

    /**
     * A null argument matches any element. An argument containing ":id" must equal resource-id.
     * Otherwise an equal resource-id matches, and text is compared by equality or, with exactMatch
     * false, by containment, so "OK" also matches "OK button".
     */
    public boolean isExitIdOrText(String resourceIdOrText, Element element, boolean exactMatch) {
        if (resourceIdOrText != null) {
            if (resourceIdOrText.contains(":id")) {
                return element.attributeValue("resource-id").equals(resourceIdOrText);
            } else if (element.attributeValue("resource-id").equals(resourceIdOrText)) {
                return true;
            } else {
                if (exactMatch) {
                    return element.attributeValue("text").equals(resourceIdOrText);
                } else {
                    return element.attributeValue("text").contains(resourceIdOrText);
                }
            }
        } else {
            return true;
        }
    }

    /**
     * A null type matches any element; otherwise class must equal it exactly.
     */
    public boolean isExitType(String type, Element element) {
        if (type != null) {
            return element.attributeValue("class").equals(type);
        } else {
            return true;
        }
    }

    /**
     * Copies the dump attributes into a Node. Any flag value other than "false" becomes true.
     * Bounds text "[0,96][1080,384]" yields left 0, top 96, right 1080 and bottom 384; without a
     * bounds attribute the four sides are left unset.
     */
    public Node elementToNode(Element element) {
        Node node = new Node();
        node.setIndex(Integer.parseInt(element.attributeValue("index")));
        node.setText(element.attributeValue("text"));
        node.setResourceId(element.attributeValue("resource-id"));
        node.setViewClass(element.attributeValue("class"));
        node.setPackageName(element.attributeValue("package"));
        node.setContentDesc(element.attributeValue("content-desc"));
        if (element.attributeValue("checkable").equals("false")) {
            node.setCheckable(false);
        } else {
            node.setCheckable(true);
        }
        if (element.attributeValue("checked").equals("false")) {
            node.setChecked(false);
        } else {
            node.setChecked(true);
        }
        if (element.attributeValue("clickable").equals("false")) {
            node.setClickable(false);
        } else {
            node.setClickable(true);
        }
        if (element.attributeValue("enabled").equals("false")) {
            node.setEnabled(false);
        } else {
            node.setEnabled(true);
        }
        if (element.attributeValue("focusable").equals("false")) {
            node.setFocusable(false);
        } else {
            node.setFocusable(true);
        }
        if (element.attributeValue("focused").equals("false")) {
            node.setFocused(false);
        } else {
            node.setFocused(true);
        }
        if (element.attributeValue("scrollable").equals("false")) {
            node.setScrollable(false);
        } else {
            node.setScrollable(true);
        }
        if (element.attributeValue("long-clickable").equals("false")) {
            node.setLongClickable(false);
        } else {
            node.setLongClickable(true);
        }
        if (element.attributeValue("password").equals("false")) {
            node.setPassword(false);
        } else {
            node.setPassword(true);
        }
        if (element.attributeValue("selected").equals("false")) {
            node.setSelected(false);
        } else {
            node.setSelected(true);
        }
        node.setBounds(element.attributeValue("bounds"));
        String location = element.attributeValue("bounds");
        if (location != null) {
            int beginIndex = location.indexOf("[");
            int middleIndex = location.indexOf(",");
            int endIndex = location.indexOf("]");
            // The first pair gives left and top: the digits between '[' and ',' and between ','
            // and ']'.
            int left = Integer.parseInt(location.substring(beginIndex + 1, middleIndex));
            int top = Integer.parseInt(location.substring(middleIndex + 1, endIndex));
            // bounds now holds the second pair, such as "[1080,384]".
            String bounds = location.substring(endIndex + 1, location.length());
            beginIndex = bounds.indexOf("[");
            middleIndex = bounds.indexOf(",");
            endIndex = bounds.indexOf("]");
            int right = Integer.parseInt(bounds.substring(beginIndex + 1, middleIndex));
            int bottom = Integer.parseInt(bounds.substring(middleIndex + 1, endIndex));
            node.setLeft(left);
            node.setTop(top);
            node.setRight(right);
            node.setBottom(bottom);
        }
        log.info("node:" + node.getLeft() + "," + node.getTop() + "," + node.getRight() + "," + node.getBottom());
        return node;
    }

    /**
     * Makes up to three tries, each with a fresh dump and a new parse for the XPath query. The
     * first match is cast to Element, so a non-element match throws and counts as a miss. Returns
     * null after three misses. The getAllNode call only refreshes allXmlLeafs.
     */
    public Node getNodeByXpath(String xpathExpression) {
        Node node = null;
        for (int i = 0; i < 3; i++) {
            try {
                log.info(Thread.currentThread().getStackTrace()[1].getMethodName() + " " + xpathExpression);
                getDumpUiHierarchyXml();
                getAllNode(new File(System.getProperty("user.home") + System.getProperty("file.separator") + "uidump" + serial + ".xml"));
                SAXReader saxReader = newSafeReader();
                Document document = saxReader.read(System.getProperty("user.home") + System.getProperty("file.separator") + "uidump" + serial + ".xml");
                org.dom4j.Node xmlNode = document.selectSingleNode(xpathExpression);
                if (xmlNode != null) {
                    node = elementToNode((Element) xmlNode);
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return node;
    }

    /**
     * Single try: returns every XPath match as a Node, or an empty or partial list when something
     * throws.
     */
    public List<Node> getNodesByXpath(String xpathExpression) {
        List<Node> list = new ArrayList<>();
        try {
            log.info(Thread.currentThread().getStackTrace()[1].getMethodName() + " " + xpathExpression);
            getDumpUiHierarchyXml();
            getAllNode(new File(System.getProperty("user.home") + System.getProperty("file.separator") + "uidump" + serial + ".xml"));
            SAXReader saxReader = newSafeReader();
            Document document = saxReader.read(System.getProperty("user.home") + System.getProperty("file.separator") + "uidump" + serial + ".xml");
            List<org.dom4j.Node> nodes = document.selectNodes(xpathExpression);
            for (int i = 0; i < nodes.size(); i++) {
                list.add(elementToNode((Element) nodes.get(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Re-dumps up to ten times until the exact match has bounds that are not all zero. Between
     * tries it swipes up half the screen (step 2, from three quarters to one quarter of the
     * height). A missing node causes another dump without a swipe. Returns the last node seen,
     * possibly with zero bounds, or null.
     */
    public Node findScrollNodeText(String text) {
        Node node = null;
        for (int i = 0; i < 10; i++) {
            if ((node = getNodeFromElements(text)) != null) {
                if (!(node.getLeft() == 0 && node.getRight() == 0 && node.getTop() == 0 && node.getBottom() == 0)) {
                    return node;
                } else {
                    this.swipeToUp(2, 1);
                }
            }
        }
        return node;
    }

    /**
     * Same loop, using text containment.
     */
    public Node findScrollNodeContains(String text) {
        Node node = null;
        for (int i = 0; i < 10; i++) {
            if ((node = getNodeFromElements(text, null, 0, false)) != null) {
                if (!(node.getLeft() == 0 && node.getRight() == 0 && node.getTop() == 0 && node.getBottom() == 0)) {
                    return node;
                } else {
                    this.swipeToUp(2, 1);
                }
            }
        }
        return node;
    }

    /**
     * Same loop for the index-th exact match.
     */
    public Node findScrollNodeText(String text, int index) {
        Node node = null;
        for (int i = 0; i < 10; i++) {
            if ((node = getNodeFromElements(text, index)) != null) {
                if (!(node.getLeft() == 0 && node.getRight() == 0 && node.getTop() == 0 && node.getBottom() == 0)) {
                    return node;
                } else {
                    this.swipeToUp(2, 1);
                }
            }
        }
        return node;
    }

    /**
     * Same loop for the index-th exact match of a view class.
     */
    public Node findScrollNodeText(String text, int index, String viewClass) {
        Node node = null;
        for (int i = 0; i < 10; i++) {
            if ((node = getNodeFromElements(text, viewClass, index, true)) != null) {
                if (!(node.getLeft() == 0 && node.getRight() == 0 && node.getTop() == 0 && node.getBottom() == 0)) {
                    return node;
                } else {
                    this.swipeToUp(2, 1);
                }
            }
        }
        return node;
    }

    /**
     * Swipes inside the parent instead of the whole screen. The parent's top is moved up by its
     * own height, so top 600 and bottom 1400 become -200 and 1400, and a step 2 swipe then runs
     * from y 1000 to y 200. index selects both the parent and the target.
     */
    public Node findScrollNodeText(String parentViewClass, String parentIdOrText, String text, int index) {
        Node nodeParent = getNodeFromElements(parentIdOrText, parentViewClass, index);
        nodeParent.setTop(nodeParent.getTop() - (nodeParent.getBottom() - nodeParent.getTop()));
        Node node = null;
        for (int i = 0; i < 10; i++) {
            if ((node = getNodeFromElements(text, index)) != null) {
                if (!(node.getLeft() == 0 && node.getRight() == 0 && node.getTop() == 0 && node.getBottom() == 0)) {
                    return node;
                } else {
                    this.swipeToUp(nodeToUiObject(nodeParent), 2, 1);
                }
            }
        }
        return node;
    }

    /**
     * Same bounded scroll, using the first matches of the parent and the target.
     */
    public Node findScrollNodeText(String parentViewClass, String parentIdOrText, String text) {
        Node nodeParent = getNodeFromElements(parentIdOrText, parentViewClass);
        nodeParent.setTop(nodeParent.getTop() - (nodeParent.getBottom() - nodeParent.getTop()));
        Node node = null;
        for (int i = 0; i < 10; i++) {
            if ((node = getNodeFromElements(text)) != null) {
                if (!(node.getLeft() == 0 && node.getRight() == 0 && node.getTop() == 0 && node.getBottom() == 0)) {
                    return node;
                } else {
                    this.swipeToUp(nodeToUiObject(nodeParent), 2, 1);
                }
            }
        }
        return node;
    }

    /**
     * The parent is looked up by view class with an empty id-or-text; the target is its first
     * exact match.
     */
    public Node findScrollNodeText(String parentViewClass, String text) {
        Node nodeParent = getNodeFromElements("", parentViewClass);
        nodeParent.setTop(nodeParent.getTop() - (nodeParent.getBottom() - nodeParent.getTop()));
        Node node = null;
        for (int i = 0; i < 10; i++) {
            if ((node = getNodeFromElements(text)) != null) {
                if (!(node.getLeft() == 0 && node.getRight() == 0 && node.getTop() == 0 && node.getBottom() == 0)) {
                    return node;
                } else {
                    this.swipeToUp(nodeToUiObject(nodeParent), 2, 1);
                }
            }
        }
        return node;
    }

    /**
     * Same search as findScrollNodeText, but taps the node once its bounds are not all zero. After
     * ten tries it stops without tapping.
     */
    public void clickScrollNodeText(String text) {
        Node node = null;
        for (int i = 0; i < 10; i++) {
            if ((node = getNodeFromElements(text)) != null) {
                if (!(node.getLeft() == 0 && node.getRight() == 0 && node.getTop() == 0 && node.getBottom() == 0)) {
                    clickNode(node);
                    break;
                } else {
                    this.swipeToUp(2, 1);
                }
            }
        }
    }

    /**
     * Tap-on-find version for the index-th exact match.
     */
    public void clickScrollNodeText(String text, int index) {
        Node node = null;
        for (int i = 0; i < 10; i++) {
            if ((node = getNodeFromElements(text, index)) != null) {
                if (!(node.getLeft() == 0 && node.getRight() == 0 && node.getTop() == 0 && node.getBottom() == 0)) {
                    clickNode(node);
                    break;
                } else {
                    this.swipeToUp(2, 1);
                }
            }
        }
    }

    /**
     * Tap-on-find version for the index-th exact match of a view class.
     */
    public void clickScrollNodeText(String text, int index, String viewClass) {
        Node node = null;
        for (int i = 0; i < 10; i++) {
            if ((node = getNodeFromElements(text, viewClass, index, true)) != null) {
                if (!(node.getLeft() == 0 && node.getRight() == 0 && node.getTop() == 0 && node.getBottom() == 0)) {
                    clickNode(node);
                    break;
                } else {
                    this.swipeToUp(2, 1);
                }
            }
        }
    }

    /**
     * Tap-on-find version using text containment.
     */
    public void clickScrollNodeContains(String text) {
        Node node = null;
        for (int i = 0; i < 10; i++) {
            if ((node = getNodeFromElements(text, null, 0, false)) != null) {
                if (!(node.getLeft() == 0 && node.getRight() == 0 && node.getTop() == 0 && node.getBottom() == 0)) {
                    clickNode(node);
                    break;
                } else {
                    this.swipeToUp(2, 1);
                }
            }
        }
    }

    /**
     * Server-side version. It probes with checkObjectExits and, while the visible bounds are all
     * zero, makes two step-2 swipes up before probing again. Returns the last probe result.
     */
    public UiObject findScrollText(String text) {
        UiObject uiObject = null;
        for (int i = 0; i < 10; i++) {
            if ((uiObject = checkObjectExits(text)) != null) {
                if (!(uiObject.getVisibleBounds().getLeft() == 0
                        && uiObject.getVisibleBounds().getRight() == 0
                        && uiObject.getVisibleBounds().getTop() == 0
                        && uiObject.getVisibleBounds().getBottom() == 0)) {
                    return uiObject;
                } else {
                    this.swipeToUp(2, 2);
                }
            }
        }
        return uiObject;
    }

    /**
     * Same server-side scroll search narrowed by view class.
     */
    public UiObject findScrollText(String viewClass, String text) {
        UiObject uiObject = null;
        for (int i = 0; i < 10; i++) {
            if ((uiObject = checkObjectExits(viewClass, text)) != null) {
                if (!(uiObject.getVisibleBounds().getLeft() == 0
                        && uiObject.getVisibleBounds().getRight() == 0
                        && uiObject.getVisibleBounds().getTop() == 0
                        && uiObject.getVisibleBounds().getBottom() == 0)) {
                    return uiObject;
                } else {
                    this.swipeToUp(2, 2);
                }
            }
        }
        return uiObject;
    }

    /**
     * Swipes within parentObject and stores results in the uiObject field, so the last one remains
     * there after return.
     */
    public UiObject findScrollText(UiObject parentObject, String text) {
        for (int i = 0; i < 10; i++) {
            if ((uiObject = checkObjectExits(text)) != null) {
                if (!(uiObject.getVisibleBounds().getLeft() == 0
                        && uiObject.getVisibleBounds().getRight() == 0
                        && uiObject.getVisibleBounds().getTop() == 0
                        && uiObject.getVisibleBounds().getBottom() == 0)) {
                    break;
                } else {
                    this.swipeToUp(parentObject, 2, 2);
                }
            }
        }
        return uiObject;
    }

    /**
     * Taps the object once it is visible, making one swipe inside the parent per round.
     */
    public UiObject clickScrollText(UiObject parentObject, String text) {
        for (int i = 0; i < 10; i++) {
            if ((uiObject = checkObjectExits(text)) != null) {
                if (!(uiObject.getVisibleBounds().getLeft() == 0
                        && uiObject.getVisibleBounds().getRight() == 0
                        && uiObject.getVisibleBounds().getTop() == 0
                        && uiObject.getVisibleBounds().getBottom() == 0)) {
                    this.clickUiObject(uiObject);
                    break;
                } else {
                    this.swipeToUp(parentObject, 2, 1);
                }
            }
        }
        return uiObject;
    }

    /**
     * Taps the centre of the object's bounds once its visible bounds are not all zero, making one
     * full-screen swipe per round.
     */
    public UiObject clickScrollText(String text) {
        UiObject uiObject = null;
        for (int i = 0; i < 10; i++) {
            if ((uiObject = checkObjectExits(text)) != null) {
                if (!(uiObject.getVisibleBounds().getLeft() == 0
                        && uiObject.getVisibleBounds().getRight() == 0
                        && uiObject.getVisibleBounds().getTop() == 0
                        && uiObject.getVisibleBounds().getBottom() == 0)) {
                    this.clickUiObject(uiObject);
                    return uiObject;
                } else {
                    this.swipeToUp(2, 1);
                }
            }
        }
        return uiObject;
    }

    /**
     * Same tap-on-find loop narrowed by view class.
     */
    public UiObject clickScrollText(String viewClass, String text) {
        UiObject uiObject = null;
        for (int i = 0; i < 10; i++) {
            if ((uiObject = checkObjectExits(viewClass, text)) != null) {
                if (!(uiObject.getVisibleBounds().getLeft() == 0
                        && uiObject.getVisibleBounds().getRight() == 0
                        && uiObject.getVisibleBounds().getTop() == 0
                        && uiObject.getVisibleBounds().getBottom() == 0)) {
                    this.clickUiObject(uiObject);
                    return uiObject;
                } else {
                    this.swipeToUp(2, 1);
                }
            }
        }
        return uiObject;
    }

    /**
     * Copies only the bounds, which is all the bounded swipe helpers read.
     */
    public UiObject nodeToUiObject(Node node) {
        UiObject uiObject = new UiObject();
        Bounds bounds = new Bounds();
        bounds.setTop(node.getTop());
        bounds.setLeft(node.getLeft());
        bounds.setRight(node.getRight());
        bounds.setBottom(node.getBottom());
        uiObject.setBounds(bounds);
        return uiObject;
    }

    public void clickNodeByXpath(String resIdOrText, int selfIndex, int brotherIndex, int[] pathIndex) {
        String xpath;
        int num = brotherIndex - selfIndex;
        if (num > 0) {
            xpath = "//node[@text='" + resIdOrText + "']/following-sibling::" + this.createBrotherNode(num) + this.createPathIndex(pathIndex);
            this.clickNode(this.getNodeByXpath(xpath));
        } else if (num < 0) {
            xpath = "//node[@text='" + resIdOrText + "']/preceding-sibling::" + this.createBrotherNode(Math.abs(num)) + this.createPathIndex(pathIndex);
            this.clickNode(this.getNodeByXpath(xpath));
        } else if (num == 0) {
            xpath = "//node[@text='" + resIdOrText + "']/descendant::" + this.createBrotherNode(pathIndex[0] + 1) + this.createSonPathIndex(pathIndex);
            this.clickNode(this.getNodeByXpath(xpath));
        }
    }

    /**
     * Uses the descendant form only, as at offset 0 above.
     */
    public void clickNodeByXpath(String resIdOrText, int[] pathIndex) {
        String xpath = "//node[@text='" + resIdOrText + "']/descendant::" + this.createBrotherNode(pathIndex[0] + 1) + this.createSonPathIndex(pathIndex);
        this.clickNode(this.getNodeByXpath(xpath));
    }

    /**
     * Builds the same XPath forms, then taps the node and types textContent through adb input.
     */
    public void inputNodeByXpath(String resIdOrText, int selfIndex, int brotherIndex, int[] pathIndex, String textContent) {
        String xpath;
        int num = brotherIndex - selfIndex;
        if (num > 0) {
            xpath = "//node[@text='" + resIdOrText + "']/following-sibling::" + this.createBrotherNode(num) + this.createPathIndex(pathIndex);
            this.clickNode(this.getNodeByXpath(xpath));
            this.inputText(textContent);
        } else if (num < 0) {
            xpath = "//node[@text='" + resIdOrText + "']/preceding-sibling::" + this.createBrotherNode(Math.abs(num)) + this.createPathIndex(pathIndex);
            this.clickNode(this.getNodeByXpath(xpath));
            this.inputText(textContent);
        } else if (num == 0) {
            xpath = "//node[@text='" + resIdOrText + "']/descendant::" + this.createBrotherNode(pathIndex[0] + 1) + this.createSonPathIndex(pathIndex);
            this.clickNode(this.getNodeByXpath(xpath));
            this.inputText(textContent);
        }
    }

    /**
     * Descendant form followed by typing.
     */
    public void inputNodeByXpath(String resIdOrText, int[] pathIndex, String textContent) {
        String xpath = "//node[@text='" + resIdOrText + "']/descendant::" + this.createBrotherNode(pathIndex[0] + 1) + this.createSonPathIndex(pathIndex);
        this.clickNode(this.getNodeByXpath(xpath));
        this.inputText(textContent);
    }

    public void clickNodeByXpath(String xpathExpression) {
        this.clickNode(this.getNodeByXpath(xpathExpression));
    }

    /**
     * XPath positions start at 1, and index is used unchanged.
     */
    public String createBrotherNode(int index) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("node[" + index + "]");
        return stringBuffer.toString();
    }

    /**
     * Converts zero-based indexes into one-based steps: {0, 2} gives "/node[1]/node[3]", and null
     * gives "".
     */
    public String createPathIndex(int[] pathIndex) {
        StringBuffer stringBuffer = new StringBuffer();
        if (pathIndex != null) {
            for (int i = 0; i < pathIndex.length; i++) {
                stringBuffer.append("/node[" + (pathIndex[i] + 1) + "]");
            }
        }
        return stringBuffer.toString();
    }

    /**
     * Same conversion skipping the first entry, which the descendant step has already used: {1, 0}
     * gives "/node[1]".
     */
    public String createSonPathIndex(int[] pathIndex) {
        StringBuffer stringBuffer = new StringBuffer();
        if (pathIndex != null) {
            for (int i = 1; i < pathIndex.length; i++) {
                stringBuffer.append("/node[" + (pathIndex[i] + 1) + "]");
            }
        }
        return stringBuffer.toString();
    }

    /**
     * POSTs the raw image bytes to the URL in the ImageOcrUrl property, with a 60 s connect
     * timeout and a 120 s read timeout. Returns the response body decoded as UTF-8. A malformed
     * URL or any I/O error fails the test with the stack trace as the message.
     */
    public String imageOcr(String filePath) {
        String responseJSONText = "";
        try {
            URL url = new URL(PropUtil.getInstance().getProp("ImageOcrUrl"));
            try {
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setConnectTimeout(60000);
                httpURLConnection.setReadTimeout(120000);
                OutputStream out = httpURLConnection.getOutputStream();
                log.info("请求信息:" + PropUtil.getInstance().getProp("ImageOcrUrl") + " POST " + filePath);
                byte[] bytes;
                try (FileInputStream file = new FileInputStream(filePath)) {
                    bytes = toByteArray(file);
                }
                out.write(bytes);
                responseJSONText = new String(toByteArray(httpURLConnection.getInputStream()), "UTF-8");
                log.info("响应信息:" + responseJSONText);
            } catch (IOException e) {
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw, true));
                Assert.assertTrue(sw.toString(), false);
            }
        } catch (MalformedURLException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw, true));
            Assert.assertTrue(sw.toString(), false);
        }
        return responseJSONText;
    }

    /**
     * Copies the stream to its end in 4096-byte chunks. The stream is not closed here.
     */
    public static byte[] toByteArray(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n = 0;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Takes a screenshot to ~/<text>.png, sends it to imageOcr and reads the data array of the
     * first response element. In each entry's text_box_position, corner 0 gives left and top and
     * corner 2 gives right and bottom, so [[10,20],[110,20],[110,60],[10,60]] gives 10, 20, 110,
     * 60. When several entries contain the text, the last wins; with none, the Node comes back
     * without coordinates set.
     */
    public Node findNodeByOcr(String text) {
        Node node = new Node();
        String fileName = System.getProperty("user.home") + "/" + text + ".png";
        takeScreenshotFile(fileName);
        JSONArray jsonArray = JSON.parseArray(imageOcr(fileName));
        JSONObject object = jsonArray.getJSONObject(0);
        JSONArray datas = object.getJSONArray("data");
        for (Object data : datas) {
            JSONObject jsonData = (JSONObject) data;
            String temp = jsonData.getString("text");
            if (temp.contains(text)) {
                JSONArray postionArray = jsonData.getJSONArray("text_box_position");
                node.setLeft((Integer) postionArray.getJSONArray(0).get(0));
                node.setTop((Integer) postionArray.getJSONArray(0).get(1));
                node.setRight((Integer) postionArray.getJSONArray(2).get(0));
                node.setBottom((Integer) postionArray.getJSONArray(2).get(1));
            }
        }
        return node;
    }

    /**
     * Same OCR parse, returning one Node with its recognised text for each matching entry, in
     * response order.
     */
    public List<Node> findNodesByOcr(String text) {
        List<Node> nodes = new ArrayList<Node>();
        String fileName = System.getProperty("user.home") + "/" + text + ".png";
        takeScreenshotFile(fileName);
        JSONArray jsonArray = JSON.parseArray(imageOcr(fileName));
        JSONObject object = jsonArray.getJSONObject(0);
        JSONArray datas = object.getJSONArray("data");
        for (Object data : datas) {
            JSONObject jsonData = (JSONObject) data;
            String temp = jsonData.getString("text");
            if (temp.contains(text)) {
                Node node = new Node();
                node.setText(jsonData.getString("text"));
                JSONArray postionArray = jsonData.getJSONArray("text_box_position");
                node.setLeft((Integer) postionArray.getJSONArray(0).get(0));
                node.setTop((Integer) postionArray.getJSONArray(0).get(1));
                node.setRight((Integer) postionArray.getJSONArray(2).get(0));
                node.setBottom((Integer) postionArray.getJSONArray(2).get(1));
                nodes.add(node);
            }
        }
        return nodes;
    }

    /**
     * Returns the first node whose text contains the argument, or null.
     */
    public Node findNodeByNodes(List<Node> nodes, String text) {
        for (Node node : nodes) {
            if (node.getText().contains(text)) {
                return node;
            }
        }
        return null;
    }
}
