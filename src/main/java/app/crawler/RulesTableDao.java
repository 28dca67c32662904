package app.crawler;

import com.evsaro.crawler.model.Crawler_DataRulesTable;

import java.util.List;

/**
 * The extraction rules of the sites in the JDO datastore.
 */
public class RulesTableDao {

    private final ServiceContext context;

    public RulesTableDao(ServiceContext context) {
        this.context = context;
    }

    /** Whether the site has any. */
    public boolean hasRules(Long siteId) {
        return context.getServerConfig().count(Crawler_DataRulesTable.class, "siteId == :p0", siteId) > 0;
    }

    public List<Crawler_DataRulesTable> findBySiteId(Long siteId) {
        return context.getServerConfig().query(Crawler_DataRulesTable.class, "siteId == :p0", siteId);
    }

    public boolean update(Crawler_DataRulesTable rule) {
        return context.getServerConfig().update(rule) != null;
    }
}
