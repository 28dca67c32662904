package app.crawler;

/**
 * Gives the spider that runs a rule test.
 */
public class TestRunnerFactory {

    private final ServiceContext context;

    public TestRunnerFactory(ServiceContext context) {
        this.context = context;
    }

    /**
     * A fresh runner of this program for the spider name (null: this program's own spider); this
     * build has no remote spiders, so every name gets one.
     */
    public RulesTestRunner create(String spiderName) {
        return new InMemorySessionStorage(context);
    }
}
