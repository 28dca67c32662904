package app.crawler;

import com.evsaro.crawler.model.Crawler_CrawlDataTable;

import java.util.List;

/**
 * The crawled records in the JDO datastore.
 */
public class CrawlDataDao {

    private final ServiceContext context;

    public CrawlDataDao(ServiceContext context) {
        this.context = context;
    }

    /**
     * Records start to start + size of the site, oldest first, optionally only those of a crawled
     * URL or with a digest.
     */
    @SuppressWarnings("unchecked")
    public List<Crawler_CrawlDataTable> findPage(Long siteId, int start, int size, Long crawlUrlId, String md5Digest) {
        return context.getServerConfig().query("select from " + Crawler_CrawlDataTable.class.getName()
                + " where siteId == :p0 && (:p1 == null || crawlUrlId == :p1) && (:p2 == null || md5Digest == :p2)"
                + " order by id ascending range " + start + "," + (start + size), siteId, crawlUrlId, md5Digest);
    }

    public Crawler_CrawlDataTable findCrawlData(Long id) {
        return context.getServerConfig().findById(Crawler_CrawlDataTable.class, id);
    }

    /** Those of rows start to end of the site's records not deployed yet that have data. */
    @SuppressWarnings("unchecked")
    public List<Crawler_CrawlDataTable> listCrawlData(Long siteId, int start, int end) {
        List<Crawler_CrawlDataTable> rows = context.getServerConfig().query("select from "
                + Crawler_CrawlDataTable.class.getName() + " where siteId == :p0 && (deployed == null || deployed == false)"
                + " order by id ascending range " + start + "," + end, siteId);
        rows.removeIf(row -> row.getData() == null);
        return rows;
    }

    /** Records the record's deploy status (1 or -1) for the rule, and marks it deployed. */
    public void updateDeployResult(Long crawlDataId, Long deployId, int status) {
        updateDeployResult(findCrawlData(crawlDataId), deployId, status);
    }

    public void updateDeployResult(Crawler_CrawlDataTable crawlData, Long deployId, int status) {
        java.util.HashMap<Long, Integer> results = crawlData.getDeployResults() == null
                ? new java.util.HashMap<Long, Integer>() : crawlData.getDeployResults();
        results.put(deployId, status);
        crawlData.setDeployResults(results);
        crawlData.setDeployed(true);
        context.getServerConfig().update(crawlData);
    }
}
