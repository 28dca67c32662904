/*
 * Crawls pages by rule and reports the results. fetchPage downloads a page, or returns a cached
 * task, using the copyable record's cookies, headers and method and an optional plugin. crawlPaged
 * and fetchAndParse split rule rows and hand them to RuleExecutor, and resolveNextLink turns
 * system variables into the next page URL. crawlAndCallback serialises the extracted records and
 * posts them to a callback URL. Login state is shared through the ProcessorRegistry cookie store
 * and through the cache map keyed by record key, which isCachedPageMatch and fetchWithReferer
 * refresh.
 */
package app.crawler;

import com.evsaro.crawler.bean.CrawlRecord;
import com.evsaro.crawler.bean.DataBean;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * 根据采集规则抓取网页
 */
public final class RuleCrawler {
	/**
	 * Resolved once when the class initialises, so the holder's service context must be ready
	 * before any method here runs; every loader, cache, counter and setting below comes from it.
	 */
	private static ServiceContext services = AppContextHolder.getInstance().getServiceContext();
    /**
     * Uses find, so a match anywhere in the text counts; DOTALL lets '.' cross line breaks. A null
     * or empty regex gives false rather than matching everything, and the pattern is compiled
     * again on each call.
     */
    public static final boolean matchesRegex(final String text, final String regex) {
		if (regex == null || "".equals(regex)) {
			return false;
		}
		final Pattern p = Pattern.compile(regex, Pattern.DOTALL);
		final Matcher m = p.matcher(text);
		return m.find();
	}
    /**
     * Splits rows into auxiliary and main lists and extracts the auxiliary rows first, so their
     * results sit on the CrawlState before the main rows run. Returns -1 if the auxiliary step
     * fails, otherwise the state's result code. visibleOnly picks the filter: isActive rows when
     * true, isVisible rows when false.
     */
    private static final int fetchAndParse(final List<CrawlRecord> source, final List<List<CrawlRecord>> target, final CrawlResult result, final TaskConfig parser, final Integer nowPage, final String currentUrl, final int testCount, final boolean isConvert,
			final boolean needContent, final boolean visibleOnly) {
		boolean hasPrev = false;
		boolean hasNext = false;
		final List<CrawlRecord> hiddenRecords = new ArrayList<>();
		final List<CrawlRecord> visibleRecords = new ArrayList<>();
		if (visibleOnly) {
			for (final CrawlRecord row : source) {
				if (row.isActive()) {
					// The checks are else-if, so a row flagged as both previous and next only sets
					// hasPrev.
					if (row.isPreviousLink()) {
						hasPrev = true;
					} else if (row.isNextLink()) {
						hasNext = true;
					}
					if (row.isAuxiliary()) {
						hiddenRecords.add(row);
					}else {
						visibleRecords.add(row);
					}
				}
			}
		} else {
			for (final CrawlRecord row : source) {
				if (row.isVisible()) {
					if (row.isAuxiliary()) {
						hiddenRecords.add(row);
					} else {
						visibleRecords.add(row);
					}
					if (row.isPreviousLink()) {
						hasPrev = true;
					} else if (row.isNextLink()) {
						hasNext = true;
					}	
				}
			}
		}
		// A new state per call, with error log and content cleared so nothing carries over between
		// pages.
		final CrawlState crawl = new CrawlState();
		crawl.setCurrentUrl(currentUrl);
		crawl.setErrorLog(null);
		crawl.setContent(null);
		crawl.setTaskName(parser.getName());
		crawl.setSite(result);
		crawl.setParser(parser);
		Document doc = null;
		// The text from parser.getName() is parsed as HTML at most once and shared by the
		// next-page and previous-page wrappers; it is parsed only when some row needs one of them.
		if (hasNext) {
			doc = Jsoup.parse(parser.getName());
			crawl.setNextPage(new HtmlDocument(doc));
		}
		if (hasPrev) {
			if (doc == null) {
				doc = Jsoup.parse(parser.getName());
			}
			crawl.setPreviousPage(new HtmlExtractor2(doc));
		}
		final List<CrawlRecord> hiddenResult = new ArrayList<>();
		if (hiddenRecords != null && !hiddenRecords.isEmpty()) {
			// Auxiliary rows start at depth 0 and run up to the result's max depth; on failure the
			// method returns before any main row is extracted or anything is added to target.
			RuleExecutor.extractRecords(crawl, hiddenResult, hiddenRecords, 0, result.getMaxDepth(), isConvert);
			if (crawl.hasFailed()) {
				return -1;
			}
		}
		// Set even when empty, so the main extraction always sees the auxiliary results list.
		crawl.setRecords(hiddenResult);
		// Paged extraction writes into target itself using nowPage and testCount; the other path
		// builds one list and appends it only when extraction did not fail.
		if(needContent) {
			RuleExecutor.extractPaged(crawl, target, visibleRecords, nowPage, testCount, isConvert);
		} else {
			final List<CrawlRecord> records = new ArrayList<>();
			RuleExecutor.extractRecords(crawl, records, visibleRecords, nowPage, result.getMaxDepth(), isConvert);
			if (!crawl.hasFailed()) {
				target.add(records);
			}
		}
		return crawl.getResultCode();
	}
    /**
     * Always uses active rows, with result.isPagedMode() deciding paged extraction. When the code
     * is -1 and target is non-empty, resolveNextLink runs on a scratch list, so only result's next
     * URL changes and target gets no extra list.
     */
    public static final int crawlPaged(final List<CrawlRecord> source, final List<List<CrawlRecord>> target, final CrawlResult result, final TaskConfig parser, final Integer nowPage, final String currentUrl, final int testCount, final boolean isConvert) {
		final int resultCode = fetchAndParse(source, target, result, parser, nowPage, currentUrl, testCount, isConvert, result.isPagedMode(), true);
		if (resultCode == -1 && target != null && !target.isEmpty()) {
			final List<List<CrawlRecord>> tempRecords = new ArrayList<>();
			resolveNextLink(source, tempRecords, result, parser, currentUrl);
		}
		return resultCode;
	}
	/**
	 * Runs a non-paged, converted extraction at page 0 and reads two type "2" system variables
	 * from the first list: the next-link expression and the page limit. Clearing the next URL
	 * first means every early return leaves it null.
	 */
	public static final void resolveNextLink(final List<CrawlRecord> source, final List<List<CrawlRecord>> target, final CrawlResult result, final TaskConfig parser, final String currentUrl) {
		result.setNextUrl(null);
		fetchAndParse(source, target, result, parser, 0, currentUrl, 0, true, false, false);
		if (target == null || target.isEmpty()) {
			return;
		}
		final List<CrawlRecord> records = target.get(0);
		String nextUrlRule = null;
		String nextPageMaxTimes = null;
		// If a variable appears more than once, the last row wins.
		for (final CrawlRecord row : records) {
			if ("2".equals(row.getType()) && "SYS_VAR_NEXTLINKEXPRESS".equals(row.getName())) {
				nextUrlRule = row.getValue();
			} else if ("2".equals(row.getType()) && "SYS_VAR_NEXTPAGEMAXTIMES".equals(row.getName())) {
				nextPageMaxTimes = row.getValue();
			}
		}
		final int page = result.getPageCount();
		int pageTimes = 0;
		// A missing or empty limit means 0, which means no limit; a non-numeric value throws
		// NumberFormatException.
		if (nextPageMaxTimes != null && !"".equals(nextPageMaxTimes)) {
			pageTimes = Integer.parseInt(nextPageMaxTimes);
		}
		// Continues only while the pages counted so far are below the limit: with a limit of 5,
		// page 4 goes on and page 5 stops.
		if (nextUrlRule != null && !"".equals(nextUrlRule) && (pageTimes == 0 || page < pageTimes)) {
			// Matches a placeholder such as ${page(1,10)} or ${page(1,10,100)}; the separators may
			// be ASCII commas, fullwidth commas or spaces. Group 1 is begin, group 2 the increment
			// and group 4 an optional end bound.
			final Pattern p = Pattern.compile("\\$\\{page\\((\\d+)[,\uff0c ]+(\\d+)([,\uff0c ]+(\\d+))?\\)\\}");
			Matcher m = p.matcher(nextUrlRule);
			if (m.find()) {
				final int begin = Integer.parseInt(m.group(1));
				final int increment = Integer.parseInt(m.group(2));
				int nextPage = 0;
				if (m.group(3) == null) {
					// For example begin 1, increment 10 and page 2 give 1 + 2 * 10 = 21.
					nextPage = begin + page * increment;
				} else {
					// With an end bound the value is worked out the same way, and a value above the
					// end clears the next URL and stops.
					nextPage = begin + page * increment;
					// With begin 1, increment 10 and end 100, page 9 gives 91 and goes on, while
					// page 10 gives 101.
					final int endPage = Integer.parseInt(m.group(4));
					if (nextPage > endPage) {
						result.setNextUrl(null);
						return;
					}
				}
				// Only the first placeholder is replaced; appendTail keeps the rest of the
				// expression unchanged.
				final StringBuffer buf = new StringBuffer();
				m.appendReplacement(buf, String.valueOf(nextPage));
				m.appendTail(buf);
				nextUrlRule = buf.toString();
			}
			// The result is kept only if it starts with http or https, has no whitespace and has
			// no ${...} left. For example, an expression whose page placeholder did not match the
			// pattern still holds ${ and becomes null.
			if (Pattern.compile("^https?\\S*$").matcher(nextUrlRule).find()) {
				m = Pattern.compile("\\$\\{(.*?)\\}").matcher(nextUrlRule);
				if (m.find()) {
					nextUrlRule = null;
				}
			} else {
				nextUrlRule = null;
			}
			result.setNextUrl(nextUrlRule);
		}
	}
    /**
     * Joins the values of rows that share getIndex across all lists, in list order, and writes the
     * joined values into the rows of the first list, which are changed in place and returned as
     * the only element. source must be non-empty, and indexes not present in the first list are
     * dropped.
     */
    public static final List<List<CrawlRecord>> mergeRecordsByKey(final List<List<CrawlRecord>> source) {
		String value = null;
		String key = null;
		final Map<String, String> hm = new HashMap<String, String>();
		for (final List<CrawlRecord> list : source) {
			for (final CrawlRecord row : list) {
				if (hm.containsKey(row.getIndex())) {
					value = hm.get(row.getIndex());
					key = row.getValue();
					final String mergePattern = row.getMergePattern();
					// Without a merge pattern, values are joined with a newline, so "a" then "b"
					// gives "a\nb".
					if (mergePattern == null || "".equals(mergePattern)) {
						value += "\n" + key;
					} else {
						// "C1, C2" appends with the text between the markers, so "a" then "b"
						// gives "a, b"; a pattern with only C2 keeps the latest value; a lone C1,
						// or no marker at all, keeps the earlier value.
						final Pattern p = Pattern.compile("(C1(.*?)C2)|(C1)|(C2)", Pattern.DOTALL);
						final Matcher m = p.matcher(mergePattern);
						if (m.find()) {
							final String c1 = m.group(2);
							final String c2 = m.group(4);
							if (c1 != null) {
								value += c1 + key;
							} else if (c2 != null) {
								value = key;
							}
						}
					}
				} else {
					value = row.getValue();
				}
				hm.put(row.getIndex(), value);
			}
		}
		final List<List<CrawlRecord>> result = new ArrayList<List<CrawlRecord>>();
		final List<CrawlRecord> records = source.get(0);
		for (final CrawlRecord row : records) {
			row.setValue(hm.get(row.getIndex()));
		}
		result.add(records);
		return result;
	}
    /**
     * Passes each file-item row, together with its whole list, to the file processor; a null or
     * empty target does nothing.
     */
    public static final void processFileItems(final List<List<CrawlRecord>> target) {
		if (target == null || target.isEmpty()) {
			return;
		}
		for (final List<CrawlRecord> records : target) {
			for (final CrawlRecord row : records) {
				if (row.isFileItem()) {
					services.getFileProcessor().processItem(row, records);
				}
			}
		}
	}
    /**
     * Returns true when there is no copyable record or when its description (the text to look for)
     * or email (the request URL) is blank. It also returns true when a page fetched with the
     * cached cookie rules contains that text. Otherwise it logs in through fetchWithReferer,
     * caches the new cookie rules under key and returns false.
     */
    public static final boolean isCachedPageMatch(final ProcessorRegistry processor, final Long key, final String currentUrl, final CopyableRecord copyable) throws IOException {
		if (copyable == null) {
			return true;
		}
		final String path = copyable.getDescription();
		final String loginUrl = copyable.getEmail();
		final String loginAgent = copyable.getUrl();
		final Map<String, String> headers = new HashMap<String, String>();
		List cacheNames = null;
		// A cache miss leaves cacheNames null, which skips the probe request and leads straight to
		// the login branch.
		try {
			cacheNames = (List) services.getCacheMap().get(key);
		} catch (CacheMissException e) {
		}
		if (path != null && !"".equals(path) && loginUrl != null && !"".equals(loginUrl)) {
			if (copyable.getPhoneBook() != null) {
				// Phone book entries go in first, so a non-blank label then replaces any
				// User-Agent entry they held.
				headers.putAll(copyable.getPhoneBook());
			}
			if (copyable.getLabel() != null && !"".equals(copyable.getLabel())) {
				headers.put("User-Agent", copyable.getLabel());
			}
			final CookieStore2 cookieStore = processor.getCookieStore();
			TaskConfig parser = null;
			if (cacheNames != null) {
				cookieStore.setCachedRules(cacheNames);
				final PageLoader loader = services.getPageLoader();
				final HttpRequestConfig httpRequest = new HttpRequestConfig();
				httpRequest.setUserAgent(loginAgent);
				httpRequest.setUrl(loginUrl);
				httpRequest.setFormParams(headers);
				httpRequest.setCookieStore(cookieStore);
				httpRequest.setRetryCount(services.getRetryCount());
				httpRequest.setReadTimeout(services.getReadTimeout());
				httpRequest.setProxy(services.getProxy());
				// Failures are counted as URL failures before being rethrown to the caller.
				try {
					parser = loader.fetch(httpRequest);
				} catch (final IOException e) {
					services.getCounter().increment(1, CounterKind.SPIDER_URL_FAILURE_COUNT.name());
					throw e;
				}
			}
			// A missing page, or one whose text lacks the description, counts as logged out.
			if (parser == null || parser.getName() == null || parser.getName().indexOf(path) == -1) {
				fetchWithReferer(processor, currentUrl, copyable);
				final List newList = UrlRules.findRules(cookieStore, new URL(currentUrl));
				if (newList != null && !newList.isEmpty()) {
					services.getCacheMap().put(key, newList);
				}
				return false;
			}
		}
		return true;
	}
    /**
     * Sends a first fetch to the owner URL, then either a POST with the address as body (when the
     * owner placeholder is "POST") or a second fetch. It then stores the values the cookie store
     * holds for that URL as the copyable's options. The owner URL must be non-null, and every
     * IOException is counted and rethrown.
     */
    public static final void fetchWithReferer(final ProcessorRegistry processor, final String currentUrl, final CopyableRecord copyable) throws IOException {
		final String loginUrl = copyable.getOwner();
		final String loginAgent = copyable.getUrl();
		final String loginHeaders = copyable.getLabel();
		final String loginBody = copyable.getAddress();
		final Map<String, String> headers = new HashMap<String, String>();
		// Referer is sent only when the owner URL differs from the page being crawled.
		if (!loginUrl.equals(currentUrl)) {
			headers.put("Referer", currentUrl);
		}
		if (loginHeaders != null && !"".equals(loginHeaders)) {
			headers.put("User-Agent", loginHeaders);
		}
		// Added after User-Agent, so a phone book entry with the same key replaces it.
		if (copyable.getPhoneBook() != null) {
			headers.putAll(copyable.getPhoneBook());
		}
		final PageLoader loader = services.getPageLoader();
		final HttpRequestConfig httpRequest = new HttpRequestConfig();
		httpRequest.setUserAgent(loginAgent);
		httpRequest.setUrl(loginUrl);
		httpRequest.setFormParams(headers);
		httpRequest.setCookieStore(processor.getCookieStore());
		httpRequest.setRetryCount(services.getRetryCount());
		httpRequest.setReadTimeout(services.getReadTimeout());
		httpRequest.setProxy(services.getProxy());
		try {
			loader.fetch(httpRequest);
		} catch (final IOException e) {
			services.getCounter().increment(1, CounterKind.SPIDER_URL_FAILURE_COUNT.name());
			throw e;
		}
		try {
			if ("POST".equalsIgnoreCase(copyable.getOwnerPlaceholder())) {
				httpRequest.setBody(loginBody);
				loader.load(httpRequest);
			} else {
				loader.fetch(httpRequest);
			}
			final Map<String, String> dynamicParams = UrlRules.findValueMap(processor.getCookieStore(), new URL(loginUrl));
			copyable.setOptions(dynamicParams);
		} catch (final IOException e) {
			services.getCounter().increment(1, CounterKind.SPIDER_URL_FAILURE_COUNT.name());
			throw e;
		}
	}
    /**
     * Returns the cached task when isCached is set and cacheKey finds one. Otherwise it builds the
     * request from the copyable record, refreshes cookie rules for region "2", fetches through the
     * plugin or the page loader, counts the URL and caches a non-empty result under the result's
     * cache key.
     */
    public static final TaskConfig fetchPage(final CrawlResult result, final String url, final boolean isCached, final String cacheKey, final String referrer) throws IOException {
		if (isCached && cacheKey != null) {
			final TaskConfig parser = services.getRuleService().findTask(cacheKey);
			if (parser != null) {
				return parser;
			}
		}
		Map<String, String> headers = null;
		String userAgent = null;
		String requestBody = null;
		String requestMethod = "GET";
		final CopyableRecord copyable = result.getCopyableRecord();
		// A blank note is ignored, so the loader's default user agent applies.
		if (copyable != null && copyable.getNote() != null && !"".equals(copyable.getNote().trim())) {
			userAgent = copyable.getNote();
		}
		TaskConfig parser = new TaskConfig();
		parser.setSource(userAgent);
		final ProcessorRegistry processor = ProcessorRegistry.getInstance();
		final CookieStore2 cookieStore = processor.getCookieStore();
		List cachedList = null;
		if (copyable != null) {
			HttpCookieUtils.addCookies(cookieStore, copyable.getCode());
			headers = copyable.getAttributes();
			// The label is passed to the plugin as the body and, on the plain path, set as the
			// User-Agent header.
			requestBody = copyable.getLabel();
			requestMethod = copyable.getSubtitle();
			// Region "2" reuses cookie rules cached by record key. When none are cached, it logs
			// in, making a second attempt after an IOException, and caches the rules it finds.
			// When rules are cached and the record is enabled, isCachedPageMatch checks the
			// session, and the cache is read again if it logged in.
			if (copyable.getRegion() != null && copyable.getRegion().equals("2")) {
				try {
					cachedList = (List) services.getCacheMap().get(result.getRecordKey());
				} catch (final CacheMissException e) {
				}
				if (cachedList == null) {
					try {
						fetchWithReferer(processor, url, copyable);
					}catch(final IOException e) {
						fetchWithReferer(processor, url, copyable);
					}
					cachedList = UrlRules.findRules(cookieStore, new URL(url));
					if (cachedList != null && !cachedList.isEmpty()) {
						services.getCacheMap().put(result.getRecordKey(), cachedList);
					}
				} else {
					if (copyable.isEnabled()) {
						if (!isCachedPageMatch(processor, result.getRecordKey(), url, copyable)) cachedList = (List) services.getCacheMap().get(result.getRecordKey());
					}
					cookieStore.setCachedRules(cachedList);
				}
			}
		}
		// A configured plugin id replaces the result's plugin on every call; a non-numeric id
		// throws NumberFormatException.
		final String pluginId = services.getSettingsStore().getProperty("system.property.urlfetchPluginId");
		if (pluginId != null && !"".equals(pluginId)) {
			final PluginConfigLoader pluginConfigLoader = new PluginConfigLoader() {};
			result.setPlugin(pluginConfigLoader.getPluginConfig(Long.valueOf(pluginId)));
		}
		// The plugin path needs both a name and a URL, and it fills parser in place with the
		// dynamic value read from the cookie store.
		if (result.getPlugin() != null && result.getPlugin().getPluginName() != null && result.getPlugin().getPluginUrl() != null) {
			final String dynamicValue = UrlRules.findValue(cookieStore, new URL(url));
			services.getPluginFetcher().fetch(parser, result.getPlugin(), url, requestMethod, headers, dynamicValue, requestBody, userAgent, cookieStore);
		} else {
			if (headers == null) {
				headers = new HashMap<String, String>();
			}
			if (requestBody != null && !"".equals(requestBody)) {
				headers.put("User-Agent", requestBody);
			}
			final HttpRequestConfig httpRequest = new HttpRequestConfig();
			httpRequest.setUserAgent(userAgent);
			httpRequest.setUrl(url);
			httpRequest.setFormParams(headers);
			httpRequest.setCookieStore(cookieStore);
			httpRequest.setRetryCount(services.getRetryCount());
			httpRequest.setReadTimeout(services.getReadTimeout());
			httpRequest.setProxy(services.getProxy());
			// Only "POST", in any case, goes through load; a null method falls through to fetch.
			if ("POST".equalsIgnoreCase(requestMethod)) {
				parser = services.getPageLoader().load(httpRequest);
			} else {
				parser = services.getPageLoader().fetch(httpRequest);
			}
		}
		// Counted on every non-cached path, whatever the page contained.
		services.getCounter().increment(1, CounterKind.SPIDER_URL_COUNT.name());
		if (parser.getName() != null && !"".equals(parser.getName())) {
			// An existing type is kept; otherwise the request URL becomes the type.
			parser.setType(parser.getType() != null ? parser.getType() : url);
			if (result.getCacheKey() != null) {
				services.getRuleService().putTask(result.getCacheKey(), parser);
			}
		}
		return parser;
	}
    /**
     * Returns null when there is no callback URL. Otherwise it matches rules to detect an error,
     * adds paging and log parameters, serialises all record lists or only the first as JSON, and
     * posts them. If posting throws, the fallback post runs when the message names the protocol
     * exception class; otherwise the message itself is returned.
     */
    public static final String crawlAndCallback(final PageItem fetchResult, final TaskConfig parser, final CallbackRequest callbackRequest, final Long recordKey, final String recordUrl, final String currentUrl, final List<List<CrawlRecord>> target, final String status, final String next, final String referrer, final Integer maxDepth, final boolean returnAll, final Long crawlDataLogId, final boolean isFirstReturn, final int exceptionTimes, final int operationTimes) {
		if (callbackRequest == null || callbackRequest.getCallbackUrl() == null) {
			Log2.debug(MessageResolver.getMessage("crawlDataReturn.callback.info.error"));
			return null;
		}
		boolean isError = false;
		String errorLog = null;
		// Error detection runs only with both a parser and a fetch result; pageCount is the number
		// of record lists.
		if (parser != null && fetchResult != null) {
			int pageCount = 0;
			if (target != null) {
				pageCount = target.size();
			}
			final RuleMatchResult result = services.getRuleService().matchRules(fetchResult, target, recordKey, currentUrl, parser.getTimeout(), pageCount);
			isError = result.isError();
			if (isError) {
				errorLog = result.getErrorLog();
			}
		}
		if (next != null) {
			callbackRequest.putParam("nextLink", next);
		}
		if (maxDepth != null) {
			callbackRequest.putParam("pageTimes", String.valueOf(maxDepth));
		}
		if (crawlDataLogId != null) {
			callbackRequest.putParam("crawlDataLogId", String.valueOf(crawlDataLogId));
		}
		// isFirstReturn is sent only when true, while exceptionTimes is always sent.
		if (isFirstReturn) {
			callbackRequest.putParam("isFirstReturn", String.valueOf(isFirstReturn));
		}
		callbackRequest.putParam("exceptionTimes", String.valueOf(exceptionTimes));
		String jsonString = null;
		final List<List<DataBean>> list = new ArrayList<List<DataBean>>();
		Long rulesVerId = 0L;
		// On error or with no records, crawlData stays null and rulesVerId stays 0; otherwise
		// rulesVerId comes from the first record of the first list.
		if (!isError && target != null && !target.isEmpty()) {
			// Runs before conversion, so whatever the file processor sets on the rows is what gets
			// serialised.
			processFileItems(target);
			final List<CrawlRecord> row = target.get(0);
			rulesVerId = row.get(0).getRuleVerId();
			if (returnAll) {
				for (final List<CrawlRecord> records : target) {
					final List<DataBean> rows = toDataBeans(records);
					list.add(rows);
				}
			} else {
				final List<DataBean> rows = toDataBeans(target.get(0));
				list.add(rows);
			}
			if (!list.isEmpty()) {
				jsonString = TypeToken.toJson(list);
			}
		}
		callbackRequest.putParam("rulesVerId", String.valueOf(rulesVerId));
		if (status != null) {
			callbackRequest.putParam("status", status);
		}
		String result = null;
		try {
			result = postCallbackResult(services, callbackRequest, recordKey, recordUrl, currentUrl, jsonString, callbackRequest.getCallbackUrl(), operationTimes, isError, errorLog);
		} catch (final CallbackException e) {
			ErrorLogger.logError(e);
			if (e.getMessage().indexOf("com.caucho.hessian.io.HessianProtocolException") != -1) {
				result = postCallbackData(callbackRequest, jsonString, recordKey, recordUrl, currentUrl, isError, errorLog);
			} else {
				result = e.getMessage();
			}
		}
		return result;
	}
    /**
     * Sends the callback parameters and the fixed fields as single-element arrays set as request
     * headers through load. The fixed fields are put last, so they override same-named callback
     * parameters. An IOException is logged and null is returned.
     */
    private static final String postCallbackData(final CallbackRequest callbackRequest, final String content, final Long recordKey, final String recordUrl, final String currentUrl, final boolean isError, final String errorLog) {
		String response = null;
		final Map<String, String[]> requestParam = new HashMap<String, String[]>();
		if (callbackRequest.getParams() != null && !callbackRequest.getParams().isEmpty()) {
			for (final String name : callbackRequest.getParams().keySet()) {
				requestParam.put(name, new String[] { callbackRequest.getParams().get(name) });
			}
		}
		requestParam.put("crawlData", new String[] { content });
		requestParam.put("crawlUrl", new String[] { currentUrl });
		requestParam.put("originalUrl", new String[] { recordUrl });
		requestParam.put("originalUrlId", new String[] { String.valueOf(recordKey) });
		requestParam.put("isError", new String[] { String.valueOf(isError) });
		if (errorLog != null) {
			requestParam.put("errorLog", new String[] { errorLog });
		}
		final HttpRequestConfig httpRequestConfig = new HttpRequestConfig();
		httpRequestConfig.setUrl(callbackRequest.getCallbackUrl());
		httpRequestConfig.setHeaders(requestParam);
		httpRequestConfig.setRetryCount(services.getRetryCount());
		httpRequestConfig.setReadTimeout(services.getReadTimeout());
		httpRequestConfig.setProxy(services.getProxy());
		try {
			response = services.getPageLoader().load(httpRequestConfig).getName();
		} catch (final IOException e) {
			ErrorLogger.logError(e);
		}
		Log2.debug(response);
		return response;
	}
	/**
	 * When operationTimes is 0, the callback parameters are merged in after the fixed fields, so
	 * they win, and everything is posted through a new sender. Otherwise the request object and
	 * the fields go to sendRequest. An IOException is logged and the response stays null.
	 */
	private static final String postCallbackResult(final ServiceContext context, final CallbackRequest callbackRequest, final Long recordKey, final String recordUrl, final String currentUrl, final String content, final String callbackUrl, final int operationTimes,
			final boolean isError, final String errorLog) {
		String response = null;
		final Map<String, String> requestParam = new HashMap<String, String>();
		requestParam.put("crawlData", content);
		requestParam.put("crawlUrl", currentUrl);
		requestParam.put("originalUrl", recordUrl);
		requestParam.put("originalUrlId", String.valueOf(recordKey));
		requestParam.put("isError", String.valueOf(isError));
		if (errorLog != null) {
			requestParam.put("errorLog", errorLog);
		}
		try {
			if (operationTimes == 0) {
				final CallbackSender sender = context.getCallbackClient().createSender();
				requestParam.putAll(callbackRequest.getParams());
				response = sender.post(requestParam, callbackUrl);
			} else {
				response = context.getCallbackClient().sendRequest(callbackRequest, requestParam, callbackUrl);
			}
		} catch (final IOException e) {
			ErrorLogger.logError(e);
		}
		return response;
	}
    /**
     * Copies index, name and value of each record not marked skipped, keeping list order.
     */
    public static List<DataBean> toDataBeans(final List<CrawlRecord> target) {
		final List<DataBean> rows = new ArrayList<DataBean>();
		for (final CrawlRecord record : target) {
			if (record.isSkipped()) {
				continue;
			}
			final DataBean dataBean = new DataBean();
			dataBean.setIndex(record.getIndex());
			dataBean.setName(record.getName());
			dataBean.setValue(record.getValue());
			rows.add(dataBean);
		}
		return rows;
	}
}
