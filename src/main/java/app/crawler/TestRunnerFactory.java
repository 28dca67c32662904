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
     * A fresh runner of this program's own spider (remote spider apps' runners come from
     * SpiderManager); the spider name is not used.
     */
    public RulesTestRunner create(String spiderName) {
        return new InMemorySessionStorage(context);
    }
}
