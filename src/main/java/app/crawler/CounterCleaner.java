package app.crawler;

import com.evsaro.crawler.model.Crawler_CrawlBotTable;

/**
 * Resets the usage counters of the crawl bots (LbssStore, keyed by a bot's key).
 */
public final class CounterCleaner {

    private CounterCleaner() {
    }

    /** Sets the usage counter of the bot with the id back to 0; nothing for an unknown bot. */
    public static void deleteCounter(ServiceContext context, Long botId) {
        Crawler_CrawlBotTable bot = context.getServerConfig().findById(Crawler_CrawlBotTable.class, botId);
        if (bot != null && bot.getKey() != null) {
            context.getCacheManager().getLbssStore().setLbss(bot.getKey(), 0L);
        }
    }
}
