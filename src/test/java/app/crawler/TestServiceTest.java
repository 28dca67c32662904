/*
 * Runs two TestService harness methods inside a started program and checks their effects through
 * the context and the captured standard output. Setup starts the program with the test servlet
 * context. Teardown resets the context's proxy to direct and destroys the context, so the proxy
 * set by the fetch test does not carry over. Both tests swap System.out for a buffer and restore
 * it in a finally block.
 */
package app.crawler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evsaro.crawler.test.TestService;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Job 5: TestService's harness methods against the started program's context (statistic counts,
 * fetch reads cookies, here from a server on this machine that the context's HTTP proxy points
 * at).
 */
public class TestServiceTest {

    private final AppStartupListener listener = new AppStartupListener();
    private ServiceContext context;

    @Before
    public void start() {
        listener.contextInitialized(TestServletContext.event());
        context = ServiceRegistry.getInstance().getServiceContext();
    }

    @After
    public void stop() {
        context.setProxy(Proxy.NO_PROXY);
        listener.contextDestroyed(TestServletContext.event());
    }

    @Test
    public void statisticCountsFromTenThreads() throws Exception {
        // Read first because the counter may already hold counts from earlier; only the rise of
        // ten is asserted.
        int before = context.getCounter().getCount(CounterKind.CRAWL_DATA.name(), "1");
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            new TestService().statistic();
            // statistic works on other threads, so the test polls until all ten increments have
            // landed and something has been printed.
            SiteServiceTest.await(() -> context.getCounter().getCount(CounterKind.CRAWL_DATA.name(), "1") == before + 10
                    && printed.size() > 0);
        } finally {
            System.setOut(out);
        }
        // the reader printed the count it read, with any number of the ten increments in it
        int read = Integer.parseInt(printed.toString("UTF-8").trim());
        // The reader can run at any point among the increments, so any value from before to before
        // + 10 is accepted.
        assertTrue(read >= before && read <= before + 10);
        // the harness keeps a thread sleeping for ten minutes: end it
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                // Matched by class-name suffix on any stack frame; every thread showing that frame
                // is interrupted.
                if (frame.getClassName().endsWith("TestService$DelayTask")) {
                    thread.getKey().interrupt();
                }
            }
        }
    }

    @Test
    public void fetchReadsCookies() throws Exception {
        // Copy-on-write because the server's handler thread adds entries while the test thread
        // later reads them.
        List<String> requests = new CopyOnWriteArrayList<String>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Records the Host header plus the path; through an HTTP proxy the request still names
            // its target host, so this shows where the harness meant to go.
            requests.add(exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getPath());
            exchange.getResponseHeaders().add("Set-Cookie", "a=1; Path=/");
            exchange.getResponseHeaders().add("Set-Cookie", "b=2; Path=/");
            // Length -1 sends no body; only the two cookies matter.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            // Points the context's HTTP proxy at the local server, so the harness's request
            // reaches it instead of the host it names.
            context.setProxy(new Proxy(Proxy.Type.HTTP, server.getAddress()));
            System.setOut(new PrintStream(printed, true, "UTF-8"));
            new TestService().fetch();
        } finally {
            System.setOut(out);
            server.stop(0);
        }
        assertEquals("product.suning.com/SNSetCityIdCmd", requests.get(0));
        String line = printed.toString("UTF-8").trim();
        // The printed line must start with "cookie:" and hold both cookies, each followed by a
        // semicolon.
        assertTrue(line, line.startsWith("cookie:") && line.contains("a=1;") && line.contains("b=2;"));
    }
}
