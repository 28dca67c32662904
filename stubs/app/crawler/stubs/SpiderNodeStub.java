/*
 * STAND-IN. This class stands in for a remote spider node, a separate program the crawler talks
 * to. It answers, over Hessian on HTTP, the cache API the crawler calls (RemoteCacheClient and
 * SpiderAppService, path "_ah/remote/API202"): status, version, reset, count and total, and the
 * values its apps keep (CacheApi through RemoteCache: save, find, all of an app); the version
 * information (SpiderAppService, "_ah/remote/API130": version and project); and, as plain HTTP,
 * the "works" page ("It works!") and the crawl client's fetch ("fetch?url=...": the node fetches
 * the page and answers it with its content type; each page fetched is one more cache entry; past
 * the quota a test sets, it answers 503 "Over Quota"). Each answers under any path ending in its
 * own (so one stand-in can play several nodes). It listens on 127.0.0.1. Start it with
 * {@code java -cp target/webapp/WEB-INF/classes:<hessian jar> app.crawler.stubs.SpiderNodeStub [port]}
 * (default port 8081).
 */
package app.crawler.stubs;

import app.crawler.RemoteCacheApi;
import app.crawler.VersionInfoApi;

import com.caucho.hessian.server.HessianSkeleton;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class SpiderNodeStub implements RemoteCacheApi, VersionInfoApi {

    public static final String CACHE_API_PATH = "/_ah/remote/API202";
    public static final String VERSION_API_PATH = "/_ah/remote/API130";
    public static final String WORKS_PATH = "/works";
    public static final String FETCH_PATH = "/fetch";
    public static final String VERSION = "1.0";
    public static final String PROJECT = "spider-node";

    private final AtomicInteger count = new AtomicInteger();
    private final AtomicInteger total = new AtomicInteger();
    /** The pages the node still fetches before it answers 503 "Over Quota". */
    private final AtomicInteger quota = new AtomicInteger(Integer.MAX_VALUE);
    /** The values of the apps: app id, key, name, value. */
    private final Map<Long, Map<String, Map<String, String>>> appValues = new ConcurrentHashMap<Long, Map<String, Map<String, String>>>();

    /** Starts listening on 127.0.0.1 (port 0: any free port); returns the port. */
    public synchronized int start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final HessianSkeleton skeleton = new HessianSkeleton(this, RemoteCacheApi.class);
        final HessianSkeleton versionSkeleton = new HessianSkeleton(this, VersionInfoApi.class);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith(CACHE_API_PATH)) {
                answer(exchange, skeleton);
            } else if (path.endsWith(VERSION_API_PATH)) {
                answer(exchange, versionSkeleton);
            } else if (path.endsWith(WORKS_PATH)) {
                send(exchange, 200, "text/html; charset=UTF-8", "<html><body><h1>It works!</h1></body></html>");
            } else if (path.endsWith(FETCH_PATH)) {
                fetch(exchange);
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server.getAddress().getPort();
    }

    private static void answer(HttpExchange exchange, HessianSkeleton skeleton) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            skeleton.invoke(exchange.getRequestBody(), body);
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "x-application/hessian");
        exchange.sendResponseHeaders(200, body.size());
        try (OutputStream out = exchange.getResponseBody()) {
            body.writeTo(out);
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        send(exchange, status, contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Fetches the page of the "url" parameter and answers it; 502 when it cannot be fetched. */
    private void fetch(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String target = null;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("url=")) {
                target = URLDecoder.decode(pair.substring(4), StandardCharsets.UTF_8.name());
            }
        }
        if (quota.getAndDecrement() <= 0) {
            send(exchange, 503, "text/plain", "Over Quota");
            return;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(40000);
            byte[] page;
            try (InputStream in = connection.getInputStream()) {
                page = in.readAllBytes();
            }
            String type = connection.getContentType();
            cacheEntry();
            send(exchange, 200, type == null ? "text/html" : type, page);
        } catch (IOException | RuntimeException e) {
            exchange.sendResponseHeaders(502, -1);
            exchange.close();
        }
    }

    /** Lets the node fetch this many more pages; after them it answers "Over Quota". */
    public void setQuota(int pages) {
        quota.set(pages);
    }

    /** Caches one entry (a fetched page). */
    private void cacheEntry() {
        count.incrementAndGet();
        total.incrementAndGet();
    }

    @Override
    public String getStatus() {
        return "OK";
    }

    @Override
    public String getVersion() {
        return VERSION;
    }

    @Override
    public void reset() {
        count.set(0);
        appValues.clear();
    }

    @Override
    public int getCount() {
        return count.get();
    }

    @Override
    public int getTotal() {
        return total.get();
    }

    /** Each save of values is one more cache entry. */
    @Override
    public synchronized Boolean saveCache(Long appId, Long id, String key, Map<String, String> caches) {
        appValues.computeIfAbsent(appId, app -> new TreeMap<String, Map<String, String>>())
                .computeIfAbsent(key, k -> new TreeMap<String, String>()).putAll(caches);
        cacheEntry();
        return true;
    }

    @Override
    public synchronized String findCache(Long appId, String key) {
        Map<String, String> values = appValues.getOrDefault(appId, new TreeMap<String, Map<String, String>>()).get(key);
        return values == null ? null : json(values);
    }

    @Override
    public synchronized String getCachedValue(Long appId) {
        return json(appValues.getOrDefault(appId, new TreeMap<String, Map<String, String>>()));
    }

    /** The map as a JSON object (its values: text, or maps of the same kind). */
    @SuppressWarnings("unchecked")
    private static String json(Map<String, ?> map) {
        StringBuilder out = new StringBuilder("{");
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            out.append(out.length() > 1 ? "," : "").append(quote(entry.getKey())).append(':');
            out.append(entry.getValue() instanceof Map ? json((Map<String, ?>) entry.getValue()) : quote(String.valueOf(entry.getValue())));
        }
        return out.append('}').toString();
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r") + '"';
    }

    @Override
    public Map<String, String> getVersionInfo() {
        Map<String, String> info = new HashMap<String, String>();
        info.put("version", VERSION);
        info.put("project", PROJECT);
        return info;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
        new SpiderNodeStub().start(port);
        System.out.println("Spider node stand-in on http://127.0.0.1:" + port + "/");
    }
}
