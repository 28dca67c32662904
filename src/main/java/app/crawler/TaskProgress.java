package app.crawler;

/**
 * Where a cancelled deploy run stopped, kept in the shared cache by task (or site).
 */
public class TaskProgress {

    private static final String KEY = "PROGRESS>";

    private final ServiceContext context;

    public TaskProgress(ServiceContext context) {
        this.context = context;
    }

    /** Records the offset the run reached; forSite keys it by task key and site. */
    public void updateProgress(int offset, Long siteId, String taskKey, boolean forSite) {
        context.getCacheMap().put(key(siteId, taskKey, forSite), offset);
    }

    private static String key(Long siteId, String taskKey, boolean forSite) {
        return forSite ? KEY + taskKey + ">" + siteId : KEY + "pending";
    }
}
