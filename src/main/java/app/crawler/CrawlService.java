package app.crawler;

import com.evsaro.common.datastore.Text;
import com.evsaro.crawler.bean.CrawlRecord;
import com.evsaro.crawler.bean.DataBean;
import com.evsaro.crawler.model.Crawler_CrawlDataTable;
import com.evsaro.crawler.model.Crawler_SiteTable;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The crawl pipeline (the CrawlerGateway of the program). A crawl request is queued on the task
 * queue; when a queue worker takes it, the URL is fetched and its site's rules extract the records.
 * Without a callback, each record group is stored as a Crawler_CrawlDataTable row (the JSON of its
 * DataBean list; a group already stored for the site is skipped), counted, and sent to the site's
 * active deploy rules. With a callback, the page's records go to the callback URL with the next
 * page link, and are stored as well. A failed fetch is stored as a URL exception, counted and
 * logged. The URL crawled (unless the request names its URL row) is kept as a row of the site's
 * URLs (CrawlUrlDao.keep), which the data and the exception name.
 * <p>
 * Counts (StatisticsCounter) by the log sequence: SCHEDULE_URL_QUEUE_IN when queued,
 * SCHEDULE_URL_QUEUE_OUT when taken, SCHEDULE_URL_QUEUE_RUNNING while crawled,
 * SCHEDULE_DATA_COUNT per stored record, SCHEDULE_URL_FETCH_EXCEPTION per failed fetch; CRAWL_DATA
 * per stored record by the site id, and in the counter store SCHEDULE_URL_FETCH_EXCEPTION per failed
 * fetch by the site id. A site's crawl run (crawlSite) is logged (CrawlLogDao) and its log id is the
 * log sequence of its requests; the log is finished when they are done, and the Bloom filters are
 * saved then.
 */
public class CrawlService implements CrawlerGateway {

    private final ServiceContext context;

    public CrawlService(ServiceContext context) {
        this.context = context;
    }

    /**
     * Sends the login request of the HTTP request settings (to the owner URL, with its user agent,
     * headers, method and body), with username and passwd as HTTP Basic authorization when a
     * username is given; returns the answer's headers, empty when the request failed.
     */
    @Override
    public Map<String, String> fetchHeaders(CopyableRecord record, String username, String passwd) {
        HttpRequestConfig config = context.getFetchConfig();
        config.setUrl(record.getOwner());
        config.setUserAgent(record.getUrl());
        Map<String, String> headers = new HashMap<String, String>();
        if (record.getPhoneBook() != null) {
            headers.putAll(record.getPhoneBook());
        }
        if (username != null && !username.isEmpty()) {
            String pair = username + ":" + (passwd == null ? "" : passwd);
            headers.put("Authorization", "Basic " + Base64.getEncoder().encodeToString(pair.getBytes(StandardCharsets.UTF_8)));
        }
        config.setFormParams(headers);
        config.setCookieStore(new CookieJar());
        boolean post = "POST".equalsIgnoreCase(record.getOwnerPlaceholder());
        try {
            if (post) {
                config.setBody(record.getAddress());
                return context.getPageLoader().load(config).getProperties();
            }
            return context.getPageLoader().fetch(config).getProperties();
        } catch (IOException e) {
            ErrorLogger.logError(e);
            return new HashMap<String, String>();
        }
    }

    /** Queues the request for the site it names. */
    @Override
    public void submitRequest(CrawlRequest request) {
        submitCrawl(request, request.getSiteId(), null);
    }

    /**
     * Queues the crawl of the task's URL (its type) and of each seed URL (the values of the seed
     * records that are http or https URLs) with the rules' site, under the task's name as log
     * sequence (a new one when blank). The other arguments are a remote browser's fetch settings;
     * this program's fetches take its own (http.retry.count, http.read.timeout).
     */
    @Override
    public void startTask(TaskConfig task, List<List<CrawlRecord>> seedsRecords, CrawlRules crawlRules, int maxRetry,
            String charset, String scheme, Long screenSize, String outputFormat, String parse_charset,
            String client_type, Integer connectTimeout, boolean followRedirects, Long maxTCP,
            boolean ignoreBodyEncodingErrors, int headMaxLength, int bodyMaxLength) {
        List<String> urls = new ArrayList<String>();
        if (task != null && task.getType() != null) {
            urls.add(task.getType());
        }
        if (seedsRecords != null) {
            for (List<CrawlRecord> seeds : seedsRecords) {
                for (CrawlRecord seed : seeds) {
                    if (seed.getValue() != null && seed.getValue().trim().matches("(?i)https?://\\S+")) {
                        urls.add(seed.getValue().trim());
                    }
                }
            }
        }
        String logSeq = task == null || task.getName() == null || task.getName().trim().isEmpty()
                ? UUID.randomUUID().toString() : task.getName();
        for (String url : urls) {
            submitCrawl(newRequest(crawlRules.getSiteId(), url, logSeq, null), crawlRules.getSiteId(), null);
        }
    }

    /**
     * Queues the crawl of the request's URL with the site's rules; deploy messages go to dataKey
     * (null: none). Returns "" when queued, else why not (unknown site, no URL).
     */
    public String submitCrawl(CrawlRequest request, Long siteId, String dataKey) {
        if (siteId == null || context.getSiteDao().findById(siteId) == null) {
            return MessageResolver.getMessage("site.not.found.id", siteId);
        }
        if (request.getCrawlUrl() == null || request.getCrawlUrl().trim().isEmpty()) {
            return MessageResolver.getMessage("common.param.error2");
        }
        context.getCounter().increment(1, CounterKind.SCHEDULE_URL_QUEUE_IN.name(), request.getLogSeq());
        queue(request, siteId, dataKey);
        return "";
    }

    private void queue(CrawlRequest request, Long siteId, String dataKey) {
        TaskRequest task = new TaskRequest();
        task.setCallback(new Run(request, siteId, dataKey));
        context.getTaskQueue().submit(task);
    }

    /**
     * Queues the crawl of each start URL of the site (the lines of its start page, else its URL)
     * as one new logged run; an unknown site is logged.
     */
    public void crawlSite(Long siteId) {
        Crawler_SiteTable site = siteId == null ? null : context.getSiteDao().findById(siteId);
        if (site == null) {
            Log2.error(MessageResolver.getMessage("site.not.found.id", siteId));
            return;
        }
        Log2.info(MessageResolver.getMessage("cron.crawl.site", siteId));
        String starts = site.getStartPage() == null || site.getStartPage().trim().isEmpty() ? site.getUrl()
                : site.getStartPage();
        Long logId = context.getCrawlLogDao().addLog(siteId, ScheduledTaskType.CRAWL.name());
        String[] urls = starts.trim().split("\\s+");
        // All are counted before any is queued, so the run is not done before the last is queued.
        context.getCounter().increment(urls.length, CounterKind.SCHEDULE_URL_QUEUE_IN.name(), String.valueOf(logId));
        for (String url : urls) {
            queue(newRequest(siteId, url, String.valueOf(logId), logId), siteId, null);
        }
    }

    private static CrawlRequest newRequest(Long siteId, String url, String logSeq, Long logId) {
        return new CrawlRequest(siteId, null, null, null, url, logSeq, 0, false, null, 0, 0, 0, null, null, false,
                logId, 0, false);
    }

    /**
     * What a queue worker runs: the crawl of one request, with a cookie store of its own; the
     * request's run log is finished when this was its last request.
     */
    void crawl(CrawlRequest request, Long siteId, String dataKey) {
        String logSeq = request.getLogSeq();
        context.getCounter().increment(1, CounterKind.SCHEDULE_URL_QUEUE_RUNNING.name(), logSeq);
        context.getCounter().increment(1, CounterKind.SCHEDULE_URL_QUEUE_OUT.name(), logSeq);
        try {
            crawlSiteRequest(request, siteId, dataKey);
        } finally {
            context.getCounter().increment(-1, CounterKind.SCHEDULE_URL_QUEUE_RUNNING.name(), logSeq);
            if (request.getCrawlDataLogId() != null && context.getCrawlLogDao().finishIfDone(request.getCrawlDataLogId())) {
                context.getBloomFilter().save();
            }
        }
    }

    private void crawlSiteRequest(CrawlRequest request, Long siteId, String dataKey) {
        Crawler_SiteTable siteTable = context.getSiteDao().findById(siteId);
        if (siteTable == null) {
            Log2.error(MessageResolver.getMessage("site.not.found.id", siteId));
            return;
        }
        CrawlResult crawl = context.getCrawlRunner().buildCrawl(siteTable);
        crawl.setPageCount(request.getPageCount());
        crawl.setExceptionTimes(request.getExceptionTimes());
        if (request.getLimit() > 0) {
            crawl.setLimit(request.getLimit());
        }
        if (request.getPageTimes() == 1) {
            crawl.setPaged(false);
        }
        String url = request.getCrawlUrl().trim();
        CookieStore2 previous = ProcessorRegistry.getInstance().getCookieStore();
        ProcessorRegistry.getInstance().register(new CookieJar());
        ProcessorRegistry.getInstance().setSiteId(siteId);
        Long urlId = request.getOriginalUrlId();
        try {
            List<List<DataBean>> records = request.getCallback() == null ? crawlPages(crawl, url)
                    : crawlAndCallBack(crawl, request, siteId, url);
            if (urlId == null) {
                urlId = context.getCrawlUrlDao().keep(siteId, url, -1);
            }
            List<Long> stored = store(siteId, urlId, request, url, records);
            if (request.getCallback() == null && !stored.isEmpty()) {
                List<SpiderInfo> rules = context.getRuleDao().listSpiders(siteId, dataKey);
                for (Long id : rules.isEmpty() ? Collections.<Long>emptyList() : stored) {
                    context.getDataDeployer().deployCrawlDataById(id, dataKey, rules, request.getLogSeq());
                }
            }
            context.getLogger().addTypeLog(request.getLogSeq(), url + ": " + records.size() + " records, "
                    + stored.size() + " new", LogType.DATA_CRAWL);
        } catch (IOException e) {
            String message = MessageResolver.getMessage("crawl.url.exception", url) + ", msg:" + e.getMessage();
            context.getCrawlUrlExceptionDao().addException(siteId,
                    urlId == null ? context.getCrawlUrlDao().keep(siteId, url, -2) : urlId, url, message);
            context.getCounter().increment(1, CounterKind.SCHEDULE_URL_FETCH_EXCEPTION.name(), request.getLogSeq());
            context.getCounterStore().increment(1, CounterKind.SCHEDULE_URL_FETCH_EXCEPTION.name(), String.valueOf(siteId));
            context.getLogger().log(request.getLogSeq(), url, LogType.DATA_CRAWL, DownloadStatus.FAILURE, message);
        } finally {
            ProcessorRegistry.getInstance().register(previous);
            ProcessorRegistry.getInstance().setSiteId(null);
        }
    }

    /** The records of the page and the next pages the rules follow (see Crawler). */
    private List<List<DataBean>> crawlPages(CrawlResult crawl, String url) throws IOException {
        TestResult result = new TestResult();
        new Crawler(context).crawl(crawl, url, null, result);
        return result.getResultList() == null ? new ArrayList<List<DataBean>>() : result.getResultList();
    }

    /** The records of the page alone, posted to the callback with the next page link. */
    private List<List<DataBean>> crawlAndCallBack(CrawlResult crawl, CrawlRequest request, Long siteId, String url)
            throws IOException {
        TaskConfig page = RuleCrawler.fetchPage(crawl, url, request.isCached(), request.getCacheKey(), request.getReferer());
        String pageUrl = page.getType() == null ? url : page.getType();
        List<List<CrawlRecord>> target = new ArrayList<List<CrawlRecord>>();
        RuleCrawler.crawlPaged(crawl.getPages().get(0), target, crawl, page, 0, pageUrl, 0, false);
        PageItem item = new PageItem();
        item.setSiteId(siteId);
        item.setUrl(url);
        String answer = RuleCrawler.crawlAndCallback(item, page, request.getCallback(), request.getOriginalUrlId(),
                request.getOriginalUrl(), pageUrl, target, request.getStatus(), crawl.getUrl(), request.getReferer(),
                request.getPageTimes(), request.isReturnAll(), request.getCrawlDataLogId(), request.isFirstReturn(),
                request.getExceptionTimes(), request.getOperationTimes());
        Log2.debug("Callback " + request.getCallback().getCallbackUrl() + " answered: " + answer);
        List<List<DataBean>> records = new ArrayList<List<DataBean>>();
        for (List<CrawlRecord> group : target) {
            records.add(RuleCrawler.toDataBeans(group));
        }
        return records;
    }

    /** Stores the record groups not stored for the site yet, from the URL row urlId; returns the new rows' ids. */
    private List<Long> store(Long siteId, Long urlId, CrawlRequest request, String url, List<List<DataBean>> records) {
        List<Long> ids = new ArrayList<Long>();
        for (List<DataBean> group : records) {
            if (group == null || group.isEmpty()) {
                continue;
            }
            String json = TypeToken.toJson(group);
            String digest = md5(json);
            if (!context.getCrawlDataDao().findPage(siteId, 0, 1, null, digest).isEmpty()) {
                continue;
            }
            Crawler_CrawlDataTable row = new Crawler_CrawlDataTable();
            row.setSiteId(siteId);
            row.setCrawlUrlId(urlId);
            row.setCrawlUrl(url);
            row.setMd5Digest(digest);
            row.setData(new Text(json));
            row.setDeployed(false);
            ids.add(context.getServerConfig().save(row).getId());
            context.getCounter().increment(1, CounterKind.CRAWL_DATA.name(), String.valueOf(siteId));
            context.getCounter().increment(1, CounterKind.SCHEDULE_DATA_COUNT.name(), request.getLogSeq());
        }
        return ids;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The queued crawl of one request.
     */
    static class Run implements TaskRequest.Callback {

        private static final long serialVersionUID = 1L;

        private final CrawlRequest request;
        private final Long siteId;
        private final String dataKey;

        Run(CrawlRequest request, Long siteId, String dataKey) {
            this.request = request;
            this.siteId = siteId;
            this.dataKey = dataKey;
        }

        @Override
        public void run(ServiceContext context, Map<String, String> params) {
            context.getCrawlService().crawl(request, siteId, dataKey);
        }
    }
}
