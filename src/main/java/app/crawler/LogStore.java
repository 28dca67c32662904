package app.crawler;

/**
 * Clears stored logs together with the counter that counts them.
 */
public class LogStore {

    private final ServiceContext context;

    public LogStore(ServiceContext context) {
        this.context = context;
    }

    /**
     * Deletes the site's rows of the log table (all rows without a site) and sets the counter of
     * the kind and instance to value.
     */
    public void deleteLogs(Long siteId, String tableClassName, String counterKind, String instance, int value) {
        try {
            Class<?> table = Class.forName(tableClassName);
            if (siteId == null) {
                context.getServerConfig().deleteAll(table, null);
            } else {
                context.getServerConfig().deleteAll(table, "siteId == :p0", siteId);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(tableClassName, e);
        }
        context.getCounter().setCount(value, counterKind, instance);
    }
}
