/*
 * A stand-in for the device's platform service, which can't be had off the phone: a plain Java SE
 * program that answers the library's request strings over TCP, one line a message, and prints each
 * line it receives. Acceleration comes from a samples file, "x y z" a line, one line a step from
 * the start and again from each ACC|Open, staying on the last line at the end.
 *
 * java stubs/PlatformServiceStandIn.java <samples file> [port, default 5150] [step ms, default 250]
 * Port 0 takes a free port; the first line printed names the port.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlatformServiceStandIn {

    private static final List<int[]> samples = new ArrayList<>();
    private static volatile long start = System.currentTimeMillis();
    private static long step = 250;
    private static final Map<String, String> config = new HashMap<>();
    private static int mode = 0;

    /** A FreeFall or Impact registration on one connection. */
    private static class Registration {
        String handle;
        int threshold;
        long ms;
        long since = -1;
        boolean armed = true;
        long last = Long.MIN_VALUE / 2;
    }

    public static void main(String[] args) throws IOException {
        for (String line : Files.readAllLines(Paths.get(args[0]))) {
            String[] axes = line.trim().split("\\s+");
            if (axes.length == 3) {
                samples.add(new int[] {Integer.parseInt(axes[0]), Integer.parseInt(axes[1]), Integer.parseInt(axes[2])});
            }
        }
        if (args.length > 2) {
            step = Long.parseLong(args[2]);
        }
        ServerSocket server = new ServerSocket(args.length > 1 ? Integer.parseInt(args[1]) : 5150, 50, InetAddress.getLoopbackAddress());
        System.out.println("listening on port " + server.getLocalPort());
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> serve(socket)).start();
        }
    }

    private static int[] sample() {
        long index = (System.currentTimeMillis() - start) / step;
        return samples.get((int) Math.min(index, samples.size() - 1));
    }

    private static void serve(Socket socket) {
        Map<String, Registration> registrations = new HashMap<>();
        try (socket) {
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "US-ASCII"));
            Thread watcher = new Thread(() -> watch(socket, out, registrations));
            String line;
            while ((line = in.readLine()) != null) {
                System.out.println(line);
                String[] parts = line.split("\\|", 2);
                if (parts.length == 2 && parts[0].matches("\\d+")) {
                    if (watcher.getState() == Thread.State.NEW) {
                        watcher.start();
                    }
                    String reply = asynchronous(parts[0], parts[1], registrations);
                    if (reply != null) {
                        out.println(parts[0] + "|" + reply);
                    }
                    synchronized (registrations) {
                        if (parts[1].startsWith("ACC|Unregister|") && registrations.isEmpty()) {
                            return;
                        }
                    }
                } else {
                    out.println(answer(line));
                }
            }
        } catch (IOException e) {
        }
    }

    /** Registers or unregisters an event; any other request gets its usual answer. */
    private static String asynchronous(String handle, String request, Map<String, Registration> registrations) {
        String[] parts = request.split("\\|");
        synchronized (registrations) {
            if (parts.length == 5 && parts[1].equals("Register") && (parts[2].equals("FreeFall") || parts[2].equals("Impact"))) {
                Registration registration = new Registration();
                registration.handle = handle;
                registration.threshold = Integer.parseInt(parts[3]);
                registration.ms = Long.parseLong(parts[4]);
                registrations.put(parts[2], registration);
                return null;
            }
            if (parts.length == 3 && parts[1].equals("Unregister")) {
                registrations.remove(parts[2]);
                return null;
            }
        }
        return answer(request);
    }

    private static synchronized String answer(String request) {
        String[] parts = request.split("\\|", 3);
        String name = parts.length == 3 ? parts[2] : "";
        switch (parts[0] + "|" + (parts.length > 1 ? parts[1] : "")) {
        case "ACC|Open":
            start = System.currentTimeMillis();
            return "200";
        case "ACC|Close":
            return "200";
        case "ACC|Acceleration":
            int[] acc = sample();
            return "X=" + acc[0] + "Y=" + acc[1] + "Z=" + acc[2];
        case "LWA|SetConfig":
            int equals = name.indexOf('=');
            if (equals < 0) {
                return "400 Bad Request";
            }
            config.put(name.substring(0, equals), name.substring(equals + 1));
            return "200 OK";
        case "LWA|GetConfig":
        case "LWA|GetFact":
            return config.getOrDefault(name, "404");
        case "LWA|SetMode":
            if (!name.matches("[0-9]")) {
                return "400";
            }
            mode = Integer.parseInt(name);
            return "200";
        case "LWA|GetMode":
            return "200|" + mode;
        default:
            return "501";
        }
    }

    /** Sends FreeFall and Impact events to one connection while it is open. */
    private static void watch(Socket socket, PrintWriter out, Map<String, Registration> registrations) {
        while (!socket.isClosed()) {
            long now = System.currentTimeMillis();
            int[] acc = sample();
            int most = Math.max(Math.abs(acc[0]), Math.max(Math.abs(acc[1]), Math.abs(acc[2])));
            synchronized (registrations) {
                Registration fall = registrations.get("FreeFall");
                if (fall != null && most >= fall.threshold) {
                    fall.since = -1;
                    fall.armed = true;
                } else if (fall != null) {
                    fall.since = fall.since < 0 ? now : fall.since;
                    if (fall.armed && now - fall.since >= fall.ms) {
                        fall.armed = false;
                        out.println(fall.handle + "|FreeFall");
                    }
                }
                Registration impact = registrations.get("Impact");
                if (impact != null && most > impact.threshold && now - impact.last >= impact.ms) {
                    impact.last = now;
                    out.println(impact.handle + "|Impact");
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
