package engine;

/**
 * The base of the crawler's test harnesses (such as com.evsaro.crawler.test.TestService): classes
 * whose methods are run by hand against the running program's context.
 */
public abstract class BaseCrawlerTest {
}
