package app.crawler;

public class StorageProvider implements CacheStore2 {
    private final ServiceContext context;

    public StorageProvider(ServiceContext context) {
        this.context = context;
    }
    
    /**
     * A store of its own for every call, so each run's output is its own.
     */
    @Override
    public RulesTestRunner create(String project) {
        return new InMemorySessionStorage(context);
    }
    
    /**
     * reportFailure and removeByKey do nothing.
     */
    @Override
    public void reportFailure(RulesTestRunner runner, String message) {
        
    }
    
    @Override
    public void removeByKey(Long id) {
    }
}
