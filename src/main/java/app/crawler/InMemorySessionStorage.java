package app.crawler;

/**
 * This program's own spider: runs rule tests in memory, in this process.
 */
public class InMemorySessionStorage implements RulesTestRunner {

    private final ServiceContext context;
    private final StringBuilder output = new StringBuilder();

    public InMemorySessionStorage(ServiceContext context) {
        this.context = context;
    }

    @Override
    public Long getId() {
        return null;
    }

    /** The extraction engine that runs it is not in this build yet. */
    @Override
    public TestResult run(String crawlJson, String url) {
        throw new UnsupportedOperationException("Rule tests are not available yet.");
    }

    /** The extraction engine that runs it is not in this build yet. */
    @Override
    public TestResult runOnce(String crawlJson, String url) {
        throw new UnsupportedOperationException("Site tests are not available yet.");
    }

    @Override
    public String getResultOutput() {
        return output.toString();
    }
}
