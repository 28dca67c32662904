/*
 * A queued task callback that deletes one Crawler_SiteTable row by its id.
 */
package app.crawler;

import com.evsaro.crawler.model.Crawler_SiteTable;

import java.util.Map;

/**
 * Deletes the site named by the "siteId" parameter.
 */
public class DeleteCallback implements TaskRequest.Callback {

    private static final long serialVersionUID = 1L;

    @Override
    public void run(ServiceContext context, Map<String, String> params) {
        // A missing or non-numeric siteId makes Long.valueOf throw, so nothing is deleted.
        context.getServerConfig().deleteById(Crawler_SiteTable.class, Long.valueOf(params.get("siteId")));
    }
}
