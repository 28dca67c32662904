/*
 * Keeps one long value per site in the context's cache map, under the key LBSS>siteId, through a
 * lazily built singleton.
 */
package app.crawler;

public class LbssStore {

	private static volatile LbssStore instance;

	private ServiceContext holder;

	private LbssStore(ServiceContext holder) {
		this.holder = holder;
	}

	/**
	 * The holder counts only on the first call; later calls return the existing instance whatever
	 * they pass.
	 */
	public static final LbssStore getInstance(ServiceContext holder) {
		if (instance == null) {
			synchronized (LbssStore.class) {
				if (instance == null) {
					instance = new LbssStore(holder);
				}
			}
		}
		return instance;
	}

	public final long getLbss(Long siteId) {
		Long result = (Long) holder.getCacheMap().get(CacheKeyType.LBSS.name() + ">" + siteId);
		// A site with nothing stored reads as 0.
		if (result == null) {
			return 0;
		}
		return result;
	}

	public final synchronized void setLbss(Long siteId, long url_id) {
		holder.getCacheMap().put(CacheKeyType.LBSS.name() + ">" + siteId, url_id);
	}

}
