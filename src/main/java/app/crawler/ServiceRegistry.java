package app.crawler;

/**
 * Holds the program's context and JDO helper factory once the start has built them.
 */
public final class ServiceRegistry {

    private static final ServiceRegistry INSTANCE = new ServiceRegistry();

    private volatile ServiceContext context;
    private volatile ServerFactory factory;

    private ServiceRegistry() {
    }

    public static ServiceRegistry getInstance() {
        return INSTANCE;
    }

    public void registerFactory(ServerFactory factory) {
        this.factory = factory;
    }

    public void registerContext(ServiceContext context) {
        this.context = context;
    }

    public ServiceContext getServiceContext() {
        return context;
    }
}
