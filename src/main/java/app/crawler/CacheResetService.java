package app.crawler;

import com.evsaro.crawler.model.Crawler_CrawlDataTable;
import com.evsaro.crawler.model.Crawler_CrawlInfoCacheTable;
import com.evsaro.crawler.model.Crawler_CrawlUrlTable;
import com.evsaro.crawler.model.Crawler_ScheduleTable;
import com.evsaro.crawler.model.Crawler_SiteTable;

import java.io.Serializable;

/**
 * JSON-RPC service. The context given at construction is the one getServiceContext returns.
 * Each reset drops the rows it names from the caches (the datastore's cache of stored objects,
 * and the program's own cache of them), so that they are read afresh from the database; the
 * ones answering a Long answer how many such rows there are.
 */
public class CacheResetService extends AbstractJsonRpcService implements Serializable {

	private static final long serialVersionUID = 1251916006091532432L;
	private ServiceContext context;
	public CacheResetService(ServiceContext context) {
		this.context = context;
	}

	/** The site with the id siteId: true. */
	public  Boolean resetSiteCache(Long userId,Long siteId) {
		context.getServerConfig().evict(Crawler_SiteTable.class, siteId);
		context.getCacheManager().getSiteTableTask().evict(siteId);
		return true;
	}
	/** Every cache: the shared cache is emptied, and every stored object is read afresh; the rows of the other resets. */
	public Long resetCache(){
		context.getCacheMap().clear();
		context.getServerConfig().evict(null, null);
		return resetSiteCache() + resetCrawlCache() + resetCrawlScheduleCache() + resetCrawlUrlCache();
	}
	/** The crawl cache (the crawl info kept by key, and its rows) and the crawl data. */
	public Long resetCrawlCache(){
		long rows = evict(Crawler_CrawlInfoCacheTable.class) + evict(Crawler_CrawlDataTable.class);
		for (Object md5Digest : context.getServerConfig().query("select md5Digest from " + Crawler_CrawlInfoCacheTable.class.getName())) {
			context.getCacheStore().getCrawlInfoCache().removeKey((String) md5Digest);
		}
		return rows;
	}
	/** The schedules: the scheduled list is loaded again, keeping each schedule's last run. */
	public Long resetCrawlScheduleCache(){
		long rows = evict(Crawler_ScheduleTable.class);
		context.getScheduleService().refreshSchedules();
		return rows;
	}
	/** The crawl URLs. */
	public Long resetCrawlUrlCache(){
		return evict(Crawler_CrawlUrlTable.class);
	}
	/** The sites: the site cache is loaded again. */
	public Long resetSiteCache(){
		evict(Crawler_SiteTable.class);
		return (long) context.getCacheManager().getSiteTableTask().loadSites().size();
	}

	/** Drops the rows of the table from the datastore's cache; how many there are. */
	private long evict(Class<?> table) {
		context.getServerConfig().evict(table, null);
		return context.getServerConfig().count(table, null);
	}

	@Override
	protected ServiceContext getServiceContext() {
		return context;
	}
}
