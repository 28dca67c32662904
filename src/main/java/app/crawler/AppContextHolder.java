package app.crawler;

/**
 * Gives code that is not handed the context (servlets, queued tasks) the one the start registered.
 */
public final class AppContextHolder {

    private static final AppContextHolder INSTANCE = new AppContextHolder();

    private AppContextHolder() {
    }

    public static AppContextHolder getInstance() {
        return INSTANCE;
    }

    public ServiceContext getServiceContext() {
        return ServiceRegistry.getInstance().getServiceContext();
    }
}
