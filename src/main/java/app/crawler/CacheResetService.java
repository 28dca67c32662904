package app.crawler;

import java.io.Serializable;

/**
 * JSON-RPC service. The context given at construction is the one getServiceContext returns.
 */
public class CacheResetService extends AbstractJsonRpcService implements Serializable {

	private static final long serialVersionUID = 1251916006091532432L;
	private ServiceContext factory;
	public CacheResetService(ServiceContext factory) {
		this.factory = factory;
	}

	public  Boolean resetSiteCache(Long userId,Long crawlUrlId) {
		return true;
	}
	public Long resetCache(){

		return 0L;
	}
	public Long resetCrawlCache(){
		return 0L;
	}
	public Long resetCrawlScheduleCache(){
		return 0L;
	}
	public Long resetCrawlUrlCache(){
		return 0L;
	}
	public Long resetSiteCache(){
		return 0L;
	}
	@Override
	protected ServiceContext getServiceContext() {
		return factory;
	}
}
