/*
 * Starts and stops the crawler's services as a servlet context listener. On startup,
 * contextInitialized sets up logging and stops early if the database config is missing. Otherwise
 * initServices sets the JVM-wide proxy settings, builds a ServiceContext, attaches a JDBC or Redis
 * task queue, registers the context and starts the services, the task pool and the processors. The
 * shared static initialized flag tells contextDestroyed whether there is anything to shut down;
 * shutdown stops processors and the task pool in the reverse of their start order.
 */
package app.crawler;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.xml.DOMConfigurator;

public class AppStartupListener implements ServletContextListener {

    /**
     * Starts true and is cleared only when the database config is missing; initServices sets it
     * back to true.
     */
    public static boolean initialized = true;

    @Override
    public void contextDestroyed(ServletContextEvent event) {
        Log2.info("Shutting down system.");

        // The shutdown message is logged even when startup was abandoned and nothing else runs.
        if (!initialized) {
            return;
        }
        ServiceContext context = ServiceRegistry.getInstance().getServiceContext();

        ProcessorRegistry processorRegistry = ProcessorRegistry.getInstance();
        processorRegistry.stop();

        TaskPoolManager.forQueue(context.getTaskQueue()).shutdown();

        Log2.info("Shutting down statistic.");
        context.getStatistics().getReporter().setListener(null);
        context.getServerConfig().close();
    }

    @Override
    public void contextInitialized(ServletContextEvent event) {
        configureLogging();
        
        if (DataNucleusConfig.getInstance() == null) {
            Log2.info("DB config file '/datanucleus.properties' not found.");
            initialized = false;
            return;
        }

        initServices(event.getServletContext());
    }

    public static void initServices(ServletContext servletContext) {
        String proxyIp = AppConfig.getInstance().getString("proxy.ip");
        Proxy proxy = Proxy.NO_PROXY;
        // A null, empty or all-whitespace proxy.ip leaves Proxy.NO_PROXY, so all proxy settings
        // below are skipped.
        if (proxyIp == null || "".equals(proxyIp.trim()) == true) {
            //do nothing
        } else {
            Log2.info("Init http proxy.");
            
            String proxyPort = AppConfig.getInstance().getString("proxy.port");
            String proxyExcludes = AppConfig.getInstance().getString("proxy.host.excludes");
            if (proxyPort == null || "".equals(proxyPort.trim()) == true) {
                // A blank port falls back to 80. A non-numeric port makes parseInt throw
                // NumberFormatException, which aborts the rest of initServices.
                proxyPort = "80";
            }
            
            String proxyType = AppConfig.getInstance().getString("proxy.type");
            
            Proxy.Type type = Proxy.Type.HTTP;
            
            // Only the exact value socks5 selects SOCKS; null or any other value keeps HTTP.
            if ("socks5".equals(proxyType)) {
            	type = Proxy.Type.SOCKS;
            }
            
            // 加代理
            proxy = new Proxy(type,
                    new InetSocketAddress
                    		(proxyIp, Integer.parseInt(proxyPort)));
            

            if (proxyExcludes != null 
            		&& "".equals(proxyExcludes.trim()) == false) {
                // This JVM-wide property is read by EncodingResolver.connect, which the program's
                // fetches open their connections through. Hosts are separated by '|'.
                System.setProperty("http.nonProxyHosts", proxyExcludes);
            }

            // 设置代理身份认证用户名和密码
            final String username = AppConfig.getInstance().getString("proxy.username");
            final String password = AppConfig.getInstance().getString("proxy.password");
            // Both values must be non-blank, otherwise no default Authenticator is installed. When
            // one is installed, it applies to the whole JVM.
            if (username != null && "".equals(username.trim()) == false
                    && password != null && "".equals(password.trim()) == false) {

                Authenticator.setDefault(new Authenticator() {
                    @Override
                    public PasswordAuthentication
                            getPasswordAuthentication() {
                        return (new PasswordAuthentication(username,
                                password.toCharArray()));
                    }
                });
            }

        }

        ServerFactory serverFactory = new DefaultServerFactory();
        ServerConfig config = serverFactory.createConfig(null, null);

        // This is set again because initServices is public static and can be called without going
        // through contextInitialized.
        AppStartupListener.initialized = true;

        ServiceContext context = new DefaultQueueContext();
        context.setProxy(proxy);

        // The service URL override applies only in the test environment.
        if ("test".equals(AppConfig.getInstance().getEnvironment())) {
            context.setServiceUrl(AppConfig.getInstance().getString("system.env.web.service.url"));
        }

        context.initialize(config, new CacheMap());

        String type = AppConfig.getInstance().getQueueType();
        // Any type other than jdbc or redis leaves whatever task queue initialize set up.
        if ("jdbc".equals(type)) {
            // 设置为用jdbc作为queue
            Map<String, String> map = AppConfig.getInstance().getJdbcProperties();

            context.setTaskQueue(new DatabaseTaskQueue(context, "CRAWLER", map));
        } else if ("redis".equals(type)) {
            Map<String, String> redisMap = AppConfig.getInstance().getRedisProperties();

            context.setTaskQueue(new RedisQueue(context, "CRAWLER", redisMap));
        }

        // The limit and batch size are applied after the queue is chosen, so they reach the queue
        // actually in use.
        context.getTaskQueue().setQueueLimit(
                AppConfig.getInstance().getQueueLimit());
        
        context.getTaskQueue().setBatchSize(
                AppConfig.getInstance().getBatchSize());

        // 初始化queue.xml内的内容
        InputStream queueStream = servletContext
                .getResourceAsStream("/WEB-INF/queue.xml");

        // ServletContext.getResourceAsStream returns null when /WEB-INF/queue.xml is absent, and
        // that null is handed to the loader.
        context.setQueueLoader(new QueueXmlLoader(context, queueStream));

        ServiceRegistry registry = ServiceRegistry.getInstance();
        registry.registerFactory(serverFactory);
        registry.registerContext(context);

        context.getScheduler().start();

        // 报表服务
        context.getReportService().init();

        // 监控服务
        context.getMonitor().init();

        // 初始化servlet
        try {
            // Throwable is caught so a servlet setup failure is logged and startup still
            // continues.
            context.getServletInitializer().initServlets(servletContext);
        } catch (Throwable e) {
            ErrorLogger.logError(e);
        }

        // 设置https协议
        try {
            // An SSL setup failure is logged, and the remaining services still start.
            SslSetup.install();
        } catch (KeyManagementException | NoSuchAlgorithmException e) {
            ErrorLogger.logError(e);
        }

        // 注册processor
        ProcessorRegistry processorRegistry = ProcessorRegistry.getInstance();
        processorRegistry.register(context);

        // The task pool starts before the processors that consume its tasks.
        TaskPoolManager.forQueue(context.getTaskQueue()).start();
        // 处理任务线程开始
        processorRegistry.start();
    }

    private static void configureLogging() {
        String logPath = null;
        URL url = AppStartupListener.class.getResource("/");
        // For example, /opt/my%20app/WEB-INF/classes/ decodes to /opt/my app/WEB-INF/classes/. If
        // decoding fails, the undecoded path is kept.
        logPath = url.getPath();
        try {
            logPath = URLDecoder.decode(logPath, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The parent of classes is WEB-INF, and its parent is the web application root, for
        // example /opt/my app.
        logPath = new File(logPath).getParentFile().getParent();
        // This property is set before DOMConfigurator runs, so the log4j XML can refer to
        // ${logs.home}.
        System.setProperty("logs.home", logPath + File.separator + "logs");

        String path = logPath + File.separator + "WEB-INF" + File.separator + "classes" + File.separator + "log4j-config.xml";
        DOMConfigurator.configure(path);

        Log2.info("Logs path:" + logPath);
    }
}
