/*
 * Checks the LoneWorker from getInstance against one PlatformServiceStandIn process for the whole
 * class. Set values must read back through getConfiguration, getDefinition and getMode, and
 * successful set calls must return 200. The service's 404 and 400 must come back as the results,
 * while a connection that fails must give 500.
 */
package com.britetia.loneworker;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.britetia.StandIn;

public class LoneWorkerTest {

    private static StandIn standIn;
    /**
     * JUnit makes a new instance for every test method, but the service and the values stored in
     * it are shared by all tests in the class.
     */
    private final LoneWorker loneWorker = LoneWorker.getInstance();

    @BeforeClass
    public static void start() throws Exception {
        standIn = new StandIn("rest.txt", 250);
    }

    @AfterClass
    public static void stop() {
        standIn.stop();
    }

    @Test
    public void configurationIsReadBack() {
        assertEquals(200, loneWorker.setConfiguration("checkInterval=15"));
        // getConfiguration returns an int, so a value read back this way has to be numeric.
        assertEquals(15, loneWorker.getConfiguration("checkInterval"));
    }

    @Test
    public void definitionIsReadBack() {
        loneWorker.setConfiguration("alarmLevel=2");
        // getDefinition reads back a value set with setConfiguration under the same name.
        assertEquals(2, loneWorker.getDefinition("alarmLevel"));
    }

    @Test
    public void modeIsReadBack() {
        assertEquals(200, loneWorker.setMode(3));
        assertEquals(3, loneWorker.getMode());
    }

    @Test
    public void errorsGiveTheirCodes() throws Exception {
        assertEquals(404, loneWorker.getConfiguration("unknown"));
        assertEquals(400, loneWorker.setMode(12));
        // A configuration string without '=' must be refused with 400.
        assertEquals(400, loneWorker.setConfiguration("noValue"));
        String url = System.getProperty("platform.url");
        int closedPort;
        // Binding port 0 and closing the socket at once yields a port with nothing listening, so
        // connecting there fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("platform.url", "socket://localhost:" + closedPort);
        try {
            // Both calls must give 500 when the service can't be reached. The finally block
            // restores platform.url for the other tests.
            assertEquals(500, loneWorker.getConfiguration("checkInterval"));
            assertEquals(500, loneWorker.getMode());
        } finally {
            System.setProperty("platform.url", url);
        }
    }
}
