package app.crawler;

import com.evsaro.crawler.model.Crawler_DataRulesVerTable;

import java.util.List;

/**
 * The versions of the sites' data rules in the JDO datastore.
 */
public class RulesVersionDao {

    private final ServiceContext context;

    public RulesVersionDao(ServiceContext context) {
        this.context = context;
    }

    /** The site's versions, the latest first. */
    public List<Crawler_DataRulesVerTable> findLatestVersion(Long siteId) {
        List<Crawler_DataRulesVerTable> versions =
                context.getServerConfig().query(Crawler_DataRulesVerTable.class, "siteId == :p0", siteId);
        versions.sort((a, b) -> b.getId().compareTo(a.getId()));
        return versions;
    }

    /** The site's current (latest) version; null when it has none. */
    public Crawler_DataRulesVerTable findBySiteId(Long siteId) {
        List<Crawler_DataRulesVerTable> versions = findLatestVersion(siteId);
        return versions.isEmpty() ? null : versions.get(0);
    }
}
