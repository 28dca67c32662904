/*
 * Sends stored crawl records to deploy rules through DeployExecutor and records each outcome on
 * the crawl data as status 1 for success or -1 for failure. Every path funnels into runDeploy,
 * which parses the record's JSON into DataBean objects and turns a thrown exception into a failed
 * DeployResult. The two batch methods read records in ranges of 50 and check context.isCancelled()
 * to stop and save progress. The single-record methods return or send HTML-formatted messages per
 * rule. Only calls that pass both a crawl data id and a site id get a failed-deploy row saved when
 * the executor throws.
 */
package app.crawler;

import com.evsaro.crawler.bean.DataBean;
import com.evsaro.crawler.model.Crawler_CrawlDataDeployTable;
import com.evsaro.crawler.model.Crawler_CrawlDataTable;
import com.evsaro.crawler.model.Crawler_DeployTable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class DeployServiceImpl implements DeployService {

	private ServiceContext context;

	public DeployServiceImpl(ServiceContext context) {
		this.context = context;
	}

	/**
	 * Deploys every crawl record of a site to the site's rules for dataKey, range by range from
	 * offset. It returns at once when no rule is found.
	 */
	@Override
	public void deployCrawlData(int offset, Long siteId, String dataKey, String taskKey) {
		RuleDao ruleDao = context.getRuleDao();
		List<SpiderInfo> rules = ruleDao.listSpiders(siteId, dataKey);
		if (rules == null || rules.isEmpty()) {
			return;
		}
		Crawler_CrawlDataTable crawlData;

		// The range is offset to offset + 50; for example, offset 100 gives startIndex 100 and
		// endIndex 150.
		int step = 50, startIndex = offset, endIndex = startIndex + step;
		CrawlDataDao crawlDataDao = context.getCrawlDataDao();

		List<Crawler_CrawlDataTable> dataList = crawlDataDao.listCrawlData(siteId, startIndex, endIndex);

		// The loop ends only when a query returns null or an empty list, or when cancellation is
		// seen.
		while (dataList != null && !dataList.isEmpty()) {
			Iterator<Crawler_CrawlDataTable> iter = dataList.iterator();
			while (iter.hasNext()) {
				crawlData = iter.next();
				deployTable(crawlData, dataKey, rules, taskKey);
				// This break only leaves the current batch; the check below then saves endIndex as
				// progress and leaves the outer loop.
				if (context.isCancelled()) {
					break;
				}
			}
			if (context.isCancelled()) {
				TaskProgress tp = context.getTaskProgress();
				tp.updateProgress(endIndex, siteId, taskKey, true);
				break;
			}
			// The same range is queried again on each pass.
			dataList = crawlDataDao.listCrawlData(siteId, startIndex, endIndex);
		}
		Log2.info("Data deploy finished.");
	}

	/**
	 * Retries stored deploy records: each record is deployed with the rule whose id equals its
	 * deployId and is then marked as succeeded or failed. When the record carries a crawl data id,
	 * the status is also written back to the crawl data.
	 */
	@Override
	public void redeployPending(int offset) {
		List<SpiderInfo> spiders = context.getRuleDao().listSpiders(null, null);
		if (spiders == null || spiders.isEmpty()) {
			return;
		}
		// Maps rule id to rule. If two rules share an id, the later one in the list wins.
		Map<Long, SpiderInfo> spiderMap = new HashMap<Long, SpiderInfo>(spiders.size());

		for (SpiderInfo spider : spiders) {
			spiderMap.put(spider.getId(), spider);
		}

		DeployTableDao deployTableDao = context.getDeployTableDao();
		CrawlDataDao crawlDataDao = context.getCrawlDataDao();

		int startIndex = offset;
		int endIndex = startIndex + 50;
		boolean loop = true;
		// The same range is queried again on each pass.
		while (loop) {
			List<Crawler_CrawlDataDeployTable> dataDeploys = deployTableDao.listCrawlDataDeploys(startIndex, endIndex);
			if (dataDeploys == null || dataDeploys.isEmpty()) {
				// An empty range ends the method without saving any progress.
				return;
			}
			for (Crawler_CrawlDataDeployTable dataDeploy : dataDeploys) {
				String url = dataDeploy.getUrl();
				String dataDigest = dataDeploy.getDataDigest();
				Long originalUrlId = dataDeploy.getOriginalUrlId();
				String jsonData = dataDeploy.getJson().getValue();
				Long crawlDataId = dataDeploy.getCrawlDataId();

				DeployResult result;
				Long deployId = dataDeploy.getDeployId();
				if (spiderMap.containsKey(deployId)) {
					SpiderInfo spider = spiderMap.get(dataDeploy.getDeployId());
					// Passing null ids means a thrown exception here saves no new failed-deploy
					// row.
					result = runDeploy(null, null, originalUrlId, jsonData, url, dataDigest, spider);
				} else {
					result = new DeployResult();
					result.setSuccess(false);
					result.setMessage("Deploy rules not found.");
				}
				int status = -1;
				if (result.isSuccess()) {
					status = 1;
					deployTableDao.markSuccess(dataDeploy);
				} else {
					deployTableDao.markFailure(dataDeploy);
				}
				if (crawlDataId != null) {
					crawlDataDao.updateDeployResult(crawlDataId, dataDeploy.getDeployId(), status);
				}
			}
			// Cancellation is checked only after a whole range is done. Progress is saved with no
			// site or task key.
			if (context.isCancelled()) {
				TaskProgress tp = context.getTaskProgress();
				tp.updateProgress(endIndex, null, null, false);
				loop = false;
			}
		}
	}

	/**
	 * Runs one rule against one record and returns the result message, without writing any status.
	 * When the record does not exist, the executor runs with a null data list and placeholder URL
	 * and digest. That branch bypasses runDeploy, so its exceptions reach the caller.
	 */
	@Override
	public String testDeploy(Long crawlDataId, Long deployId) {
		SpiderInfo spider = context.getRuleDao().toSpiderInfo(context.getRuleDao().getDeployTable(deployId));
		Crawler_CrawlDataTable crawlData = context.getCrawlDataDao().findCrawlData(crawlDataId);

		String allMessage = null;
		if (crawlData != null) {
			String url = crawlData.getCrawlUrl();
			String dataDigest = crawlData.getMd5Digest();
			Long originalUrlId = crawlData.getCrawlUrlId();
			String jsonData = crawlData.getData().getValue();

			allMessage = runDeploy(null, null, originalUrlId, jsonData, url, dataDigest, spider).getMessage();

		} else {
			DeployResult result = new DeployResult();

			String url = "Deploy test";
			List<DataBean> dataList = null;
			Long originalUrlId = null;
			String dataDigest = "Deploy test dataDigest";

			DeployExecutor.execute(result, context, originalUrlId, url, dataList, spider, dataDigest);
			allMessage = result.getMessage();
		}

		Log2.info(allMessage);
		return allMessage;
	}

	/**
	 * Stores a deploy rule of the site: while its status is ACTIVE, the site's records go to url
	 * as a JSON POST. An unknown site or a url that is no HTTP address raises QueueException.
	 */
	@Override
	public Long addDeployTable(Long siteId, String name, String url, String status) {
		// siteId is checked for null first, so findById never receives null.
		if (siteId == null || context.getSiteDao().findById(siteId) == null) {
			throw new QueueException(MessageResolver.getMessage("site.not.found.id", siteId));
		}
		if (!UrlUtil.isValidUrl(url)) {
			throw new QueueException(MessageResolver.getMessage("invalid.url"));
		}
		Crawler_DeployTable rule = new Crawler_DeployTable();
		rule.setSiteId(siteId);
		rule.setName(name);
		rule.setUrl(url);
		rule.setStatus(status);
		// Returns the id that save assigns to the stored rule.
		return context.getServerConfig().save(rule).getId();
	}

	/**
	 * Deploys one record to each ACTIVE rule of its site and returns one HTML line per rule,
	 * joined by <br/>. Success is shown in green; failure is shown in red with the error.
	 */
	@Override
	public String deployToActiveRules(Long crawlDataSiteId, Long crawlDataId) {
		RuleDao ruleDao = context.getRuleDao();
		List<Crawler_DeployTable> deploys = ruleDao.listDeployTables(crawlDataSiteId, RecordStatus.ACTIVE.name(), null);
		if (deploys == null || deploys.isEmpty()) {
			return MessageResolver.getMessage("crawldata.notfound.deploy");
		}
		CrawlDataDao crawlDataDao = context.getCrawlDataDao();
		Crawler_CrawlDataTable crawlData = crawlDataDao.findCrawlData(crawlDataId);
		String url = crawlData.getCrawlUrl();
		String dataDigest = crawlData.getMd5Digest();
		Long originalUrlId = crawlData.getCrawlUrlId();
		String jsonData = crawlData.getData().getValue();

		int size = deploys.size();
		String allMessage = "";
		for (int i = 0; i < size; i++) {
			Crawler_DeployTable dt = deploys.get(i);
			SpiderInfo spider = ruleDao.toSpiderInfo(dt);
			// Both ids are given, so an exception from the executor also saves a failed-deploy
			// row.
			DeployResult result = this.runDeploy(crawlDataId, crawlDataSiteId, originalUrlId, jsonData, url, dataDigest, spider);
			int status = -1;
			String message;
			if (result.isSuccess()) {
				status = 1;
				message = MessageResolver.getMessage("deployData.to") + spider.getName() + "，<span style='color:#00FC00;'>success</span>";
			} else {
				message = MessageResolver.getMessage("deployData.to") + spider.getName() + "，<span style='color:#FD4343;'>failure，message：" + result.getMessage() + "</span>";
			}
			crawlDataDao.updateDeployResult(crawlData, spider.getId(), status);
			allMessage += message + "<br/>";
		}
		return allMessage;
	}

	/**
	 * threadId is passed as dataKey and sceneId as taskKey. Messages therefore go to threadId, and
	 * successes are counted under sceneId. A null crawl data id means no failed-deploy rows are
	 * saved.
	 */
	@Override
	public void deployToRules(Long crawlDataSiteId, Long originalUrlId, String jsonData, String url, String dataDigest, String threadId, List<SpiderInfo> deploys,
			String sceneId) {
		for (SpiderInfo spider : deploys) {
			this.deployToRule(null, crawlDataSiteId, originalUrlId, jsonData, url, dataDigest, spider, threadId, sceneId);
		}
	}

	@Override
	public void deployCrawlDataById(Long crawlDataId, String dataKey, List<SpiderInfo> rules, String taskKey) {
		deployTable(context.getCrawlDataDao().findCrawlData(crawlDataId), dataKey, rules, taskKey);
	}

	/**
	 * Records without data are skipped. For every rule, the outcome is written to the record under
	 * that rule's id.
	 */
	private void deployTable(Crawler_CrawlDataTable crawlData, String dataKey, List<SpiderInfo> rules, String taskKey) {
		if (crawlData.getData() == null) {
			return;
		}
		String url = crawlData.getCrawlUrl();
		String dataDigest = crawlData.getMd5Digest();
		Long originalUrlId = crawlData.getCrawlUrlId();
		String jsonData = crawlData.getData().getValue();
		Long siteId = crawlData.getSiteId();
		Long id = crawlData.getId();
		CrawlDataDao crawlDataDao = context.getCrawlDataDao();
		int status;
		for (SpiderInfo deploy : rules) {
			DeployResult result = deployToRule(id, siteId, originalUrlId, jsonData, url, dataDigest, deploy, dataKey, taskKey);
			status = -1;
			if (result.isSuccess()) {
				status = 1;
			}
			crawlDataDao.updateDeployResult(crawlData, deploy.getId(), status);
		}
	}

	/**
	 * Adds reporting around runDeploy. On success it increments the SCHEDULE_URL_DEPLOY_SUCCESS
	 * counter for taskKey, but only when taskKey is given. The message is logged at debug level
	 * and sent to dataKey when one is given.
	 */
	private DeployResult deployToRule(Long crawlDataId, Long crawlDataSiteId, Long originalUrlId, String jsonData, String url, String dataDigest, SpiderInfo spider,
			String dataKey, String taskKey) {
		DeployResult result = runDeploy(crawlDataId, crawlDataSiteId, originalUrlId, jsonData, url, dataDigest, spider);

		String message;
		if (result.isSuccess()) {
			if (taskKey != null) {
				context.getCounter().increment(1, CounterKind.SCHEDULE_URL_DEPLOY_SUCCESS.name(), taskKey);
			}
			message = MessageResolver.getMessage("deployData.to") + spider.getName() + "，<span style='color:#00FC00;'>success</span>";
		} else {
			message = MessageResolver.getMessage("deployData.to") + spider.getName() + "，<span style='color:#FD4343;'>failure，message：" + result.getMessage() + "</span>";
		}
		Log2.debug(message);
		if (dataKey != null) {
			context.getMessageSender().sendMessage(dataKey, message);
		}
		return result;
	}

	private DeployResult runDeploy(Long crawlDataId, Long crawlDataSiteId, Long originalUrlId, String jsonData, String url, String dataDigest, SpiderInfo spider) {
		// The anonymous subclass keeps the generic type List<DataBean> so the parser can build
		// typed elements. Parsing happens before the try, so a JSON error reaches the caller.
		List<DataBean> dataList = new TypeToken<List<DataBean>>() {
		}.fromJson(jsonData);

		DeployResult result = new DeployResult();

		try {
			DeployExecutor.execute(result, context, originalUrlId, url, dataList, spider, dataDigest);
		} catch (Exception e) {
			ErrorLogger.logError(e);
			String message = e.getMessage();
			// Some exceptions have no message; toString at least yields the exception class name.
			if (message == null) {
				message = e.toString();
			}
			// A failed-deploy row needs both the crawl data id and its site id, so it is saved
			// only when both are known.
			if (crawlDataId != null && crawlDataSiteId != null) {
				DeployTableDao deployTableDao = context.getDeployTableDao();
				deployTableDao.saveFailedDeploy(crawlDataId, spider, crawlDataSiteId, originalUrlId, jsonData, url, dataDigest);
			}

			result.setSuccess(false);
			result.setMessage(message);
		}
		return result;
	}
}
