/*
 * Each run handles one command line and exits, unless it becomes the agent. forward and the agent
 * meet through the forwards file in Device's state folder: the agent waits for a line that names
 * its device port and was written after its own process started, then binds that local port
 * itself.
 */
package stubs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in for adb and the Android device behind it, run as the executable stubs/adb. It answers
 * the command lines that LeTest and AdbService send, against the device of {@link Device}. The
 * two agent commands turn this very process into the on-device agent, which serves framed JSON
 * requests until it is killed, on the local port that `adb forward` names for its device port.
 */
public class Adb {
    static final String APP = "app.zaltatix.uitest";
    static PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);

    public static void main(String[] args) throws Exception {
        List<String> a = new ArrayList<>(Arrays.asList(args));
        a.remove("");
        if (a.size() > 1 && a.get(0).equals("-s")) {
            if (!a.get(1).equals(Device.SERIAL)) {
                System.err.println("error: device '" + a.get(1) + "' not found");
                System.exit(1);
            }
            a = a.subList(2, a.size());
        }
        Device device = new Device();
        String command = String.join(" ", a);
        if (command.equals("devices")) {
            out.print("List of devices attached\n" + Device.SERIAL + "\tdevice\n\n");
        } else if (a.get(0).equals("forward")) {
            forward(device, Integer.parseInt(a.get(1).substring(4)), Integer.parseInt(a.get(2).substring(4)));
        } else if (a.get(0).equals("pull")) {
            Files.copy(remote(device, a.get(1)).toPath(), new File(a.get(2)).toPath(), StandardCopyOption.REPLACE_EXISTING);
            out.println(a.get(1) + ": 1 file pulled.");
        } else if (command.equals("exec-out screencap -p")) {
            System.out.write(device.screencap());
            System.out.flush();
        } else if (a.get(0).equals("shell")) {
            shell(device, a.subList(1, a.size()), command.substring(6));
        } else {
            fail("adb: unknown command " + command);
        }
    }

    static void fail(String message) {
        System.err.println(message);
        System.exit(1);
    }

    /**
     * Where a device path lies in the state folder.
     */
    static File remote(Device device, String path) {
        File file = new File(device.file("fs"), path);
        file.getParentFile().mkdirs();
        return file;
    }

    static void shell(Device device, List<String> a, String command) throws Exception {
        if (command.equals("wm size")) {
            int[] size = device.size();
            out.println("Physical size: " + size[0] + "x" + size[1]);
        } else if (command.startsWith("uiautomator dump ")) {
            Files.write(remote(device, a.get(2)).toPath(), device.dump(null).getBytes(StandardCharsets.UTF_8));
            out.println("UI hierchary dumped to: " + a.get(2));
        } else if (command.startsWith("uiautomator runtest ") && a.contains("port")) {
            agent(Integer.parseInt(a.get(a.indexOf("port") + 1)));
        } else if (command.startsWith("am instrument -w -e class " + APP + ".TcpServer#startServer ")) {
            agent(9969);
        } else if (command.startsWith("am instrument -w -e class " + APP + ".TcpServer#testAppDump ")) {
            File foreground = device.file("foreground");
            String app = foreground.exists() ? Files.readString(foreground.toPath()) : null;
            Files.write(remote(device, "/data/data/" + APP + "/uidump.xml").toPath(), device.dump(app).getBytes(StandardCharsets.UTF_8));
            out.println("OK (1 test)");
        } else if (command.equals("run-as " + APP + " cat uidump.xml")) {
            out.print(Files.readString(remote(device, "/data/data/" + APP + "/uidump.xml").toPath()));
        } else if (command.startsWith("am start -n ")) {
            Files.writeString(device.file("foreground").toPath(), a.get(3).split("/")[0]);
            device.event(command);
            out.println("Starting: Intent { cmp=" + a.get(3) + " }");
        } else if (command.startsWith("am force-stop ")) {
            device.event(command);
        } else if (command.startsWith("input tap ")) {
            device.tap(Integer.parseInt(a.get(2)), Integer.parseInt(a.get(3)));
        } else if (command.startsWith("input swipe ")) {
            device.swipe(Integer.parseInt(a.get(2)), Integer.parseInt(a.get(3)), Integer.parseInt(a.get(4)), Integer.parseInt(a.get(5)));
        } else if (command.startsWith("input keyevent ")) {
            device.key(Integer.parseInt(a.get(2)));
        } else if (command.startsWith("input text ")) {
            device.text(command.substring(11).replace("%s", " "));
        } else if (command.startsWith("dumpsys input_method")) {
            // Real dumpsys input_method prints the whole input method state; this stub prints only
            // the mInputShown=true line, and nothing when the keyboard is hidden.
            if (device.keyboardShown()) {
                out.println("  mInputShown=true");
            }
        } else {
            fail("/system/bin/sh: " + command + ": not found");
        }
    }

    /**
     * Records that local port forwards to the device port, and returns once the port reaches
     * the agent listening there.
     */
    static void forward(Device device, int local, int devicePort) throws Exception {
        Files.writeString(device.file("forwards").toPath(), local + " " + devicePort + " " + System.currentTimeMillis() + "\n",
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        // Real adb forward returns once the forward is set up, without connecting. This stub
        // instead returns only after a connection to the local port succeeds, trying 400 times 50
        // ms apart (about 20 s), and otherwise exits with 1.
        for (int i = 0; i < 400; i++) {
            try (Socket socket = new Socket("127.0.0.1", local)) {
                return;
            } catch (IOException e) {
                Thread.sleep(50);
            }
        }
        fail("error: cannot connect to tcp:" + local);
    }

    /**
     * The on-device agent: waits for a forward to its device port made after it started, then
     * serves each connection on that local port.
     */
    static void agent(int devicePort) throws Exception {
        Device device = new Device();
        long started = ProcessHandle.current().info().startInstant().orElse(Instant.now()).toEpochMilli();
        int local = -1;
        while (local < 0) {
            File forwards = device.file("forwards");
            if (forwards.exists()) {
                for (String line : Files.readAllLines(forwards.toPath())) {
                    String[] f = line.split(" ");
                    if (Integer.parseInt(f[1]) == devicePort && Long.parseLong(f[2]) >= started) {
                        local = Integer.parseInt(f[0]);
                    }
                }
            }
            Thread.sleep(20);
        }
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        while (!server.isBound()) {
            try {
                server.bind(new InetSocketAddress("127.0.0.1", local));
            } catch (IOException e) {
                Thread.sleep(50);
            }
        }
        out.println("INSTRUMENTATION_STATUS: agent listening on " + local);
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> serve(socket)).start();
        }
    }

    static void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream reply = new DataOutputStream(s.getOutputStream());
            while (true) {
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                Agent.handle(new Device(), JSONObject.parseObject(new String(body, StandardCharsets.UTF_8)), message -> {
                    byte[] bytes = message.toJSONString().getBytes(StandardCharsets.UTF_8);
                    reply.writeInt(bytes.length);
                    reply.write(bytes);
                    reply.flush();
                });
            }
        } catch (IOException e) {
            // the connection ended
        }
    }
}
