/*
 * Tests Accelerometer against a fresh PlatformServiceStandIn process for each test, fed a chosen
 * samples file and step. Results are judged by what reaches the listeners and by the request lines
 * the process prints. open starts the process before the Accelerometer so platform.url is already
 * set, and close tears both down after every test. Tests cover the Open and Close requests and
 * sample delivery. They check that delivery stops when a listener is replaced or removed or the
 * accelerometer is closed. They also cover tilt, idle, free-fall and impact callbacks with their
 * Register and Unregister requests, and the rejection of bad arguments.
 */
package com.britetia.j2me.sensorapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;

import com.britetia.StandIn;

public class AccelerometerTest {

    private StandIn standIn;
    private Accelerometer accelerometer;
    /**
     * A one-count latch: the first event from whichever listener a test sets releases it. A test
     * can therefore wait for one event or check that none came.
     */
    private final CountDownLatch event = new CountDownLatch(1);

    /**
     * The StandIn must start first, because its constructor sets platform.url, and building the
     * Accelerometer sends ACC|Open.
     */
    private Accelerometer open(String samples, long step) throws IOException {
        standIn = new StandIn(samples, step);
        return accelerometer = new Accelerometer();
    }

    @After
    public void close() {
        // Tests that already closed the accelerometer set this field to null, so it is not closed
        // twice.
        if (accelerometer != null) {
            accelerometer.close();
        }
        standIn.stop();
    }

    /**
     * Polls up to 100 times at 50 ms, about five seconds, then asserts, so an unmet condition
     * fails instead of hanging.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    // Once a task that was running has ended, the count stays where it is.
    private static void assertNoMoreSamples(Vector<String> samples) throws InterruptedException {
        // The first pause lets a sample already in flight arrive. After that, the count must stay
        // the same for the next 300 ms.
        Thread.sleep(200);
        int count = samples.size();
        Thread.sleep(300);
        assertEquals(count, samples.size());
    }

    @Test
    public void firstOpenAndLastCloseReachThePlatform() throws Exception {
        open("tilted.txt", 250);
        // A second Accelerometer opened and closed while the first is still open must send no
        // requests of its own.
        new Accelerometer().close();
        accelerometer.close();
        accelerometer = null;
        // This request only marks the end of the output, so the test can wait for it and then
        // compare every line. That output must be exactly one Open and one Close.
        com.britetia.j2me.PlatformRequest.makeSynchronousPlatformRequest("ACC|Acceleration", 5);
        waitFor(() -> standIn.printed().contains("ACC|Acceleration"));
        assertEquals("ACC|Open\nACC|Close\nACC|Acceleration\n", standIn.printed());
    }

    @Test
    public void samplesArriveUntilTheListenerIsRemoved() throws Exception {
        Vector<String> samples = new Vector<String>();
        open("tilted.txt", 250).setAccelerationListener((x, y, z) -> samples.add(x + " " + y + " " + z), 50);
        waitFor(() -> samples.size() >= 3);
        accelerometer.setAccelerationListener(null, 50);
        // The first sample must be the values the service gives right after the Open sent by
        // open().
        assertEquals("12 -3 64", samples.get(0));
        assertNoMoreSamples(samples);
    }

    @Test
    public void aNewAccelerationListenerStopsTheOldOne() throws Exception {
        Vector<String> first = new Vector<String>();
        Vector<String> second = new Vector<String>();
        open("tilted.txt", 250).setAccelerationListener((x, y, z) -> first.add("sample"), 50);
        waitFor(() -> first.size() >= 2);
        // Replacing the listener must stop delivery to the first one and start delivery to the
        // second. The second list is checked only after assertNoMoreSamples has waited half a
        // second.
        accelerometer.setAccelerationListener((x, y, z) -> second.add("sample"), 50);
        assertNoMoreSamples(first);
        assertFalse(second.isEmpty());
        accelerometer.setAccelerationListener(null, 50);
    }

    @Test
    public void closeStopsSamplesAndUnregistersEvents() throws Exception {
        Vector<String> samples = new Vector<String>();
        open("events.txt", 250).setAccelerationListener((x, y, z) -> samples.add("sample"), 50);
        // Registering an impact listener as well lets the test check that close also unregisters
        // events.
        accelerometer.setImpactListener(() -> { }, 100, 1000);
        waitFor(() -> samples.size() >= 2);
        accelerometer.close();
        accelerometer = null;
        assertNoMoreSamples(samples);
        // The leading bar matches the handle prefix that event requests carry, and Close must be
        // the last line printed.
        waitFor(() -> standIn.printed().contains("|ACC|Unregister|Impact\n") && standIn.printed().endsWith("ACC|Close\n"));
    }

    @Test
    public void tiltFiresOnlyOutOfTheBand() throws Exception {
        open("tilted.txt", 250).setTiltListener(() -> event.countDown(), Accelerometer.TILT_Z, 10, 200);
        // With a Z-axis band of 10, tilted.txt must give no tilt callback within a second.
        assertFalse(event.await(1, TimeUnit.SECONDS));
        accelerometer.setTiltListener(() -> event.countDown(), Accelerometer.TILT_Y, 10, 200);
        // Replacing the listener with a Y-axis one must fire within five seconds.
        assertTrue(event.await(5, TimeUnit.SECONDS));
        accelerometer.setTiltListener(null, Accelerometer.TILT_Y, 10, 200);
    }

    @Test
    public void idleFiresOnlyOnceTheDeviceIsStill() throws Exception {
        open("moving.txt", 100).setIdleListener(() -> event.countDown(), 5, 200);
        // With moving.txt stepped at 100 ms, no idle callback may come in the first 600 ms, but
        // one must come within the five seconds after that.
        assertFalse(event.await(600, TimeUnit.MILLISECONDS));
        assertTrue(event.await(5, TimeUnit.SECONDS));
        accelerometer.setIdleListener(null, 5, 200);
    }

    @Test
    public void freeFallIsRegisteredReportedAndUnregistered() throws Exception {
        open("events.txt", 250).setFreeFallListener(() -> event.countDown(), 10, 200);
        assertTrue(event.await(5, TimeUnit.SECONDS));
        accelerometer.setFreeFallListener(null, 10, 200);
        // The Register line with both numbers must be followed directly by the Unregister line,
        // each after a numeric handle, and together they must end the output; (?s) lets .* span
        // the earlier lines.
        waitFor(() -> standIn.printed().matches("(?s).*\\d+\\|ACC\\|Register\\|FreeFall\\|10\\|200\n\\d+\\|ACC\\|Unregister\\|FreeFall\n"));
    }

    @Test
    public void impactIsRegisteredReportedAndUnregistered() throws Exception {
        open("events.txt", 250).setImpactListener(() -> event.countDown(), 100, 1000);
        assertTrue(event.await(5, TimeUnit.SECONDS));
        accelerometer.setImpactListener(null, 100, 1000);
        // The same check as the free-fall test, for the Impact registration and its two numbers.
        waitFor(() -> standIn.printed().matches("(?s).*\\d+\\|ACC\\|Register\\|Impact\\|100\\|1000\n\\d+\\|ACC\\|Unregister\\|Impact\n"));
    }

    @Test
    public void negativeValuesAndUnknownTiltDirectionsAreRejected() throws Exception {
        open("tilted.txt", 250);
        // Each case must throw IllegalArgumentException, including a null listener with a negative
        // value and the tilt direction 3.
        Runnable[] calls = {
            () -> accelerometer.setAccelerationListener(null, -1),
            () -> accelerometer.setTiltListener(() -> { }, Accelerometer.TILT_X, -1, 200),
            () -> accelerometer.setTiltListener(() -> { }, 3, 10, 200),
            () -> accelerometer.setIdleListener(() -> { }, 5, -1),
            () -> accelerometer.setFreeFallListener(() -> { }, -1, 200),
            () -> accelerometer.setImpactListener(() -> { }, 100, -1) };
        for (Runnable call : calls) {
            try {
                call.run();
                throw new AssertionError("no IllegalArgumentException");
            } catch (IllegalArgumentException e) {
            }
        }
    }
}
