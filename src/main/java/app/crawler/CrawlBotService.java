/*
 * Manages crawl bot rows in the datastore and the cached pool of bots handed out for crawling. Two
 * cache entries are shared: a "Y"/"N" flag under the SPLC key that says whether any bot exists,
 * and a default entry holding the current pool as CounterEntry items. Every add, update or delete
 * ends in refreshPool, which drops the pool, marks the bot selector dirty and recomputes the flag.
 * The next acquireCrawlBots call then rebuilds the pool from the datastore and marks each chosen
 * bot "Busy". freeAllCrawlBots resets every bot to "Free" and drops the pool again.
 */
package app.crawler;

import com.evsaro.crawler.model.Crawler_CrawlBotTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class CrawlBotService implements CrawlBotCommands {

	private ServiceContext context;
	public CrawlBotService(ServiceContext context) {
		this.context = context;
	}

	@Override
	public boolean isCrawlBotAvailable() {
		String hasCrawlBot = null;
		try {
			hasCrawlBot = (String) context.getCrawlBotCache().getValue(CacheKeyType.SPLC.name());
		} catch (CacheMissException e) {
			if (context.getCrawlBotCommands().hasCrawlBots()) {
				hasCrawlBot = "Y";
			} else {
				hasCrawlBot = "N";
			}
			context.getCrawlBotCache().putValue(CacheKeyType.SPLC.name(), hasCrawlBot);
		}
		if ("Y".equals(hasCrawlBot)) {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean hasCrawlBots() {
		// Loads every bot row and counts them. The query text is JDOQL-style, as in the other
		// queries here.
		String query = "select from " + Crawler_CrawlBotTable.class.getName();
		int count = context.getServerConfig().query(query).size();
		if(count > 0) {
			return true;
		}
		return false;
	}

	@Override
	public Long addCrawlBot(Crawler_CrawlBotTable bot) {
		// New bots start "Free" with equal create and update dates. The id is read back after
		// insert, so it is the value the insert assigned.
		bot.setStatus("Free");
		bot.setCreateDate(new Date());
		bot.setUpdateDate(bot.getCreateDate());
		context.getServerConfig().insert(bot);
		refreshPool();
		return bot.getId();
	}
	
	@Override
	public boolean deleteCrawlBot(Long id) {
		context.getServerConfig().deleteById(Crawler_CrawlBotTable.class, id);
		// The bot's counter is removed so no stale count survives for a reused id.
		CounterCleaner.deleteCounter(context, id);
		refreshPool();
		return true;
	}

	@Override
	public boolean updateCrawlBot(Crawler_CrawlBotTable bot) {
		bot.setUpdateDate(new Date());
		context.getServerConfig().update(bot);
		// Clears the counter for an edited bot as well, since its key, rate or URL may have
		// changed.
		CounterCleaner.deleteCounter(context, bot.getId());
		refreshPool();
		return true;
	}
	
	/**
	 * Refresh crawl bot pool after an update takes place.
	 */
	@Override
	public void refreshPool() {
		// Removing the cached pool forces the next acquireCrawlBots call to rebuild it from
		// current rows.
		context.getCrawlBotCache().removeDefault();
		context.getBotSelector().markDirty();
		boolean hasCrawlBots = hasCrawlBots();
		if (hasCrawlBots) {
			context.getCrawlBotCache().putValue(CacheKeyType.SPLC.name(), "Y");
		} else {
			context.getCrawlBotCache().putValue(CacheKeyType.SPLC.name(), "N");
		}
	}

	@Override
	public List<Crawler_CrawlBotTable> listCrawlBots() {
		String query = "select from " + Crawler_CrawlBotTable.class.getName();
		return context.getServerConfig().query(query);
	}

	@Override
	public final boolean lookupUrl(String url) {
		String query = "select from " + Crawler_CrawlBotTable.class.getName()
				+ " where url==urlParam parameters String urlParam";
		List<Crawler_CrawlBotTable> bots = context.getServerConfig()
				.query(query, url);
		if (bots != null && !bots.isEmpty()) {
			Crawler_CrawlBotTable bot = bots.get(0);
			rebindUrl(bot);
			return true;
		}
		return false;
	}

	/**
	 * Replaces the given bot in the cached pool with a free one.
	 */
	private final void rebindUrl(Crawler_CrawlBotTable bot) {
		// If no pool is cached, the method stops after clearing the counter and marking the
		// selector dirty, because acquireCrawlBots will build a fresh pool anyway.
		Long botId = bot.getId();
		String oldUrl = bot.getUrl();
		CounterCleaner.deleteCounter(context, botId);
		context.getBotSelector().markDirty();
		List<CounterEntry> poolItems = null;
		try {
			poolItems = (List<CounterEntry>) context.getCrawlBotCache().getDefaultValue();
		} catch (CacheMissException e) {
			return;
		}
		if (poolItems != null) {
			List<CounterEntry> newItems = new ArrayList<CounterEntry>();
			for (CounterEntry item : poolItems) {
				// Drops every pool entry whose URL equals the old bot's URL, so duplicates sharing
				// that URL go too.
				if (!item.getUrl().equals(oldUrl)) {
					newItems.add(item);
				}
			}
			// free crawl bot
			List<Crawler_CrawlBotTable> availableBots = queryFreeCrawlBots(1);
			// Adds at most one replacement. With no free bot, the pool simply shrinks, and the
			// shrunken list is still written back.
			if (availableBots != null && !availableBots.isEmpty()) {
				Crawler_CrawlBotTable newBot = availableBots.get(0);
				CounterEntry item = toPoolItem(newBot);
				newItems.add(item);
				// The replacement is marked "Busy" so a later free-bot query does not pick it
				// again.
				newBot.setStatus("Busy");
				context.getServerConfig().save(newBot);
			}
			context.getCrawlBotCache().putValueDefault(newItems);
		}
	}

	/**
	 * Copies only the fields the pool needs (key, rate, URL, id, RPC auth), so pool entries carry
	 * no datastore state.
	 */
	private CounterEntry toPoolItem(Crawler_CrawlBotTable bot) {
		CounterEntry item = new CounterEntry();
		item.setKey(bot.getKey());
		item.setRate(bot.getRate());
		item.setUrl(bot.getUrl());
		item.setId(bot.getId());
		item.setRpcAuth(bot.getRpcAuth());
		return item;
	}
	
	@Override
	public final void freeAllCrawlBots() {
		List<Crawler_CrawlBotTable> bots = allCrawlBots();
		// With no bots at all, nothing is saved and the cached pool and selector are left as they
		// are.
		if (bots != null && !bots.isEmpty()) {
			int size = bots.size();
			for (int i = 0; i < size; i++) {
				Crawler_CrawlBotTable bot = bots.get(i);
				String url = bot.getUrl();
				bot.setStatus("Free");
				context.getServerConfig().save(bot);
				// Each bot's URL also gets a scheduled cache clear and is removed from the bot URL
				// cache, so nothing keyed by the old assignment lingers.
				ClearCacheTask.scheduleClearCache(context, url);
				CrawlBotCacheTask.removeUrl(context, url);
			}
			context.getCrawlBotCache().removeDefault();
			context.getBotSelector().markDirty();
		}
	}

	@Override
	public final List<CounterEntry> acquireCrawlBots() {
		List<CounterEntry> poolItems = null;
		try {
			// On a hit, the cached list is returned as is. Bots are only marked "Busy" when the
			// pool is built after a miss.
			poolItems = (List<CounterEntry>) context.getCrawlBotCache().getDefaultValue();
		} catch (CacheMissException e) {
			String systemPoolSize = context.getSettingsStore()
					.getProperty("system.property.pool.size");
			Integer poolSize = null;
			// A missing, empty or non-numeric pool size leaves poolSize null. A parse failure is
			// only logged, and the query then has no limit.
			if (systemPoolSize != null && !"".equals(systemPoolSize)) {
				try {
					poolSize = Integer.valueOf(systemPoolSize);
				} catch (NumberFormatException nfe) {
					Log2.error(nfe.getMessage());
				}
			}
			poolItems = new ArrayList<CounterEntry>();
			List<Crawler_CrawlBotTable> bots = queryCrawlBots(poolSize);
			// When no usable bot exists, an empty list is returned but not cached, so the next
			// call queries the datastore again.
			if (bots != null && !bots.isEmpty()) {
				int size = bots.size();
				for (int i = 0; i < size; i++) {
					Crawler_CrawlBotTable bot = bots.get(i);
					CounterEntry item = toPoolItem(bot);
					poolItems.add(item);
					bot.setStatus("Busy");
					context.getServerConfig().save(bot);
				}
				context.getCrawlBotCache().putValueDefault(poolItems);
			}
		}
		return poolItems;
	}

	/**
	 * @param size
	 *            The maximum size to return.
	 * @return A list of crawl bots that are not invalid, ordered by status.
	 */
	private List<Crawler_CrawlBotTable> queryCrawlBots(Integer size) {
		StringBuilder query = new StringBuilder();
		// Excludes "Invalid" bots; bots in any other status, including "Busy", can be chosen.
		query.append("select from ").append(Crawler_CrawlBotTable.class.getName()).append(" where status!='")
				.append("Invalid").append("'").append(" order by status");
		List<Crawler_CrawlBotTable> bots = null;
		// A size of 1 or more appends a range clause, for example size 5 gives " range 0,5". Null,
		// zero or a negative size returns all matching rows.
		if (size != null && size >= 1) {
			bots = context.getServerConfig()
					.query(query.toString() + " range 0," + size);
		} else {
			bots = context.getServerConfig().query(query.toString());
		}
		return bots;
	}

	private List<Crawler_CrawlBotTable> allCrawlBots() {
		return listCrawlBots();
	}

	private List<Crawler_CrawlBotTable> queryFreeCrawlBots(Integer size) {
		StringBuilder query = new StringBuilder();
		// Matches only the exact status "Free"; rebindUrl asks for a size of 1.
		query.append("select from ").append(Crawler_CrawlBotTable.class.getName()).append(" where status=='")
				.append("Free").append("'");
		List<Crawler_CrawlBotTable> bots = null;
		if (size != null && size >= 1) {
			bots = context.getServerConfig()
					.query(query.toString() + " range 0," + size);
		} else {
			bots = context.getServerConfig().query(query.toString());
		}
		return bots;
	}
	
	@Override
	public Integer countCrawlBots() {
		String query = "select from " + Crawler_CrawlBotTable.class.getName();
		// Counts by loading every row rather than asking the datastore for a count.
		return context.getServerConfig().query(query).size();
	}
}
