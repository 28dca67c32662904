/*
 * Marks the crawl bot stored under a given URL as invalid for going over quota, then asks the bot
 * commands to look that URL up again. One shared instance is created lazily with double-checked
 * locking and keeps the service context it was first given. markOverQuota is synchronized, so
 * updates through the instance run one at a time.
 */
package app.crawler;

import com.evsaro.crawler.model.Crawler_CrawlBotTable;

import java.util.Date;
import java.util.List;

import javax.jdo.PersistenceManager;
import javax.jdo.Query;
import javax.jdo.Transaction;

public class BotInvalidator {

	private ServiceContext context;

	/**
	 * volatile makes the double-checked locking in getInstance work: without it, another thread
	 * could see a non-null reference to an object not yet fully constructed.
	 */
	private static volatile BotInvalidator instance;

	private BotInvalidator(ServiceContext context) {
		this.context = context;
	}

	/**
	 * The context from the first call is kept; arguments on later calls are ignored.
	 */
	public static final BotInvalidator getInstance(ServiceContext context) {
		if (instance == null) {
			synchronized (BotInvalidator.class) {
				if (instance == null) {
					instance = new BotInvalidator(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Only the first row whose url equals botUrl is changed. When no row matches, the empty
	 * transaction is still committed. Any exception is logged and rolled back, and the persistence
	 * manager is closed on every path.
	 */
	public final synchronized void markOverQuota(final String botUrl) {
		ServerConfig helper = context.getServerConfig();
		PersistenceManager pm = helper.getPersistenceManager();

		Transaction tx = pm.currentTransaction();
		tx.begin();
		try {
			Query query = pm.newQuery(Crawler_CrawlBotTable.class);
			query.setFilter("url == botUrlParam");
			// Declaring the named parameter lets botUrl be bound as a value in the query instead
			// of being pasted into the filter text.
			query.declareParameters("String botUrlParam");
			@SuppressWarnings("unchecked")
			List<Crawler_CrawlBotTable> dataList = (List<Crawler_CrawlBotTable>) query.execute(botUrl);
			if (dataList != null && !dataList.isEmpty()) {
				Crawler_CrawlBotTable data = dataList.get(0);
				data.setStatus("Invalid");
				data.setUpdateDate(new Date());
				data.setRemark("Over Quota");
				pm.makePersistent(data);
			}
			tx.commit();
		} catch (Exception e) {
			Log2.error(e.getMessage());
			tx.rollback();
		} finally {
			pm.close();
		}
		// Runs even when the transaction rolled back, so the bot is replaced in the cached pool either way.
		context.getCrawlBotCommands().lookupUrl(botUrl);
	}

}
