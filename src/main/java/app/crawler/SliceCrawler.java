package app.crawler;

import com.evsaro.crawler.model.Crawler_CrawlInfoCacheTable;

/**
 * Gives the crawl results of slices: a slice is a stored crawl info row (Crawler_CrawlInfoCacheTable).
 */
public class SliceCrawler {

    private final ServiceContext context;

    public SliceCrawler(ServiceContext context) {
        this.context = context;
    }

    /** The slice's crawl result as JSON; null for an unknown slice or one without a result. */
    public String crawlSlice(Long sliceId) {
        Crawler_CrawlInfoCacheTable slice = context.getServerConfig().findById(Crawler_CrawlInfoCacheTable.class, sliceId);
        if (slice == null || slice.getCrawlDataForm() == null) {
            return null;
        }
        CrawlResult result = slice.getCrawlDataForm();
        return TypeToken.toJson(result);
    }
}
