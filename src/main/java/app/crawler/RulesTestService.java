package app.crawler;

import java.io.IOException;

/**
 * Tries a site's rules on a page.
 */
public class RulesTestService {

    private final ServiceContext context;

    public RulesTestService(ServiceContext context) {
        this.context = context;
    }

    /** The extraction engine that runs it is not in this build yet. */
    public TestResult runTest(Long siteId, Long rulesVerId, String url, String html, Long[] ids) throws IOException {
        throw new UnsupportedOperationException("Rule tests are not available yet.");
    }
}
