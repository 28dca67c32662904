package app.crawler;

import java.io.IOException;

/**
 * Runs a site's rules over a page and the next pages they find.
 */
public interface CrawlExecutor {

    /**
     * Crawls url (or, when json is given, that text as the page) with crawlResult's rules and
     * puts the records, timings and page details into testResult.
     */
    void crawl(CrawlResult crawlResult, String url, String json, TestResult testResult) throws IOException;
}
