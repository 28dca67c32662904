/*
 * Retry listener that, on each event, fetches the counter entries from the crawl bot commands and
 * deletes each counter by id through CounterCleaner.
 */
package app.crawler;

import java.util.List;

/**
 * 清理计数的监听器
 */
public class RequestCleanupHandler implements RetryListener {
	
	// 服务依赖上下文
	private ServiceContext serviceContext;
	
	public RequestCleanupHandler(ServiceContext serviceContext){
		this.serviceContext = serviceContext;
	}

	@Override
	public void handle(Event event) {
		// 获取计数列表
		List<CounterEntry> list = serviceContext.getCrawlBotCommands().acquireCrawlBots();
		// When the list is null or empty, nothing is deleted.
		if(list==null || list.isEmpty()) return;
		for(CounterEntry entry: list){
			// 删除计数
			CounterCleaner.deleteCounter(serviceContext, entry.getId());
		}
    }
	
}
