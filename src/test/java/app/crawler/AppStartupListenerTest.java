/*
 * Checks the servlet start listener and the service setup it runs. Starting the listener registers
 * a service context whose task queue takes its limit and batch size from the settings, answers
 * JSON-RPC calls and runs tasks put on the "default" queue, and stopping it stops the processors.
 * Rebuilding the services with initServices reads system properties that choose the proxy, its
 * login and the kind of task queue. The default Authenticator, the listener's context and the
 * proxy and queue properties are all global, so stop resets each of them after every test.
 */
package app.crawler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.sql.DriverManager;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.jabsorb.JSONRPCBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

public class AppStartupListenerTest {

    /**
     * A count of one: the first LatchTask a worker runs opens the await in the start test.
     */
    static final CountDownLatch RAN = new CountDownLatch(1);

    /** A queued task that counts down when a worker runs it. */
    static class LatchTask extends QueueTask {
        private static final long serialVersionUID = 1L;

        LatchTask() {
            // The task has an empty body and QueuePolicy.NONE; its handler ignores every argument
            // it is given.
            super("test", QueuePolicy.NONE, new byte[0]);
        }

        @Override
        protected void handleMessage(String ownerId, Map<String, String> forms, byte[] body, String xType) {
            RAN.countDown();
        }
    }

    private final AppStartupListener listener = new AppStartupListener();

    @After
    public void stop() {
        // initServices installs a default Authenticator when a proxy login is set, so it is
        // removed here to keep it from the next test.
        Authenticator.setDefault(null);
        listener.contextDestroyed(TestServletContext.event());
        // http.nonProxyHosts is cleared too, because the proxy setup copies proxy.host.excludes
        // into it.
        for (String key : new String[] { "proxy.ip", "proxy.port", "proxy.type", "proxy.host.excludes",
                "proxy.username", "proxy.password", "http.nonProxyHosts", "queue.type" }) {
            System.clearProperty(key);
        }
    }

    @Test
    public void startServesJsonRpcAndRunsQueuedTasks() throws Exception {
        listener.contextInitialized(TestServletContext.event());

        ServiceContext context = ServiceRegistry.getInstance().getServiceContext();
        assertTrue(AppStartupListener.initialized);
        assertTrue(context.getTaskQueue() instanceof TaskQueue2);
        // Both numbers come from the settings: a queue limit of 1000 and a batch size of 15
        // (queue.batch.size, which CacheServicesTest also reads as "15").
        assertEquals(Integer.valueOf(1000), context.getTaskQueue().getQueueLimit());
        assertEquals(15, context.getTaskQueue().getBatchSize());

        JSONObject call = new JSONObject("{\"id\":1,\"method\":\"configService.getConfigInfor\",\"params\":[]}");
        // The call goes through jabsorb's global bridge with an empty context array, the way a
        // client request would reach configService.
        assertEquals("{\"location\":\"\"}",
                new JSONObject(JSONRPCBridge.getGlobalBridge().call(new Object[0], call).toString()).get("result"));

        // queue.xml names the "default" queue: its worker runs what is put there.
        context.getTaskQueue().insertTask("default", "test", new LatchTask());
        // Waits at most 20 seconds for a queue worker to run the task.
        assertTrue(RAN.await(20, TimeUnit.SECONDS));
        // A task that has run is no longer held under the queue name.
        assertFalse(context.getTaskQueue().hasTask("default"));

        // The stop stops the processors: a worker takes no more task.
        listener.contextDestroyed(TestServletContext.event());
        assertFalse(ProcessorRegistry.getInstance().isStarted());
    }

    @Test
    public void proxySettingsTakeEffect() {
        System.setProperty("proxy.ip", "127.0.0.1");
        System.setProperty("proxy.type", "socks5");
        // With only an address and "socks5" set, the proxy is SOCKS and the port falls back to 80.
        AppStartupListener.initServices(TestServletContext.create());
        Proxy proxy = ServiceRegistry.getInstance().getServiceContext().getProxy();
        assertEquals(Proxy.Type.SOCKS, proxy.type());
        assertEquals(new InetSocketAddress("127.0.0.1", 80), proxy.address());

        System.setProperty("proxy.type", "http");
        System.setProperty("proxy.port", "3128");
        System.setProperty("proxy.host.excludes", "localhost|127.*");
        System.setProperty("proxy.username", "user");
        System.setProperty("proxy.password", "secret");
        AppStartupListener.initServices(TestServletContext.create());
        proxy = ServiceRegistry.getInstance().getServiceContext().getProxy();
        assertEquals(Proxy.Type.HTTP, proxy.type());
        assertEquals(3128, ((InetSocketAddress) proxy.address()).getPort());
        assertEquals("localhost|127.*", System.getProperty("http.nonProxyHosts"));
        // This asks the default Authenticator that initServices installed for host "proxy", port
        // 3128, scheme basic; the answer must be the configured user and password.
        PasswordAuthentication login = Authenticator.requestPasswordAuthentication("proxy", null, 3128, "http",
                "", "basic");
        assertEquals("user", login.getUserName());
        assertEquals("secret", new String(login.getPassword()));

        // A blank address turns the proxy off, giving Proxy.NO_PROXY even though the other proxy
        // properties remain set.
        System.setProperty("proxy.ip", " ");
        AppStartupListener.initServices(TestServletContext.create());
        assertSame(Proxy.NO_PROXY, ServiceRegistry.getInstance().getServiceContext().getProxy());
    }

    /** H2 leaves the program's database open at the JVM's exit: only the program's stop closes it (an unknown setting is refused). */
    @Test
    public void databaseClosesOnlyWhenTheProgramClosesIt() throws Exception {
        Properties shipped = new Properties();
        try (FileInputStream in = new FileInputStream("src/main/resources/datanucleus.properties")) {
            shipped.load(in);
        }
        String url = shipped.getProperty("javax.jdo.option.ConnectionURL");
        assertTrue(url.endsWith(";DB_CLOSE_ON_EXIT=FALSE"));
        // The URL points at ./target/ instead of ./data/, so the test opens a database of its own
        // while still using every setting of the shipped URL.
        DriverManager.getConnection(url.replace("./data/", "./target/"), "sa", "").close();
    }

    @Test
    public void queueTypeChoosesTheQueue() {
        TaskQueueTest.assumeServers();
        // "redis" selects a RedisQueue, which keeps the same limit of 1000.
        System.setProperty("queue.type", "redis");
        AppStartupListener.initServices(TestServletContext.create());
        TaskQueue queue = ServiceRegistry.getInstance().getServiceContext().getTaskQueue();
        assertTrue(queue instanceof RedisQueue);
        assertEquals(Integer.valueOf(1000), queue.getQueueLimit());

        // "jdbc" selects the database-backed queue.
        System.setProperty("queue.type", "jdbc");
        AppStartupListener.initServices(TestServletContext.create());
        assertTrue(ServiceRegistry.getInstance().getServiceContext().getTaskQueue() instanceof DatabaseTaskQueue);
    }
}
