package app.crawler;

import com.evsaro.crawler.model.Crawler_SiteTable;

import java.io.IOException;

/**
 * Tries a site's rules on one page: the HTML given, or the page at the URL. Next pages are not
 * followed; the next page URL the rules find is reported.
 */
public class RulesTestService {

    private final ServiceContext context;

    public RulesTestService(ServiceContext context) {
        this.context = context;
    }

    /**
     * The records the rules ids (null: all) of the version (null: current) find on html, or, when
     * html is empty, on the page fetched from url. The result's content is the page; for an
     * unknown site it is the "site.not.found" message.
     */
    public TestResult runTest(Long siteId, Long rulesVerId, String url, String html, Long[] ids) throws IOException {
        TestResult result = new TestResult();
        Crawler_SiteTable site = context.getSiteDao().findById(siteId);
        if (site == null) {
            result.setContent(MessageResolver.getMessage("site.not.found"));
            return result;
        }
        CrawlResult crawl = context.getCrawlRunner().buildCrawl(site, rulesVerId, ids);
        crawl.setPaged(false);
        return InMemorySessionStorage.crawlOnePage(context, crawl, url, html, result);
    }
}
