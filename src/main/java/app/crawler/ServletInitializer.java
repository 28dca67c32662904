package app.crawler;

import javax.servlet.ServletContext;

import org.jabsorb.JSONRPCBridge;

/**
 * Registers the JSON-RPC services (ServiceRegistrar2's names, and the others beside them) on
 * jabsorb's global bridge, which the JSON-RPC servlet serves.
 */
public class ServletInitializer {

    private final ServiceContext context;

    public ServletInitializer(ServiceContext context) {
        this.context = context;
    }

    public void initServlets(ServletContext servletContext) {
        JSONRPCBridge bridge = JSONRPCBridge.getGlobalBridge();
        new ServiceRegistrar2().register(bridge);
        // Beside the names of ServiceRegistrar2, under their own names:
        bridge.registerObject("categoryService", ServiceRegistry.getInstance().getCategoryService());
        bridge.registerObject("fileDownloadService", ServiceRegistry.getInstance().getFileDownloadService());
        bridge.registerObject("cacheApi", context.getCacheApi());
        Log2.info("JSON-RPC services registered on " + servletContext.getContextPath() + "/JSON-RPC.");
    }
}
