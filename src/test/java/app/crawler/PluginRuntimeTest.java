/*
 * Runs the crawler's plugin support end to end against plugins compiled at test time. start brings
 * the program up, points RuleCrawler's static services at this run's context, and empties the
 * plugin, plugin config, plugin cache and download status tables. It then sets plugin.dir to a
 * fresh installed folder and builds a jar holding t.Fetch and t.Save from the two source strings.
 * Each test installs or copies that jar and drives a page fetch, the file-save dispatcher and its
 * retry task, or the plugin manager. stop clears both plugin id settings and plugin.dir and shuts
 * the program down, so one test's settings do not reach the next.
 */
package app.crawler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evsaro.crawler.model.Crawler_CrawlDataTable;
import com.evsaro.crawler.model.Crawler_FileDownloadStatusTable;
import com.evsaro.crawler.model.Crawler_PluginCacheTable;
import com.evsaro.crawler.model.Crawler_PluginConfigTable;
import com.evsaro.crawler.model.Crawler_PluginTable;
import com.evsaro.plugin.UrlFetchPlugin;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Part G: URL-fetch plugins (pooled, from their jar) under a page fetch, and file-save plugins
 * (shared loader, worker pools, download status, retries). The plugins are built here into a jar.
 */
public class PluginRuntimeTest {

    /**
     * The fetch plugin keeps a per-instance run counter and puts the k parameter plus that count
     * in content, so "v1" means a fresh instance and "v2" means the same one used again. It also
     * returns a real URL, the GBK encoding, one exception URL and a Set-Cookie header for the
     * page. Its destory method adds one to the t.gone system property, which counts destroyed
     * instances.
     */
    static final String FETCH = "package t; import java.util.*; public class Fetch implements com.evsaro.plugin.UrlFetchPlugin {"
            + " int runs; public Map<String,Object> execute(com.evsaro.plugin.bo.UrlFetchPluginBo bo) {"
            + " Map<String,Object> m = new HashMap<>(); String u = bo.getUrl();"
            + " m.put(\"content\", bo.getCrawlerParams().get(\"k\") + (++runs)); m.put(\"realURL\", u + \"?real\");"
            + " m.put(\"encoding\", \"GBK\"); m.put(\"exceptionURL\", List.of(u + \"x\"));"
            + " m.put(\"headers\", Map.of(u, Map.of(\"Set-Cookie\", List.of(\"pc=1; Path=/\")))); return m; }"
            + " public void destory() { System.setProperty(\"t.gone\", \"\" + (Integer.getInteger(\"t.gone\", 0) + 1)); } }";
    /**
     * The save plugin records a failed status carrying an IOException for any URL containing "bad"
     * unless its params hold "fix"; otherwise it records 100 percent with the message "done". It
     * returns "saved/" plus the file.save.sub.dir param and its run count, so a second call on one
     * instance with sub dir "s" gives "saved/s/2".
     */
    static final String SAVE = "package t; import com.evsaro.plugin.FileSavePlugin; public class Save implements FileSavePlugin {"
            + " int runs; public String execute(com.evsaro.plugin.bo.FileSavePluginBo bo) {"
            + " FileDownloadStatusBo s = new FileDownloadStatusBo();"
            + " if (bo.getFileUrl().contains(\"bad\") && !bo.getParams().containsKey(\"fix\")) s.setE(new java.io.IOException(\"boom\"));"
            + " else { s.setPercentage(100); s.setMessage(\"done\"); } bo.getStatusService().save(s);"
            + " return \"saved/\" + bo.getParams().get(\"file.save.sub.dir\") + \"/\" + (++runs); } }";

    private final AppStartupListener listener = new AppStartupListener();
    private ServiceContext context;
    private Path dir;
    private File jar;

    @Before
    public void start() throws Exception {
        listener.contextInitialized(TestServletContext.event());
        context = ServiceRegistry.getInstance().getServiceContext();
        // RuleCrawler keeps the context of the JVM's first start; this test's is the one to use.
        java.lang.reflect.Field services = RuleCrawler.class.getDeclaredField("services");
        services.setAccessible(true);
        services.set(null, context);
        // Emptying the plugin table lets installConfig take the first listed plugin as the one it
        // just saved.
        for (Class<?> table : new Class<?>[] { Crawler_PluginTable.class, Crawler_PluginConfigTable.class,
                Crawler_PluginCacheTable.class, Crawler_FileDownloadStatusTable.class }) {
            context.getServerConfig().deleteAll(table, null);
        }
        dir = Files.createTempDirectory("plugins");
        // The tests copy the built jar into this folder when the manager scan or the save
        // dispatcher is to find it there.
        System.setProperty("plugin.dir", dir.resolve("installed").toString());
        Files.createDirectories(dir.resolve("installed"));
        jar = buildJar(dir, FETCH, SAVE);
    }

    /** Compiles the sources (package t) against the program's classes and jars them. */
    static File buildJar(Path dir, String... sources) throws Exception {
        Path src = Files.createDirectories(dir.resolve("src/t"));
        String[] args = new String[sources.length + 4];
        args[0] = "-cp";
        // The compile classpath is wherever UrlFetchPlugin was loaded from, so the sources see the
        // plugin interfaces and their bo types.
        args[1] = new File(UrlFetchPlugin.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        args[2] = "-d";
        args[3] = dir.resolve("classes").toString();
        for (int i = 0; i < sources.length; i++) {
            // javac needs a public class in a file of its own name; the regex keeps only the name
            // after "public class", e.g. "Fetch" for FETCH.
            String name = sources[i].replaceAll("(?s).*public class (\\w+).*", "$1");
            args[i + 4] = Files.writeString(src.resolve(name + ".java"), sources[i]).toString();
        }
        // A non-zero result means compile errors, which javac prints to standard error because all
        // three streams are null.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args));
        File jar = dir.resolve("plugin.jar").toFile();
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            // Only the flat t folder is listed, so every compiled class becomes an entry under t/.
            for (File file : dir.resolve("classes/t").toFile().listFiles()) {
                out.putNextEntry(new ZipEntry("t/" + file.getName()));
                out.write(Files.readAllBytes(file.toPath()));
            }
        }
        return jar;
    }

    @After
    public void stop() {
        // Setting both ids to null keeps the fetches and the every-minute retry of later tests
        // from using this test's configs.
        context.getSettingsStore().put("system.property.urlfetchPluginId", null);
        context.getSettingsStore().put("system.property.fileSavePluginId", null);
        System.clearProperty("plugin.dir");
        listener.contextDestroyed(TestServletContext.event());
    }

    /**
     * Saves a plugin row whose path is the jar's URI, then installs a config of the given main
     * class with params such as "k=v". It returns the config id, which is the value the plugin id
     * settings hold.
     */
    private Long installConfig(String mainClass, String params) {
        context.getPluginDao().savePlugin("P", jar.toURI().toString(), mainClass, mainClass, "t", "", null);
        Long pluginId = context.getPluginDao().listPlugins().get(0).getId();
        return new ItemService(context).install(1L, pluginId, mainClass, "d", params, 1L);
    }

    /**
     * The fetched page's content comes back in the TaskConfig's name.
     */
    private String fetch(String url) throws Exception {
        return RuleCrawler.fetchPage(new CrawlResult(), url, false, null, null).getName();
    }

    @Test
    public void urlFetchPluginUnderAPageFetch() throws Exception {
        Long config = installConfig("t.Fetch", "k=v");
        // With this setting the page fetch goes through the plugin, so the results below come from
        // the plugin and not from the address.
        context.getSettingsStore().put("system.property.urlfetchPluginId", config.toString());
        CookieJar cookies = new CookieJar();
        ProcessorRegistry.getInstance().register(cookies);
        String url = "http://127.0.0.1:9/page";
        // The plugin's map arrives spread over the TaskConfig: content in name, real URL in type,
        // encoding in source, and exception URLs in the description, each on its own
        // CRLF-separated line.
        TaskConfig page = RuleCrawler.fetchPage(new CrawlResult(), url, false, null, null);
        assertEquals("v1", page.getName());
        assertEquals(url + "?real", page.getType());
        assertEquals("GBK", page.getSource());
        assertTrue(page.getDescription().contains("\r\n" + url + "x\r\n"));
        // The Set-Cookie header from the plugin's headers map lands in the registered cookie jar
        // under the page's URL.
        assertEquals("1", UrlRules.findValueMap(cookies, new URL(url)).get("pc"));
        // The plugin came from its jar (kept in the resource store); the pool lends the same one.
        String jarPath = new PluginConfigLoader() {}.getPluginConfig(config).getPluginPath();
        assertTrue(context.getResourceStore().loadResources(jarPath).containsKey("t.Fetch"));
        // "v2" shows that the pool lent the instance that had already run once.
        assertEquals("v2", fetch(url));
        // Clearing t.gone makes the destroy counts below start from zero.
        System.clearProperty("t.gone");
        // Closing this config's holder destroys its instance (t.gone 1), so the next fetch builds
        // a new one and its counter restarts at "v1".
        context.getPluginFetcher().closeHolder(config);
        assertEquals("1", System.getProperty("t.gone"));
        assertEquals("v1", fetch(url));
        // closeAll destroys that second instance too (t.gone 2), and the fetch after it again gets
        // a fresh one.
        context.getPluginFetcher().closeAll();
        assertEquals("2", System.getProperty("t.gone"));
        assertEquals("v1", fetch(url));
    }

    /**
     * Finds the status row by the file's absolute URL; get(0) fails if no row was saved.
     */
    private Crawler_FileDownloadStatusTable status(String file) {
        return context.getServerConfig().query(Crawler_FileDownloadStatusTable.class, "originalFile == :p0", file).get(0);
    }

    @Test
    public void fileSavePluginsWithStatusAndRetries() throws Exception {
        // The request's URL names no real jar; the test expects t.Save to be found through the
        // copy placed in the installed folder.
        Files.copy(jar.toPath(), dir.resolve("installed/save.jar"));
        FileSaveDispatcher saver = context.getFileSaveDispatcher();
        FetchRequest request = new FetchRequest();
        request.setMainclass("t.Save");
        request.setUrl("nowhere.jar");
        Map<String, String> params = new HashMap<String, String>();
        // The params map stays shared with the request, so the later puts of plugin.is.threadsafe
        // and fix change what the dispatcher sees without setting the map again.
        params.put("plugin.is.threadsafe", "true");
        request.setParams(params);
        String html = "<img src=\"a.png\"><img src=\"bad.png\">";
        String regex = "src=\"([^\"]+)\"";
        // Each src match is replaced by the plugin's result. When the plugin is thread-safe, both
        // images use one instance, which gives runs 1 and 2. bad.png still gets a replacement even
        // though its status records an error.
        assertEquals("<img src=\"saved/s/1\"><img src=\"saved/s/2\">", saver.runSavePlugin(request, html, regex, "http://h/p/", "s", null, null));
        params.put("plugin.is.threadsafe", "false");
        // When the plugin is not thread-safe, a new instance serves this call, so its count starts
        // again at 1.
        assertEquals("<i src=\"saved/s/1\">", saver.runSavePlugin(request, "<i src=\"c.png\">", regex, "http://h/p/", "s", null, null));

        Crawler_FileDownloadStatusTable done = status("http://h/p/a.png");
        assertEquals(Integer.valueOf(1), done.getStatus());
        assertEquals(100D, done.getPercentage(), 0);
        assertEquals("File save retries: 0, done", done.getMessage());
        Crawler_FileDownloadStatusTable bad = status("http://h/p/bad.png");
        // The failed save is stored as status 0 with one attempt counted.
        assertEquals(Integer.valueOf(0), bad.getStatus());
        assertEquals(Integer.valueOf(1), bad.getRetryCount());
        // The every-minute task downloads it again with the configured plugin, up to the retry count (3).
        context.getSettingsStore().put("system.property.fileSavePluginId", installConfig("t.Save", "").toString());
        RetryListener everyMinute = context.getConfigBundle().getEveryMinsHandler();
        everyMinute.handle(new Event());
        assertEquals(Integer.valueOf(2), status("http://h/p/bad.png").getRetryCount());
        // The second run brings the count to 3 and the third leaves it there.
        everyMinute.handle(new Event());
        everyMinute.handle(new Event());
        assertEquals(Integer.valueOf(3), status("http://h/p/bad.png").getRetryCount());
        params.put("fix", "1");
        // With fix now among the request's params the plugin succeeds, and the row turns to status
        // 1.
        saver.retryDownload(request, bad, 3);
        assertEquals(Integer.valueOf(1), status("http://h/p/bad.png").getStatus());

        request.setMainclass("no.Such");
        // An unknown main class makes runSavePlugin return the resolved error message instead of
        // the HTML, while retryDownload throws.
        assertEquals(MessageResolver.getMessage("plugin.file.save.errors"), saver.runSavePlugin(request, html, regex, "{0}", "s", null, null));
        try {
            saver.retryDownload(request, bad, 0);
            fail();
        } catch (CrawlerException expected) {
        }

        // A crawled file record goes through the configured plugin (found in its jar); its download is the site's.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> HttpFetchTest.answer(exchange, 200, "text/html", "<h1>see http://h/f.png</h1>".getBytes()));
        server.start();
        Long siteId = RulesServiceTest.site(context, "f");
        RulesTableParams file = RuleTestOnHtmlTest.rule(siteId, "file", "xpath", "//h1", null);
        file.setField40("true");
        new RulesServiceImpl(context).addRulesTable(file);
        // The crawl starts at the local server's root.
        context.getCrawlService().crawl(new CrawlRequest(siteId, null, null, null, "http://127.0.0.1:" + server.getAddress().getPort()
                + "/", "seq", 1, false, null, 0, 0, 0, null, null, false, null, 0, false), siteId, null);
        server.stop(0);
        // The URL in the text became "saved/null/1": this path passes no sub dir param, and run 1
        // shows a new instance of the configured plugin.
        assertTrue(context.getServerConfig().query(Crawler_CrawlDataTable.class, null).get(0).getData().getValue().contains("see saved/null/1"));
        // The download status for the crawled file is listed under the site.
        assertTrue(ServiceRegistry.getInstance().getFileDownloadService().listDownloadStatusesAsJson(siteId, 0, 10).contains("http://h/f.png"));
    }

    /** Part E, job 5: the plugin manager over the plugin folder's jars. */
    @Test
    public void pluginManagerListsRemovesInstallsAndScans() throws Exception {
        // Scanning the installed folder reports each plugin class in p.jar with its type.
        Files.copy(jar.toPath(), dir.resolve("installed/p.jar"));
        PluginService plugins = new PluginService(context);
        String scanned = plugins.scanLocalPlugin(1L);
        assertTrue(scanned, scanned.contains("\"className\":\"t.Fetch\",\"type\":\"urlfetch\"")
                && scanned.contains("\"className\":\"t.Save\",\"type\":\"filesave\""));
        // Installing the same class twice succeeds both times yet leaves a single plugin row; a
        // class that is not in the jar gives FALSE.
        assertTrue(plugins.installLocalPlugin(1L, new String[] { "t.Save" }));
        assertTrue(plugins.installLocalPlugin(1L, new String[] { "t.Save" }));
        assertEquals(Boolean.FALSE, plugins.installLocalPlugin(1L, new String[] { "t.Other" }));
        assertEquals(1, context.getPluginDao().listPlugins().size());
        assertTrue(plugins.query(1L).contains("\"mainclass\":\"t.Save\""));
        // Removing the plugin empties the query result but keeps the jar file in the folder.
        assertTrue(plugins.remove(1L, context.getPluginDao().listPlugins().get(0).getId()));
        assertEquals("[]", plugins.query(1L));
        assertTrue(dir.resolve("installed/p.jar").toFile().exists());
    }
}
