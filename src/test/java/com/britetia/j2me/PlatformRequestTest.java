/*
 * Checks PlatformRequest against one PlatformServiceStandIn process, fed rest.txt and shared by
 * every test in the class. A synchronous request must return the reply text, and a reply-less one
 * must give null quickly. Asynchronous requests must get distinct positive handles and reach the
 * PlatformCallback with them. callBack must pass error codes through and drop unknown handles.
 * Null or empty input and a negative value must throw NullPointerException.
 */
package com.britetia.j2me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.britetia.StandIn;

public class PlatformRequestTest {

    private static StandIn standIn;
    private final BlockingQueue<String> responses = new ArrayBlockingQueue<String>(10);
    /**
     * Records each callback as "handle response" so tests can compare plain strings. JUnit creates
     * a new instance for every test, so each test starts with an empty queue.
     */
    private final PlatformCallback callback = (handle, response) -> responses.add(handle + " " + response);

    @BeforeClass
    public static void start() throws Exception {
        standIn = new StandIn("rest.txt", 250);
    }

    @AfterClass
    public static void stop() {
        standIn.stop();
    }

    @Test
    public void synchronousRequestReturnsTheReply() {
        // Expects the body of the ACC|Acceleration reply exactly as the service sends it, with the
        // three axis values run together.
        assertEquals("X=0Y=0Z=64", PlatformRequest.makeSynchronousPlatformRequest("ACC|Acceleration", 5));
    }

    @Test
    public void asynchronousReplyComesBackWithItsHandle() throws Exception {
        PlatformRequest request = new PlatformRequest(callback);
        int first = request.makePlatformRequest("ACC|Open");
        int second = request.makePlatformRequest("LWA|GetFact|none");
        assertTrue(first > 0 && second != first);
        // Replies must come back in request order, each within five seconds. The second is 404
        // because the name "none" was never set in this service.
        assertEquals(first + " 200", responses.poll(5, TimeUnit.SECONDS));
        assertEquals(second + " 404", responses.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void callBackPassesErrorCodesAndIgnoresUnknownHandles() {
        int handle = new PlatformRequest(callback).makePlatformRequest("ACC|Close");
        // With a nonzero code, the callback must receive that code as its first argument in place
        // of the handle, and the text after the handle as the response.
        PlatformRequest.callBack(PlatformCallback.ERROR_TIMED_OUT, handle + "|late");
        // Code 0 with a handle that was never issued must reach no callback at all.
        PlatformRequest.callBack(0, "999999|nobody");
        assertTrue(responses.contains(PlatformCallback.ERROR_TIMED_OUT + " late"));
        assertTrue(responses.stream().noneMatch(r -> r.endsWith("nobody")));
    }

    @Test
    public void synchronousRequestGivesNullWithoutAReplyInTime() throws Exception {
        String url = System.getProperty("platform.url");
        try (ServerSocket silent = new ServerSocket(0)) {
            // The bound ServerSocket never accepts or answers, so the request waits on a silent
            // connection. The finally block restores platform.url for the other tests.
            System.setProperty("platform.url", "socket://localhost:" + silent.getLocalPort());
            long start = System.currentTimeMillis();
            assertNull(PlatformRequest.makeSynchronousPlatformRequest("ACC|Open", 1));
            // The time bound checks that the call gives up instead of blocking on the silent
            // connection.
            assertTrue(System.currentTimeMillis() - start < 5000);
        } finally {
            System.setProperty("platform.url", url);
        }
    }

    @Test
    public void nullAndEmptyRequestsAreRejected() {
        // Every case, including the negative value, must fail with NullPointerException. A call
        // that returns normally raises an AssertionError, which the catch does not swallow.
        Runnable[] calls = {
            () -> PlatformRequest.makeSynchronousPlatformRequest(null, 1),
            () -> PlatformRequest.makeSynchronousPlatformRequest("ACC|Open", -1),
            () -> new PlatformRequest(null).makePlatformRequest("ACC|Open"),
            () -> new PlatformRequest(callback).makePlatformRequest("") };
        for (Runnable call : calls) {
            try {
                call.run();
                throw new AssertionError("no NullPointerException");
            } catch (NullPointerException e) {
            }
        }
    }
}
