package app.crawler;

import java.util.Map;

/**
 * A queued request that deletes the rows of one table that belong to the "siteId" parameter.
 */
public abstract class TableOperation implements TaskRequest.Callback {

    private static final long serialVersionUID = 1L;

    private final Class<?> table;

    protected TableOperation(Class<?> table) {
        this.table = table;
    }

    @Override
    public void run(ServiceContext context, Map<String, String> params) {
        context.getServerConfig().deleteAll(table, "siteId == :p0", Long.valueOf(params.get("siteId")));
    }
}
