/*
 * Exercises the RMI socket factories and the proxy factory through their public behaviour: a
 * server socket factory confined to a port range, a fixed-port factory installed JVM-wide through
 * a configuration bean, a retrying client socket factory, and timeout and back-calling proxies
 * around the single WORK target. The tests build their own objects, but the fixed-port test
 * changes the JVM's global RMISocketFactory, which later RMI exports in the same JVM then use.
 * Ports come from freePort and are probed with taken before a test relies on them.
 */
package de.zalronix.contex.service.util;

import static de.zalronix.contex.service.TestModules.freePort;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.zalronix.contex.service.util.TimeoutProxyFactory.ProxyCallback;
import de.zalronix.contex.service.util.TimeoutProxyFactory.WatchdogTimeoutException;

import java.io.IOException;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.RMISocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** The RMI socket factories and the timeout and back-calling proxies. */
public class SocketFactoriesAndProxiesTest {

    /**
     * Remote interface so a lambda can be exported by UnicastRemoteObject; the ping round trip
     * proves the export really listens.
     */
    public interface Ping extends Remote {
        String ping() throws RemoteException;
    }

    /**
     * Non-remote interface for the proxies; declaring Exception lets the target's checked
     * IOException reach the caller unchanged.
     */
    public interface Work {
        int twice(int x) throws Exception;
    }

    /** Fails for negative values, sleeps x ms for values over 100. */
    static final Work WORK = x -> {
        // Negative input throws the target's own IOException, which the proxy tests expect to see
        // unwrapped.
        if (x < 0) {
            throw new IOException("negative");
        }
        // Only values above 100 sleep, so twice(2) returns at once while twice(1000) outlasts a 50
        // ms timeout and twice(300) outlasts the 50 and 20 ms callback intervals.
        if (x > 100) {
            Thread.sleep(x);
        }
        return 2 * x;
    };

    /**
     * Binds and immediately closes a socket on the port; a BindException means something else
     * holds it, and any other IOException propagates.
     */
    private static boolean taken(int port) throws IOException {
        try (ServerSocket socket = new ServerSocket(port)) {
            return false;
        } catch (BindException e) {
            return true;
        }
    }

    @Test
    public void portRangeFactoryTakesTheNextFreePortWrapsAroundAndFailsWhenExhausted() throws Exception {
        // The range needs start, start + 1 and start + 2 to be free, and start at most 65000 keeps
        // start + 2 a legal port, so the loop redraws until both hold.
        int start = freePort();
        while (start > 65000 || taken(start + 1) || taken(start + 2)) {
            start = freePort();
        }
        PortRangeRMISocketFactory factory = new PortRangeRMISocketFactory(start, start + 2);
        // Port 0 lets the factory choose, and the choices are expected to run upward from start:
        // start, start + 1, start + 2.
        ServerSocket first = factory.createServerSocket(0);
        ServerSocket second = factory.createServerSocket(0);
        ServerSocket third = factory.createServerSocket(0);
        assertEquals(start, first.getLocalPort());
        assertEquals(start + 1, second.getLocalPort());
        assertEquals(start + 2, third.getLocalPort());
        // With all three range ports held, a fourth request must fail with an IOException naming
        // the range.
        try {
            factory.createServerSocket(0);
            fail();
        } catch (IOException e) {
            assertEquals("Unable to open ServerSocket on any port within [" + start + "-" + (start + 2) + "]", e.getMessage());
        }
        // Freeing only the middle port means the next request succeeds only if the factory comes
        // back into the range to find start + 1.
        second.close();
        try (ServerSocket again = factory.createServerSocket(0)) {
            assertEquals(start + 1, again.getLocalPort());
        }
        // A nonzero port is used exactly as given rather than drawn from the range.
        int given = freePort();
        try (ServerSocket explicit = factory.createServerSocket(given)) {
            assertEquals(given, explicit.getLocalPort());
        }
        first.close();
        third.close();
    }

    @Test
    public void fixedPortFactoryChecksItsPortAndServesAnonymousExportsOnIt() throws Exception {
        FixedPortSocketFactory factory = new FixedPortSocketFactory();
        // Both 0 and 1024 must be refused by the check in afterPropertiesSet.
        for (int port : new int[] { 0, 1024 }) {
            factory.setPort(port);
            try {
                factory.afterPropertiesSet();
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
        int fixed = freePort();
        factory.setPort(fixed);
        factory.afterPropertiesSet();

        // A configuration with no factory refuses to start.
        RMISocketFactoryConfiguration configuration = new RMISocketFactoryConfiguration();
        try {
            configuration.afterPropertiesSet();
            fail();
        } catch (IllegalArgumentException expected) {
        }
        configuration.setFactory(factory);
        // Installs the factory as the JVM's RMI socket factory.
        configuration.afterPropertiesSet();
        assertSame(factory, RMISocketFactory.getSocketFactory());
        // A second configuration with another factory must leave the first one installed.
        configuration.setFactory(new PortRangeRMISocketFactory(fixed, fixed));
        configuration.afterPropertiesSet();
        assertSame(factory, RMISocketFactory.getSocketFactory());

        Ping ping = () -> "pong";
        // Exported on port 0, yet the installed fixed-port factory is expected to listen on fixed,
        // which taken then confirms while the stub still answers.
        Ping stub = (Ping) UnicastRemoteObject.exportObject(ping, 0);
        try {
            assertTrue(taken(fixed));
            assertEquals("pong", stub.ping());
        } finally {
            // Forced unexport in finally so the listener on fixed is closed even when an assertion
            // fails.
            UnicastRemoteObject.unexportObject(ping, true);
        }
    }

    @Test
    public void ruggedFactoryRetriesUntilTheHostListensAndGivesUpAfterItsCount() throws Exception {
        RuggedRMIClientSocketFactory factory = new RuggedRMIClientSocketFactory();
        // With 3 attempts and a 20 ms timeout, the test expects at least 3 × 20 = 60 ms to pass
        // before the factory gives up on a port nobody listens on.
        factory.setRetryCount(3);
        factory.setTimeout(20);
        int dead = freePort();
        long begin = System.currentTimeMillis();
        try {
            factory.createSocket("127.0.0.1", dead);
            fail();
        } catch (IOException e) {
            assertEquals("Could not connect to 127.0.0.1:" + dead, e.getMessage());
        }
        assertTrue(System.currentTimeMillis() - begin >= 60);

        int late = freePort();
        // 100 retries keep the client trying while another thread opens the server 150 ms later;
        // the one-element array hands that socket back from the lambda.
        factory.setRetryCount(100);
        ServerSocket[] server = new ServerSocket[1];
        Thread starter = new Thread(() -> {
            try {
                Thread.sleep(150);
                server[0] = new ServerSocket(late);
            } catch (Exception e) {
                // Runnable cannot throw checked exceptions, so failures are rethrown unchecked.
                throw new IllegalStateException(e);
            }
        });
        starter.start();
        try (Socket socket = factory.createSocket("127.0.0.1", late)) {
            assertTrue(socket.isConnected());
        } finally {
            // Joining first makes sure server[0] has been assigned and that the assignment is
            // visible here before it is closed.
            starter.join();
            server[0].close();
        }
    }

    @Test
    public void timeoutProxyGivesTheResultTheTargetsOwnExceptionOrATimeout() throws Exception {
        // With a 2000 ms limit, twice(2) returns 4 directly and twice(-1) rethrows the target's
        // own IOException.
        Work proxy = TimeoutProxyFactory.createTimeoutProxy(Work.class, WORK, 2000);
        assertEquals(4, proxy.twice(2));
        try {
            proxy.twice(-1);
            fail();
        } catch (IOException e) {
            assertEquals("negative", e.getMessage());
        }
        try {
            // A 50 ms limit against a 1000 ms sleep must end in WatchdogTimeoutException, whose
            // message starts with the limit and its unit.
            TimeoutProxyFactory.createTimeoutProxy(Work.class, WORK, 50).twice(1000);
            fail();
        } catch (WatchdogTimeoutException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Timeout of 50 MILLISECONDS for method"));
        }
    }

    @Test
    public void backCallingProxyCallsBackBeforeDuringAndAfter() throws Exception {
        // Callbacks may be added from a thread other than the test's, so the list is synchronized.
        List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        ProxyCallback callback = new ProxyCallback() {
            public void before() {
                calls.add("before");
            }

            public void inProgress() {
                calls.add("inProgress");
            }

            public void done() {
                calls.add("done");
            }
        };
        Work proxy = TimeoutProxyFactory.createBackCallingProxy(Work.class, WORK, callback, 50, 20);
        // 300 ms of sleeping guarantees an inProgress right after before; done is checked only
        // with contains because the number of inProgress calls depends on timing.
        assertEquals(600, proxy.twice(300));
        assertEquals("before", calls.get(0));
        assertEquals("inProgress", calls.get(1));
        assertTrue(calls.contains("done"));

        // The failing call returns at once, so exactly before and done are expected, and done
        // still comes when the target throws.
        calls.clear();
        try {
            proxy.twice(-1);
            fail();
        } catch (IOException e) {
            assertEquals("negative", e.getMessage());
        }
        assertEquals(2, calls.size());
        assertTrue(calls.contains("done"));
        try {
            // Zero intervals are refused when the proxy is created.
            TimeoutProxyFactory.createBackCallingProxy(Work.class, WORK, callback, 0, 0);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
