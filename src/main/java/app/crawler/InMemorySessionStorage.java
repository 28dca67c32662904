package app.crawler;

import com.evsaro.crawler.bean.DataBean;

import java.io.IOException;
import java.util.List;

/**
 * This program's own spider: runs rule tests in memory, in this process, each with a cookie
 * store of its own.
 */
public class InMemorySessionStorage implements RulesTestRunner {

    private final ServiceContext context;
    private final StringBuilder output = new StringBuilder();

    public InMemorySessionStorage(ServiceContext context) {
        this.context = context;
    }

    /** This program's spider has no id. */
    @Override
    public Long getId() {
        return null;
    }

    /** The result's content is the page. */
    @Override
    public TestResult run(String crawlJson, String url) throws IOException {
        output.setLength(0);
        CrawlResult crawl = new TypeToken<CrawlResult>() {}.fromJson(crawlJson);
        crawl.setPaged(false);
        TestResult result = crawlOnePage(context, crawl, url, null, new TestResult());
        note(url, result);
        return result;
    }

    /** The result's content lists the records, "name&gt;value" per line and a blank line after each group. */
    @Override
    public TestResult runOnce(String crawlJson, String url) throws IOException {
        output.setLength(0);
        CrawlResult crawl = new TypeToken<CrawlResult>() {}.fromJson(crawlJson);
        TestResult result = new TestResult();
        result.setUrl(url);
        CookieStore2 previous = ProcessorRegistry.getInstance().getCookieStore();
        ProcessorRegistry.getInstance().register(new CookieJar());
        try {
            new Crawler(context).crawl(crawl, url, null, result);
        } finally {
            ProcessorRegistry.getInstance().register(previous);
        }
        finish(crawl, result);
        StringBuilder report = new StringBuilder();
        if (result.getResultList() != null) {
            for (List<DataBean> group : result.getResultList()) {
                for (DataBean bean : group) {
                    report.append(bean.getName()).append('>').append(bean.getValue()).append("\r\n");
                }
                report.append("\r\n");
            }
        }
        result.setContent(report.toString());
        note(url, result);
        return result;
    }

    @Override
    public String getResultOutput() {
        return output.toString();
    }

    private void note(String url, TestResult result) {
        output.append(url).append(": ").append(result.getTotalCount()).append(" records, next page ")
                .append(result.getNextUrl()).append(", ").append(result.getRequestTime()).append(" ms fetching, ")
                .append(result.getCrawlTime()).append(" ms extracting\r\n");
    }

    /**
     * Crawls one page of crawl (html, else the page fetched from url) into result, with a cookie
     * store of its own; the result's content is the page.
     */
    static TestResult crawlOnePage(ServiceContext context, CrawlResult crawl, String url, String html, TestResult result)
            throws IOException {
        CookieStore2 previous = ProcessorRegistry.getInstance().getCookieStore();
        ProcessorRegistry.getInstance().register(new CookieJar());
        try {
            result.setUrl(url);
            String page = html;
            String pageUrl = url;
            if (page == null || page.isEmpty()) {
                long start = System.currentTimeMillis();
                TaskConfig fetched = RuleCrawler.fetchPage(crawl, url, false, null, null);
                result.setRequestTime(System.currentTimeMillis() - start);
                result.setSource(fetched.getSource());
                result.setType(fetched.getType());
                result.setDescription(fetched.getDescription());
                page = fetched.getName();
                pageUrl = fetched.getType() == null ? url : fetched.getType();
            }
            new Crawler(context).crawl(crawl, pageUrl, page == null ? "" : page, result);
            result.setContent(page);
        } finally {
            ProcessorRegistry.getInstance().register(previous);
        }
        finish(crawl, result);
        return result;
    }

    /** The next page URL, the page size and the timings of a finished crawl. */
    private static void finish(CrawlResult crawl, TestResult result) {
        result.setNextUrl(crawl.getUrl());
        int pages = Math.max(crawl.getPageCount(), 1);
        if (crawl.isPagedMode() || pages > 1) {
            result.setPageSize((result.getTotalCount() + pages - 1) / pages);
        }
        result.setFetchTime(result.getRequestTime());
        result.setParseTime(result.getCrawlTime());
    }
}
