/*
 * Runs one rule crawl and fills the given TestResult with timings, records and warnings. A
 * TaskConfig is obtained either by fetching the url through RuleCrawler.fetchPage or by wrapping
 * the json string, and the first page is crawled into a shared record list. While the result is
 * paged and has a next page, further pages are fetched and crawled into the same list, unless the
 * context is cancelled. The collected records are then reversed, merged, limited, have their files
 * downloaded and are converted to DataBean groups for the TestResult.
 */
package app.crawler;

import com.evsaro.crawler.bean.CrawlRecord;
import com.evsaro.crawler.bean.DataBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 规则抓取引擎
 */
public final class Crawler implements CrawlExecutor {

	private ServiceContext context;

	public Crawler(ServiceContext context) {
		this.context = context;
	}

	/**
	 * @param crawlResult
	 *            抓取对象信息
	 * @param url
	 *            抓取的地址
	 * @param json
	 *            直接提交的json数据
	 * @param testResult
	 *            抓取结果
	 */
	@Override
	public void crawl(CrawlResult crawlResult, String url, String json, TestResult testResult)
    throws IOException {
		EventPublisher.instance().publish(new CrawlStartEvent());
		TaskConfig taskConfig = null;
		// Shared accumulator: every crawlPaged call below appends its records here, so pages add
		// up in fetch order.
		List<List<CrawlRecord>> dataBeanList = new ArrayList<List<CrawlRecord>>();
		boolean stopped = false;
		/***
		 * 在有json数据的情况下可以不需要进行url而直接抓取
		 */
		if (null == json) {
			/***
			 * 需要对url进行判断
			 */
			if (url != null && !"".equals(url)) {
				long start = System.currentTimeMillis();
				/**
				 * 进行第一次抓取，主要根据url取得到TaskConfig
				 */
				taskConfig = RuleCrawler.fetchPage(crawlResult, url, false, null, null);
				testResult.setDescription(taskConfig.getDescription());
				testResult.setTimeout(taskConfig.getTimeout());
				testResult.setRequestTime(System.currentTimeMillis() - start);
				testResult.setSource(taskConfig.getSource());
				testResult.setType(taskConfig.getType());
				// From here the config's type value stands in for url in the first crawlPaged
				// call.
				url = taskConfig.getType();
			}
		} else {
			/**
			 * 包装Json处理，将输入的json 字符串包装成为了TaskConfig
			 */
			taskConfig = new TaskConfig();
			taskConfig.setName(json);
		}

		long start = System.currentTimeMillis();
		/***
		 * 此处进行了筛选字符串并进行了转换
		 */
		RuleCrawler.crawlPaged(crawlResult.getPages().get(0), dataBeanList, crawlResult, taskConfig, 0, url, 0, false);
		testResult.setCrawlTime(System.currentTimeMillis() - start);
		int pageTime = 0;
		/**
		 * 当需要分页的时候，控制分页抓取
		 */
		while (crawlResult.isPaged() && crawlResult.hasNextPage() && (20 > pageTime++)) {
			if (context.isCancelled()) {
				// Recorded so the TestResult reports an early stop, while the pages already
				// crawled are still processed below.
				stopped = true;
				break;
			}
			start = System.currentTimeMillis();
			TaskConfig config = null;
			try {
				config = RuleCrawler.fetchPage(crawlResult, crawlResult.getUrl(), false, null, null);
			} catch (IOException e) {
				String message = MessageResolver.getMessage("crawl.url.exception", crawlResult.getUrl()) + ", msg:" + e.getMessage();
				// The failure is logged, then rethrown, so the later TestResult fields stay unset.
				context.getLogger().log("DEFAULT_LOGS_SEQ", crawlResult.getUrl(), LogType.DATA_CRAWL, DownloadStatus.FAILURE, message);
				throw e;
			}
			long temp = System.currentTimeMillis() - start;
			// Request and crawl times accumulate across pages instead of being replaced.
			testResult.setRequestTime(testResult.getRequestTime() + temp);
			// Source and type follow the last fetched page; a null config leaves the earlier
			// values.
			if (config != null && testResult != null) {
				testResult.setSource(config.getSource());
				testResult.setType(config.getType());
			}
			start = System.currentTimeMillis();
			RuleCrawler.crawlPaged(crawlResult.getPages().get(0), dataBeanList, crawlResult, config, 0, crawlResult.getUrl(), 0, false);
			/**
			 * 计算时间
			 */
			temp = System.currentTimeMillis() - start;
			testResult.setCrawlTime(testResult.getCrawlTime() + temp);
		}
		// The count is taken before reverse and merge, and the result count uses it. The limit
		// check uses the records left after the merge, and a limit of 0 means no cut. Reversal
		// comes before the cut, so the limit keeps the leading entries of the reversed order.
		int recordsNum = dataBeanList.size();
		testResult.setResultCount(recordsNum);
		/**
		 * 如果是反序，那么进行反序操作。
		 */
		if (crawlResult.isReversed()) {
			Collections.reverse(dataBeanList);
		}
		/***
		 * 完成了数据获取，如果是分页抓取完成后的后续操作。
		 * 需要将内容进行整合。
		 */
		if (crawlResult.isPaged() && !dataBeanList.isEmpty()) {
			// 分页时的abnormal merging
			dataBeanList = RuleCrawler.mergeRecordsByKey(dataBeanList);
		}
		//限制执行完成后最终返回的条目数
		if ((crawlResult.getLimit().intValue() != 0) && (dataBeanList.size() > crawlResult.getLimit().intValue()))
			dataBeanList = dataBeanList.subList(0, crawlResult.getLimit());
		//如果有包含文件则立即下载
		RuleCrawler.processFileItems(dataBeanList);

		testResult.setStopped(stopped);
		List<List<DataBean>> beanGroups = new ArrayList<List<DataBean>>();
		for (List<CrawlRecord> records : dataBeanList) {
			beanGroups.add(RuleCrawler.toDataBeans(records));
		}
		
		testResult.setRecords(beanGroups);
		// The warning is only set when a label exists and no record groups remain after the limit.
		if ((beanGroups == null || beanGroups.isEmpty()) && crawlResult.getLabel() != null) {
			testResult.setWarning(MessageResolver.getMessage("crawl.data.label.return.null", crawlResult.getLabel()));
		}

		String susUrl = crawlResult.getUrl();
		if (susUrl != null && !"".equals(susUrl.trim())) {
			testResult.setUrl(susUrl);
		}
	}
}
