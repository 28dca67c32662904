/*
 * Queues and runs a job that clears a remote spider cache. scheduleClearCache submits a job
 * carrying the spider URL, and execute reads that URL back and runs a RemoteCacheClient through
 * the context's proxy.
 */
package app.crawler;

import java.util.HashMap;
import java.util.Map;

public class ClearCacheTask extends Task {

	private ServiceContext context;

	public ClearCacheTask(ServiceContext context) {
		this.context = context;
	}

	@Override
	public void execute(TaskRequest request) {
		Log2.info(MessageResolver.getMessage("clear.spider.cache"));

		// The request must be a Job, otherwise this cast throws.
		Job job = (Job) request;
		Map<String, Object> params = job.getParams();
		if (params == null) {
			// Without params the task ends after the log line and clears nothing.
			return;
		}

		// Reads the same key that scheduleClearCache stores.
		String spiderUrl = (String) params.get("spiderUrl");
		Log2.info(spiderUrl);
		RemoteCacheClient client = new RemoteCacheClient(context.getProxy(), spiderUrl);
		client.run();
	}

	public static void scheduleClearCache(ServiceContext context, String spiderUrl) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("spiderUrl", spiderUrl);

		Job job = Job.builder().type(TaskType.CLEAR_SPIDER_CACHE).handlerName(HandlerType.DEFAULT.name()).params(params).build();

		context.getTaskQueue().submit(job);
	}

	@Override
	protected TaskScheduler getScheduler() {
		return TaskScheduler.getInstance();
	}
}
