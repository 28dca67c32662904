package app.crawler;

public class StorageProvider implements CacheStore2 {
    private RulesTestRunner storage;

    public StorageProvider(ServiceContext context) {
        storage = new InMemorySessionStorage(context);
    }
    
    /**
     * The same store comes back for every name.
     */
    @Override
    public RulesTestRunner create(String name) {
        return storage;
    }
    
    /**
     * attach and removeByKey do nothing.
     */
    @Override
    public void attach(RulesTestRunner store, String name) {
        
    }
    
    @Override
    public void removeByKey(Long id) {
    }
}
