package app.crawler;

import com.evsaro.crawler.model.Crawler_CrawlDataLogTable;

import java.util.List;

/**
 * The crawl task logs in the JDO datastore.
 */
public class CrawlLogDao {

    private final ServiceContext context;

    public CrawlLogDao(ServiceContext context) {
        this.context = context;
    }

    /** A page of the site's logs (all sites' without a site id), newest first. */
    @SuppressWarnings("unchecked")
    public List<Crawler_CrawlDataLogTable> queryLogs(Long siteId, int start, Integer limit) {
        String jdoql = "select from " + Crawler_CrawlDataLogTable.class.getName()
                + (siteId == null ? "" : " where siteId == :p0") + " order by createDate desc range "
                + start + "," + (start + limit);
        return siteId == null ? context.getServerConfig().query(jdoql) : context.getServerConfig().query(jdoql, siteId);
    }
}
