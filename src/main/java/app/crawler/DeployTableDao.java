package app.crawler;

import com.evsaro.crawler.model.Crawler_DeployTable;

/**
 * The deploy rules of the sites in the JDO datastore.
 */
public class DeployTableDao {

    private final ServiceContext context;

    public DeployTableDao(ServiceContext context) {
        this.context = context;
    }

    /** Whether the site has any. */
    public boolean hasDeployments(Long siteId) {
        return context.getServerConfig().count(Crawler_DeployTable.class, "siteId == :p0", siteId) > 0;
    }
}
