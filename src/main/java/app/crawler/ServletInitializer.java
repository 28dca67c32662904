package app.crawler;

import javax.servlet.ServletContext;

import org.jabsorb.JSONRPCBridge;

/**
 * Registers the JSON-RPC services on jabsorb's global bridge, which the JSON-RPC servlet serves.
 */
public class ServletInitializer {

    private final ServiceContext context;

    public ServletInitializer(ServiceContext context) {
        this.context = context;
    }

    public void initServlets(ServletContext servletContext) {
        JSONRPCBridge.getGlobalBridge().registerObject("configService", new ConfigInfoService(context));
        Log2.info("JSON-RPC services registered on " + servletContext.getContextPath() + "/JSON-RPC.");
    }
}
