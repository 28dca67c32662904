package app.crawler;

import java.io.Serializable;

/**
 * A request to crawl one URL with its site's rules, as the crawl queue carries it (see
 * CrawlService). Without a callback the records found are stored and deployed; with one they are
 * posted back to its URL page by page, with the state of the crawl (pages read, failures, calls
 * made) that the callback's next request sends back.
 */
public class CrawlRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long siteId;
    private final CallbackRequest callback;
    private final Long originalUrlId;
    private final String originalUrl;
    private final String crawlUrl;
    private final String logSeq;
    private final int pageTimes;
    private final boolean cached;
    private final String cacheKey;
    private final int pageCount;
    private final int exceptionTimes;
    private final int operationTimes;
    private final String referer;
    private final String status;
    private final boolean returnAll;
    private final Long crawlDataLogId;
    private final int limit;
    private final boolean firstReturn;

    /**
     * @param siteId the site whose rules crawl the URL (null: the site given on submission)
     * @param callback where the records are posted (null: they are stored and deployed)
     * @param originalUrlId the id of the URL the crawl came from, kept with the records
     * @param originalUrl that URL
     * @param crawlUrl the URL crawled
     * @param logSeq the crawl log sequence the crawl writes to
     * @param pageTimes 1: the URL's page alone; otherwise next pages are followed as the rules say
     * @param cached whether a page kept under cacheKey is taken instead of fetching
     * @param cacheKey where the fetched page is kept (null: not kept)
     * @param pageCount pages read before this one (for the next page number)
     * @param exceptionTimes failures so far, posted with the callback
     * @param operationTimes callbacks made so far (0: the first goes out as a plain form post)
     * @param referer the page the URL was found on
     * @param status the status posted with the callback
     * @param returnAll whether the callback gets every record group or the first
     * @param crawlDataLogId the crawl log row posted with the callback
     * @param limit the most records kept (0: as the rules say)
     * @param firstReturn whether this is the callback's first answer
     */
    public CrawlRequest(Long siteId, CallbackRequest callback, Long originalUrlId, String originalUrl, String crawlUrl,
            String logSeq, int pageTimes, boolean cached, String cacheKey, int pageCount, int exceptionTimes,
            int operationTimes, String referer, String status, boolean returnAll, Long crawlDataLogId, int limit,
            boolean firstReturn) {
        this.siteId = siteId;
        this.callback = callback;
        this.originalUrlId = originalUrlId;
        this.originalUrl = originalUrl;
        this.crawlUrl = crawlUrl;
        this.logSeq = logSeq;
        this.pageTimes = pageTimes;
        this.cached = cached;
        this.cacheKey = cacheKey;
        this.pageCount = pageCount;
        this.exceptionTimes = exceptionTimes;
        this.operationTimes = operationTimes;
        this.referer = referer;
        this.status = status;
        this.returnAll = returnAll;
        this.crawlDataLogId = crawlDataLogId;
        this.limit = limit;
        this.firstReturn = firstReturn;
    }

    public Long getSiteId() {
        return siteId;
    }

    public CallbackRequest getCallback() {
        return callback;
    }

    public Long getOriginalUrlId() {
        return originalUrlId;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public String getCrawlUrl() {
        return crawlUrl;
    }

    public String getLogSeq() {
        return logSeq;
    }

    public int getPageTimes() {
        return pageTimes;
    }

    public boolean isCached() {
        return cached;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getExceptionTimes() {
        return exceptionTimes;
    }

    public int getOperationTimes() {
        return operationTimes;
    }

    public String getReferer() {
        return referer;
    }

    public String getStatus() {
        return status;
    }

    public boolean isReturnAll() {
        return returnAll;
    }

    public Long getCrawlDataLogId() {
        return crawlDataLogId;
    }

    public int getLimit() {
        return limit;
    }

    public boolean isFirstReturn() {
        return firstReturn;
    }
}
