package app.crawler;

import com.evsaro.crawler.model.Crawler_SiteTable;

import java.io.IOException;

/**
 * Fetches a page as a site's crawl would: with the site's HTTP request settings (headers,
 * cookies, login) and a cookie store of its own.
 */
public class PageTestService {

    private final ServiceContext context;

    public PageTestService(ServiceContext context) {
        this.context = context;
    }

    /**
     * The page at url: content (its source), url (the URL reached), charset, and the fetch time
     * (costTime). For an unknown site the content is the "site.not.found" message; a failed fetch
     * gives the error as content.
     */
    public TestResult fetchPage(Long siteId, String url) {
        TestResult result = new TestResult();
        result.setUrl(url);
        Crawler_SiteTable site = context.getSiteDao().findById(siteId);
        if (site == null) {
            result.setContent(MessageResolver.getMessage("site.not.found"));
            return result;
        }
        CrawlResult crawl = context.getCrawlRunner().buildCrawl(site);
        CookieStore2 previous = ProcessorRegistry.getInstance().getCookieStore();
        ProcessorRegistry.getInstance().register(new CookieJar());
        long start = System.currentTimeMillis();
        try {
            TaskConfig page = RuleCrawler.fetchPage(crawl, url, false, null, null);
            result.setContent(page.getName());
            result.setSource(page.getSource());
            result.setType(page.getType());
            if (page.getType() != null) {
                result.setUrl(page.getType());
            }
        } catch (IOException e) {
            ErrorLogger.logError("Fetch of " + url + " failed", e);
            result.setContent(e.toString());
        } finally {
            result.setRequestTime(System.currentTimeMillis() - start);
            ProcessorRegistry.getInstance().register(previous);
        }
        return result;
    }
}
