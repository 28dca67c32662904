package app.crawler;

import java.io.IOException;

/**
 * A spider app's runner: its node fetches the page (HttpClient.fetch), and this program extracts
 * the records from it with the crawl's rules. A failed fetch is handed to the spider store.
 */
public class SpiderImpl implements RulesTestRunner {

    private final HttpClient client;
    private final String nodeUrl;
    private final StringBuilder output = new StringBuilder();

    /**
     * @param client the crawler's HTTP client
     * @param name the app's name
     * @param code the project the node runs
     * @param nodeUrl the node's URL, ending in "/"
     */
    public SpiderImpl(HttpClient client, String name, String code, String nodeUrl) {
        this.client = client;
        this.nodeUrl = nodeUrl;
    }

    /** The id of the app kept at the node's URL; null when there is none. */
    @Override
    public Long getId() {
        SpiderSubmission app = client.getContext().getSpiderRepository().findByUrl(nodeUrl);
        return app == null ? null : app.getId();
    }

    /** One page, not following next pages; the result's content is the page. */
    @Override
    public TestResult run(String crawlJson, String url) throws IOException {
        CrawlResult crawl = new TypeToken<CrawlResult>() {}.fromJson(crawlJson);
        crawl.setPaged(false);
        return crawl(crawl, url);
    }

    /** The page, then its next pages as a crawl follows them; the result's content is the first page. */
    @Override
    public TestResult runOnce(String crawlJson, String url) throws IOException {
        return crawl(new TypeToken<CrawlResult>() {}.fromJson(crawlJson), url);
    }

    private TestResult crawl(CrawlResult crawl, String url) throws IOException {
        output.setLength(0);
        TestResult result = new TestResult();
        long start = System.currentTimeMillis();
        HttpResponse page;
        try {
            page = client.fetch(nodeUrl, url);
        } catch (IOException e) {
            // The spider store takes the app out of use when its node answers Over Quota.
            client.getContext().getTestRunnerFactory().reportFailure(this, e.getMessage());
            throw e;
        }
        result.setRequestTime(System.currentTimeMillis() - start);
        InMemorySessionStorage.crawlOnePage(client.getContext(), crawl, url, page.getBody(), result);
        output.append(nodeUrl).append(" fetched ").append(url).append(": ").append(result.getTotalCount())
                .append(" records, next page ").append(result.getNextUrl()).append("\r\n");
        return result;
    }

    @Override
    public String getResultOutput() {
        return output.toString();
    }
}
