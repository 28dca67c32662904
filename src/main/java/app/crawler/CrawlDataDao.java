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
}
