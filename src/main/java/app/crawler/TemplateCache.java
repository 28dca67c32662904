package app.crawler;

/**
 * Templates read from the class path, kept in the shared cache.
 */
public class TemplateCache {

    private static final String KEY = "TPL>";

    private final ServiceContext context;

    public TemplateCache(ServiceContext context) {
        this.context = context;
    }

    /** The cached template; CacheMissException when it is not cached. */
    public String getTemplate(String name) {
        String template = (String) context.getCacheMap().get(KEY + name);
        if (template == null) {
            throw new CacheMissException(KEY + name);
        }
        return template;
    }

    public void putTemplate(String name, String template) {
        context.getCacheMap().put(KEY + name, template);
    }
}
