package app.crawler;

import com.evsaro.crawler.model.Crawler_CrawlBotTable;

import java.util.List;

/**
 * The crawl bots: remote spider nodes kept in the datastore, and the pool of them the crawls use
 * (bots in the pool are marked Busy).
 */
public interface CrawlBotCommands {

    /** Whether any bot is kept (cached as a flag). */
    boolean isCrawlBotAvailable();

    boolean hasCrawlBots();

    /** Stores a new bot, Free; returns its id. */
    Long addCrawlBot(Crawler_CrawlBotTable bot);

    boolean deleteCrawlBot(Long id);

    boolean updateCrawlBot(Crawler_CrawlBotTable bot);

    /** Drops the cached pool and the availability flag after a change. */
    void refreshPool();

    List<Crawler_CrawlBotTable> listCrawlBots();

    /** Replaces the bot of the URL in the cached pool by a free one; false when no bot has the URL. */
    boolean lookupUrl(String url);

    /** Marks every bot Free, clears each bot's remote cache and empties the pool. */
    void freeAllCrawlBots();

    /** The pool: cached, or taken from the bots not Invalid (at most "system.property.pool.size"). */
    List<CounterEntry> acquireCrawlBots();

    Integer countCrawlBots();
}
