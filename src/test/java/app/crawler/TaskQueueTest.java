/*
 * Runs one shared scenario against three TaskQueue implementations: the queue of a fresh context,
 * a DatabaseTaskQueue on MariaDB and a RedisQueue. It also checks that the latter two refuse bad
 * settings. NamedTask carries its name as the task body and reads it back by running the task, so
 * the order of tasks can be checked after a round trip through each store. Server-backed tests
 * call assumeServers first, which skips them when the ports are closed, unless
 * QUEUE_SERVERS=required turns that into a failure. A last test points Redis at a socket that
 * drops every connection, to check that failures reach the caller.
 */
package app.crawler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Assume;
import org.junit.Test;

import redis.clients.jedis.exceptions.JedisConnectionException;

public class TaskQueueTest {

    /** A queued task that only carries its name. */
    static class NamedTask extends QueueTask {
        private static final long serialVersionUID = 1L;

        NamedTask(String name) {
            // The name's UTF-8 bytes are the task body; type "test" and policy NONE are the same
            // for every NamedTask.
            super("test", QueuePolicy.NONE, name.getBytes(StandardCharsets.UTF_8));
        }

        /** Runs the task, which tells its name. */
        String name() {
            // Running the task passes its body to handleMessage, which writes the static field
            // returned on the next line.
            run(null, null);
            return last;
        }

        /**
         * Shared by all NamedTask instances; it holds the body of the task run most recently.
         */
        private static String last;

        @Override
        protected void handleMessage(String ownerId, Map<String, String> forms, byte[] body, String xType) {
            last = new String(body, StandardCharsets.UTF_8);
        }
    }

    /** MariaDB and Redis on localhost; .ci/run starts them and sets QUEUE_SERVERS=required. */
    static void assumeServers() {
        // Only checks that a TCP connection opens on the default MariaDB and Redis ports; no login
        // is tried.
        boolean up = reachable(3306) && reachable(6379);
        if ("required".equals(System.getenv("QUEUE_SERVERS"))) {
            assertTrue("MariaDB and Redis must run on localhost", up);
        }
        // Without required, a server that is down marks the test as skipped rather than failed.
        Assume.assumeTrue(up);
    }

    private static boolean reachable(int port) {
        // Any exception, such as a refused connection, counts as unreachable; an opened socket is
        // closed at once.
        try (Socket socket = new Socket("localhost", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Each fetched task must be a NamedTask, or the cast throws.
     */
    private static List<String> names(List<QueueTask> tasks) {
        List<String> names = new ArrayList<String>();
        for (QueueTask task : tasks) {
            names.add(((NamedTask) task).name());
        }
        return names;
    }

    /** Inserts one and then two tasks, sees them pending, and takes them back in batches. */
    private static void exercise(TaskQueue queue, int firstBatch) {
        // Key k1 gets three tasks in two calls; k2 never gets one, so hasTask on k2 must be false.
        queue.insertTask("k1", "q", new NamedTask("a"));
        queue.insertTasks("k1", "q", Arrays.<QueueTask>asList(new NamedTask("b"), new NamedTask("c")));
        assertTrue(queue.hasTask("k1"));
        assertFalse(queue.hasTask("k2"));
        assertEquals(0, queue.getTaskStatus(null, 1L)); // as the crawl log page asks: no worker, no error

        // At most two tasks come back per fetch. If the first batch holds fewer than three, a
        // second fetch supplies the rest, and together they must be a, b, c in insertion order.
        List<String> taken = names(queue.fetchTasks("k1", 2));
        assertEquals(firstBatch, taken.size());
        if (taken.size() < 3) {
            taken.addAll(names(queue.fetchTasks("k1", 2)));
        }
        assertEquals(Arrays.asList("a", "b", "c"), taken);
        assertFalse(queue.hasTask("k1"));
        // An emptied queue gives null, not an empty list; the drain loop in redisQueue stops on
        // this.
        assertNull(queue.fetchTasks("k1", 2));
    }

    @Test
    public void jdoTableQueue() {
        ServiceContext context = new DefaultQueueContext();
        // Uses the queue of a context built from the default server config, so no outside server
        // is needed.
        context.initialize(new DefaultServerFactory().createConfig(null, null), new CacheMap());
        exercise(context.getTaskQueue(), 2);
    }

    @Test
    public void databaseTableQueue() throws Exception {
        assumeServers();
        Map<String, String> props = AppConfig.getInstance().getJdbcProperties();
        try (Connection connection = JdbcHelper.openConnection(props); Statement statement = connection.createStatement()) {
            // The schema script has its "--" comment lines stripped and runs in one execute call;
            // the DELETE then empties the configured table of rows from earlier runs.
            statement.execute(new String(Files.readAllBytes(Paths.get("src/main/resources/queue-table.sql")),
                    StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", ""));
            statement.execute("DELETE FROM " + props.get("jdbc-0.table"));
        }
        exercise(new DatabaseTaskQueue(new DefaultQueueContext(), "CRAWLER", props), 2);

        // Two broken settings, a missing table name and a URL on port 1 where nothing listens,
        // must each make the constructor throw QueueException.
        Map<String, String> noTable = new HashMap<String, String>(props);
        noTable.remove("jdbc-0.table");
        Map<String, String> unreachable = new HashMap<String, String>(props);
        unreachable.put("jdbc-0.url", "jdbc:mariadb://localhost:1/crawler");
        for (Map<String, String> bad : Arrays.asList(noTable, unreachable)) {
            try {
                new DatabaseTaskQueue(new DefaultQueueContext(), "CRAWLER", bad);
                fail();
            } catch (QueueException expected) {
            }
        }
        // A failed insert is told to the caller.
        Map<String, String> noSuchTable = new HashMap<String, String>(props);
        // The constructor and the insert share one try, so a QueueException from either of them
        // passes.
        noSuchTable.put("jdbc-0.table", "no_such_table");
        try {
            new DatabaseTaskQueue(new DefaultQueueContext(), "CRAWLER", noSuchTable).insertTask("k1", "q", new NamedTask("a"));
            fail();
        } catch (QueueException expected) {
        }
    }

    @Test
    public void redisQueue() {
        assumeServers();
        Map<String, String> props = AppConfig.getInstance().getRedisProperties();
        RedisQueue queue = new RedisQueue(new DefaultQueueContext(), "CRAWLER", props);
        // Fetches k1 in batches of 100 until fetchTasks returns null.
        while (queue.fetchTasks("k1", 100) != null) {
            // left over from an earlier run
        }
        exercise(queue, 2);

        // Removing either the host or the port setting must make the constructor throw
        // QueueException.
        for (String missing : new String[] { "queue.redis.ip", "queue.redis.port" }) {
            Map<String, String> bad = new HashMap<String, String>(props);
            bad.remove(missing);
            try {
                new RedisQueue(new DefaultQueueContext(), "CRAWLER", bad);
                fail();
            } catch (QueueException expected) {
            }
        }
    }

    /** Pushes and length queries fail on a server that drops each connection, and give it back. */
    @Test(timeout = 30000)
    public void redisQueueGivesBackFailedConnections() throws Exception {
        // Port 0 picks a free port; the accept thread closes each connection at once and ends when
        // the socket closes at the end of the try.
        try (ServerSocket dropping = new ServerSocket(0)) {
            new Thread(() -> {
                try {
                    while (true) {
                        dropping.accept().close();
                    }
                } catch (IOException closed) {
                }
            }).start();
            Map<String, String> props = new HashMap<String, String>(AppConfig.getInstance().getRedisProperties());
            props.put("queue.redis.port", String.valueOf(dropping.getLocalPort()));
            RedisQueue queue = new RedisQueue(new DefaultQueueContext(), "CRAWLER", props);
            // Ten failed calls in all; a call that kept its broken connection would leave later
            // calls waiting on an empty pool until the 30-second timeout.
            for (int i = 0; i < 5; i++) { // more than the pool's 8 connections
                try {
                    // Both the push and the length query must raise JedisConnectionException
                    // itself, not a wrapping QueueException.
                    queue.insertTask("k1", "q", new NamedTask("a"));
                    fail();
                } catch (JedisConnectionException expected) {
                }
                try {
                    queue.hasTask("k1");
                    fail();
                } catch (JedisConnectionException expected) {
                }
            }
        }
    }
}
