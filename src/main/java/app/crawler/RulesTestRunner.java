package app.crawler;

import java.io.IOException;

/**
 * A spider that tries a crawl: this program's own (InMemorySessionStorage) or a remote node's.
 * The crawl comes as the JSON of a CrawlResult.
 */
public interface RulesTestRunner {

    /** The spider's id; null for this program's own. */
    Long getId();

    /** Crawls the page at url once, not following next pages, and reports its records and next page URL. */
    TestResult run(String crawlJson, String url) throws IOException;

    /** Crawls from url as a crawl would, following next pages when the crawl is paged. */
    TestResult runOnce(String crawlJson, String url) throws IOException;

    /** What the last run did, line by line. */
    String getResultOutput();
}
