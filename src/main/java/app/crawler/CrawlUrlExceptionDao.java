package app.crawler;

import com.evsaro.crawler.model.Crawler_CrawlUrlExceptionTable;

import java.util.Date;
import java.util.List;

/**
 * The URLs whose fetch failed (Crawler_CrawlUrlExceptionTable rows) in the JDO datastore.
 */
public class CrawlUrlExceptionDao {

    private final ServiceContext context;

    public CrawlUrlExceptionDao(ServiceContext context) {
        this.context = context;
    }

    /** Stores a failed fetch of crawlUrl (which came from the original URL id) with its message; returns its id. */
    public Long addException(Long siteId, Long originalUrlId, String crawlUrl, String message) {
        Crawler_CrawlUrlExceptionTable row = new Crawler_CrawlUrlExceptionTable();
        row.setSiteId(siteId);
        row.setOriginalUrlId(originalUrlId);
        row.setCrawlUrl(crawlUrl);
        row.setMessage(message);
        row.setCreateDate(new Date());
        return context.getServerConfig().save(row).getId();
    }

    public Crawler_CrawlUrlExceptionTable findById(Long id) {
        return context.getServerConfig().findById(Crawler_CrawlUrlExceptionTable.class, id);
    }

    /**
     * Rows start to start + size (null: 0 and 20), newest first, of the site (null: every site)
     * whose URL contains crawlUrl (blank: any).
     */
    @SuppressWarnings("unchecked")
    public List<Crawler_CrawlUrlExceptionTable> queryExceptions(Long siteId, String crawlUrl, Integer start, Integer size) {
        int from = start == null ? 0 : start;
        String url = crawlUrl == null || crawlUrl.trim().isEmpty() ? null : crawlUrl.trim();
        return context.getServerConfig().query("select from " + Crawler_CrawlUrlExceptionTable.class.getName()
                + " where (:p0 == null || siteId == :p0)" + (url == null ? "" : " && crawlUrl.indexOf(:p1) >= 0")
                        + " order by id descending range " + from + "," + (from + (size == null ? 20 : size)),
                url == null ? new Object[] { siteId } : new Object[] { siteId, url });
    }
}
