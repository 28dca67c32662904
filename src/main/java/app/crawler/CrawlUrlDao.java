package app.crawler;

import com.evsaro.crawler.model.Crawler_CrawlUrlTable;

import java.util.Date;
import java.util.List;

/**
 * The URLs of the sites in the JDO datastore.
 */
public class CrawlUrlDao {

    private final ServiceContext context;

    public CrawlUrlDao(ServiceContext context) {
        this.context = context;
    }

    /** Whether the site has any. */
    public boolean hasUrls(Long siteId) {
        return context.getServerConfig().count(Crawler_CrawlUrlTable.class, "siteId == :p0", siteId) > 0;
    }

    /**
     * Keeps the crawled url of the site with the status, dated now, and returns its row's id. The
     * site's Bloom filter (file key: the folder "bloomfilter.dir" and the site id) tells whether
     * the URL may be kept already: only then is its row looked up and updated, else a new row is
     * stored and the filter takes the URL.
     */
    public synchronized Long keep(Long siteId, String url, int status) {
        String dir = AppConfig.getInstance().getString("bloomfilter.dir");
        String key = (dir == null ? "data/bloomfilter" : dir) + "/" + siteId;
        BloomFilterApi filter = context.getBloomFilter();
        List<Crawler_CrawlUrlTable> kept = filter.contains(key, url) ? context.getServerConfig().query(
                Crawler_CrawlUrlTable.class, "siteId == :p0 && url == :p1", siteId, url) : null;
        Crawler_CrawlUrlTable row = kept == null || kept.isEmpty() ? new Crawler_CrawlUrlTable() : kept.get(0);
        Date now = new Date();
        row.setStatus(status);
        row.setIsInvalid(false);
        row.setUpdateDate(now);
        if (row.getId() != null) {
            return context.getServerConfig().update(row).getId();
        }
        row.setSiteId(siteId);
        row.setUrl(url);
        row.setCreateDate(now);
        filter.add(key, url);
        return context.getServerConfig().save(row).getId();
    }
}
