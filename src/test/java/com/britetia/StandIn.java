/*
 * Runs PlatformServiceStandIn in a child JVM with a given samples file and step. It reads the port
 * from the first line the child prints and sets the platform.url system property to a socket URL
 * on localhost at that port, which the library under test then connects to. A daemon thread
 * collects each later output line, which is every request line the child received, for tests to
 * inspect through printed().
 */
package com.britetia;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Starts the platform-service stand-in from stubs/ on a free loopback port, points platform.url
 * at it and keeps what it prints.
 */
public class StandIn {

    private final Process process;
    /**
     * A StringBuffer is used because the reader thread appends to it while test threads call
     * printed().
     */
    private final StringBuffer printed = new StringBuffer();

    public StandIn(String samples, long step) throws IOException {
        // Port argument 0 makes the child pick a free port. Merging stderr into stdout means
        // errors from the child also show up in printed().
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/PlatformServiceStandIn.java",
                "src/test/resources/" + samples, "0", String.valueOf(step)).redirectErrorStream(true).start();
        final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String first = out.readLine();
        // The constructor blocks until the first line arrives. The port is the text after that
        // line's last space.
        System.setProperty("platform.url", "socket://localhost:" + first.substring(first.lastIndexOf(' ') + 1));
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = out.readLine()) != null; ) {
                    printed.append(line).append('\n');
                }
            } catch (IOException e) {
            }
        });
        // Daemon, so the reader cannot keep the test JVM alive; its loop ends once the child's
        // output closes.
        reader.setDaemon(true);
        reader.start();
    }

    public String printed() {
        return printed.toString();
    }

    /**
     * Ending the child closes its output stream, which lets the reader thread finish.
     */
    public void stop() {
        process.destroy();
    }
}
