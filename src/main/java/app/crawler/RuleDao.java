package app.crawler;

import com.evsaro.crawler.model.Crawler_DeployTable;

import java.util.ArrayList;
import java.util.List;

/**
 * The deploy rules of the sites in the JDO datastore.
 */
public class RuleDao {

    private final ServiceContext context;

    public RuleDao(ServiceContext context) {
        this.context = context;
    }

    public Crawler_DeployTable getDeployTable(Long id) {
        return context.getServerConfig().findById(Crawler_DeployTable.class, id);
    }

    /** The site's rules (all sites' without a site) with the status (any without one) and name. */
    public List<Crawler_DeployTable> listDeployTables(Long siteId, String status, String name) {
        return context.getServerConfig().query(Crawler_DeployTable.class,
                "(:p0 == null || siteId == :p0) && (:p1 == null || status == :p1) && (:p2 == null || name == :p2)",
                siteId, status, name);
    }

    /** The site's active rules (all sites' without a site) as the deployer takes them. */
    public List<SpiderInfo> listSpiders(Long siteId, String dataKey) {
        List<SpiderInfo> spiders = new ArrayList<SpiderInfo>();
        for (Crawler_DeployTable rule : listDeployTables(siteId, RecordStatus.ACTIVE.name(), null)) {
            spiders.add(toSpiderInfo(rule));
        }
        return spiders;
    }

    public SpiderInfo toSpiderInfo(Crawler_DeployTable rule) {
        SpiderInfo spider = new SpiderInfo();
        spider.setId(rule.getId());
        spider.setName(rule.getName());
        spider.setUrl(rule.getUrl());
        spider.setStatus(rule.getStatus());
        return spider;
    }
}
