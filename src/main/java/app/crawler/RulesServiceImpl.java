/*
 * Stores, imports, exports and tests the crawl rule rows (Crawler_DataRulesTable) of one rules
 * version of a site. Imports parse JSON with TypeToken and, when no version id is given, use the
 * site's version from the version DAO. Each incoming row is matched against stored rows by name
 * and label type (the xpath import tries the id first) to decide between update and insert. Label
 * type "2" marks next-link rows, and saveNextLinkVariables keeps three SYS_VAR_ rows for them.
 * Test methods run a test service or runner from the shared ServiceContext and turn the TestResult
 * into display text.
 */
package app.crawler;

import com.newcrawler.plugin.urlfetch.js.UrlFetchPluginService;
import com.evsaro.crawler.bean.DataBean;
import com.evsaro.crawler.model.Crawler_DataRulesTable;
import com.evsaro.crawler.model.Crawler_SiteTable;
import com.evsaro.plugin.UrlFetchPlugin;
import com.evsaro.plugin.bo.UrlFetchPluginBo;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Holds no state beyond the context, so all persistence and test execution depend on what that
 * context returns at call time.
 */
public final class RulesServiceImpl implements RulesService {
	
	/**
	 * Supplies the DAOs, server config, test service, crawl runner and runner factory used below;
	 * it is set once by the constructor.
	 */
	private ServiceContext context;
	
	public RulesServiceImpl(ServiceContext context) {
		this.context = context;
	}
	
	@Override
	public boolean applyNextLinkRules(Long siteId, Long rulesVerId, Long[] ids, String matchRules) {
		return context.getRulesDao().applyNextLink(siteId, rulesVerId, ids, matchRules);
	}
	
	@Override
	public boolean importRulesJson(Long siteId, Long rulesVerId, String json) {
		List<Crawler_DataRulesTable> list = new TypeToken<List<Crawler_DataRulesTable>>(){}.fromJson(json);
		// Resolves the site's own version; if findBySiteId returns null, getId throws
		// NullPointerException.
		if (rulesVerId == null) {
			rulesVerId = context.getVersionDao().findBySiteId(siteId).getId();
		}
		for (Crawler_DataRulesTable obj : list) {
			// A null or empty label type becomes "1", so the row is treated as an ordinary row by
			// the else branch and by the lookup below.
			if (StringUtils.isEmpty(obj.getLabelType())) {
				obj.setLabelType("1");
			}
			if ("2".equals(obj.getLabelType())) {
				if ("SYS_VAR_NEXTLINKMATCHRULES".equals(obj.getName())) {
					// Example: with siteId 7, a match-rules default of "7" is cleared to null. A
					// non-numeric default makes Long.valueOf throw NumberFormatException.
					if (obj.getDefaultValue() != null && !"".equals(obj.getDefaultValue())) {
						if (Long.valueOf(obj.getDefaultValue()).equals(siteId)) { //过滤掉自身的ID。
							obj.setDefaultValue(null);
						}
					}
				}
			}
			else {
				// The nested flag is compared ignoring case, so "TRUE" also counts.
				if ("true".equalsIgnoreCase(obj.getIsNested())) {
					if (siteId.equals(obj.getNestedSiteId())) { //如果是自身的页面，setNestedSiteId设置为null。
						obj.setNestedSiteId(null);
					}
				}
			}
			ServerConfig config = context.getServerConfig(); 
			// Any id carried in the JSON is discarded. The stored row with the same name and label
			// type in this version supplies the id, or null forces an insert, so JSON exported
			// from another version cannot overwrite rows by id.
			Crawler_DataRulesTable existing = context.getRulesDao().findTable(rulesVerId, obj.getName(), obj.getLabelType());
			if (existing == null) {
				obj.setId(null);
			}
			else {
				obj.setId(existing.getId());
			}
			// Version and site always come from the arguments and override whatever the JSON
			// carried.
			obj.setRulesVerId(rulesVerId);
			obj.setSiteId(siteId);
			if (obj.getId() == null) {
				config.save(obj);
			}
			else {
				config.update(obj);
			}
		}
		// Runs only after all rows are saved.
		context.getSiteDao().markChanged(siteId);
		return true;
	}
	
	@Override
	public String exportRulesAsJson(Long siteId, Long rulesVerId) {
		// Returns the DAO's rows for the site and version as a JSON array.
		List<Crawler_DataRulesTable> list = context.getRulesDao().exportRules(siteId, rulesVerId);
		return TypeToken.toJson(list);
	}
	
	@Override
	public String exportRulesAsText(Long siteId, Long rulesVerId) {
		// Produces the same JSON serialization as exportRulesAsJson.
		List<Crawler_DataRulesTable> rules = context.getRulesDao().exportRules(siteId, rulesVerId);
		return TypeToken.toJson(rules);
	}

	@Override
	public boolean saveNextLinkVariables(Long siteId, Long rulesVerId, String linkExpress, String maxTimes, String matchRules) {
		boolean isInvokeOnImport = false;
		RulesTableDao rulesTableDao = context.getRulesDao();
		// Only this path sets isInvokeOnImport, which suppresses the three findTable lookups
		// below.
		if (rulesVerId == null) {
			rulesVerId = context.getVersionDao().findBySiteId(siteId).getId();
			isInvokeOnImport = true;
		}
		String labelType = "2";
		Crawler_DataRulesTable obj = null;
		if (!isInvokeOnImport) {
			obj = rulesTableDao.findTable(rulesVerId, "SYS_VAR_NEXTLINKEXPRESS", labelType);
		}
		if (obj == null) {
			obj = new Crawler_DataRulesTable();
			obj.setRulesVerId(rulesVerId);
			obj.setLabelType(labelType);
			obj.setName("SYS_VAR_NEXTLINKEXPRESS");
			obj.setDefaultValue(linkExpress);
			obj.setLabelCombination(linkExpress);
			obj.setSearchMode("label");
			obj.setIndex(Integer.MAX_VALUE);
			rulesTableDao.insertTable(obj);
		}
		else {
			obj.setDefaultValue(linkExpress);
			obj.setLabelCombination(linkExpress);
			rulesTableDao.updateTable(obj);
		}
		
		// Resetting obj is required: on the null-version path no lookup runs, and the previous row
		// would otherwise be updated under the wrong name instead of a new row being inserted.
		obj = null;
		if (!isInvokeOnImport) {
			obj = rulesTableDao.findTable(rulesVerId, "SYS_VAR_NEXTPAGEMAXTIMES", labelType);
		}
		if (obj == null) {
			obj = new Crawler_DataRulesTable();
			obj.setRulesVerId(rulesVerId);
			obj.setLabelType(labelType);
			obj.setName("SYS_VAR_NEXTPAGEMAXTIMES");
			obj.setDefaultValue(maxTimes);
			obj.setLabelCombination(maxTimes);
			obj.setSearchMode("label");
			obj.setIndex(Integer.MAX_VALUE);
			rulesTableDao.insertTable(obj);
		}
		else {
			obj.setDefaultValue(maxTimes);
			obj.setLabelCombination(maxTimes);
			rulesTableDao.updateTable(obj);
		}
		
		obj = null;
		if (!isInvokeOnImport) {
			obj = rulesTableDao.findTable(rulesVerId, "SYS_VAR_NEXTLINKMATCHRULES", labelType);
		}
		if (obj == null) {
			obj = new Crawler_DataRulesTable();
			obj.setRulesVerId(rulesVerId);
			obj.setLabelType(labelType);
			obj.setName("SYS_VAR_NEXTLINKMATCHRULES");
			obj.setDefaultValue(matchRules);
			obj.setLabelCombination(matchRules);
			obj.setSearchMode("label");
			obj.setIndex(Integer.MAX_VALUE);
			rulesTableDao.insertTable(obj);
		}
		else {
			obj.setDefaultValue(matchRules);
			obj.setLabelCombination(matchRules);
			rulesTableDao.updateTable(obj);
		}
		// Always true; failures surface only as exceptions from the DAO.
		return true;
	}

	@Override
	public Long addRulesTable(RulesTableParams params) {
		Crawler_DataRulesTable obj = new Crawler_DataRulesTable(
				params.getId(), 
				params.getRulesType(), 
				params.getParentId(), 
				params.getRulesVerId(), 
				params.getIsAbsolute(), 
				params.getGroupId(), 
				params.getSortOrder(), 
				params.getStep(), 
				params.getRemark(), 
				params.getCreator(), 
				params.getCreateTime(), 
				params.getModifier(), 
				params.getModifyTime(),
				params.getLabelType(), 
				params.getName(), 
				params.getDefaultValue(), 
				params.getLabelCombination(), 
				params.getNestedSiteId(), 
				params.getIsNested(), 
				params.getSearchMode(), 
				params.getField21(), 
				params.getField22(), 
				params.getField23(), 
				params.getField24(), 
				params.getField25(), 
				params.getField26(), 
				params.getField27(), 
				params.getField28(), 
				params.getField29(), 
				params.getField30(), 
				params.getField31(), 
				params.getField32(), 
				params.getField33(), 
				params.getField34(), 
				params.getField35(), 
				params.getField36(), 
				params.getField37(), 
				params.getField38(), 
				params.getField39(), 
				params.getField40(), 
				params.getField41(), 
				params.getField42(), 
				params.getField43(), 
				params.getField44(), 
				params.getAbsoluteUrlRegex(), 
				params.getAbsoluteUrlBase(), 
				params.getField47(), 
				params.getField48(), 
				params.getField49(), 
				params.getField50(), 
				params.getField51(), 
				params.getField52(), 
				params.getField53(), 
				Integer.valueOf(1000), 
				params.getSelectExpress(), 
				params.getSelectType()
		);//Index赋默认值.
		// Without a version in params, the version of params.getSiteId() is used.
		if (obj.getRulesVerId() == null) {
			obj.setRulesVerId(context.getVersionDao().findBySiteId(params.getSiteId()).getId());
		}
		return context.getRulesDao().insertTable(obj);
	}

	@Override
	public boolean importXpathRules(Long siteId, Long rulesVerId, String json) {
		if (rulesVerId == null) {
			rulesVerId = context.getVersionDao().findBySiteId(siteId).getId();
		}
		List<Map<String, String>> list = new TypeToken<List<Map<String, String>>>(){}.fromJson(json);
		RulesTableDao rulesTableDao = context.getRulesDao();
		// Used as a set: it starts with every stored row id of the version and loses each id that
		// gets updated.
		Map<Long, Long> allIds = new HashMap<Long, Long>();
		List<Crawler_DataRulesTable> current = rulesTableDao.listTables(rulesVerId);
		if (current != null) {
			for (Crawler_DataRulesTable row : current) {
				allIds.put(row.getId(), row.getId());
			}
		}
		// One params object is reused across all entries; the loop resets id, name, select fields,
		// label type, nested flag, default and combination on each pass. Fields never set here
		// keep whatever RulesTableParams starts with.
		RulesTableParams params = new RulesTableParams();
		params.setSiteId(siteId);
		params.setRulesVerId(rulesVerId);
		params.setRulesType("xpath");
		for (Map<String, String> obj : list) {
			String id = obj.get("id");
			String name = obj.get("name");
			String selectExpress = obj.get("selectExpress");
			String selectType = obj.get("selectType");
			String labelType = obj.get("labelType");
			// Whitespace-only label types also count as blank, because the value is trimmed before
			// the check.
			if (labelType == null || "".equals(labelType.trim())) {
				labelType = "1";
			}
			params.setId(null);
			params.setName(name);
			params.setSelectExpress(selectExpress);
			params.setSelectType(selectType);
			params.setLabelType(labelType);
			// Label type "2" entries become nested rows with empty default and combination; all
			// others get null for these three.
			if (labelType != null && "2".equals(labelType)) {
				params.setIsNested("true"); //嵌套规则
				params.setDefaultValue("");
				params.setLabelCombination("");
			}
			else {
				params.setIsNested(null);
				params.setDefaultValue(null);
				params.setLabelCombination(null);
			}
			Crawler_DataRulesTable rules = null;
			// Matching by id first lets an import rename a row of this version not yet matched (an
			// id of another version or site addresses none). Only without a hit does it fall
			// back to name plus label type. A non-numeric id throws NumberFormatException.
			if (id != null && allIds.containsKey(Long.valueOf(id))) {
				rules = rulesTableDao.findTableById(Long.valueOf(id));
				if (rules != null) {
					rules.setName(name); //重命名
				}
			}
			if (rules == null) {
				rules = rulesTableDao.findTable(rulesVerId, name, labelType);
			}
			// On this update path only the select fields change from the entry. searchMode,
			// isAbsolute and the absolute URL fields take the params values, which this method
			// never sets. Label type, nested flag, default and combination keep their stored
			// values.
			if (rules != null) {
				rules.setSelectExpress(params.getSelectExpress());
				rules.setSelectType(params.getSelectType());
				rules.setSearchMode(params.getSearchMode());
				rules.setIsAbsolute(params.getIsAbsolute());
				rules.setAbsoluteUrlBase(params.getAbsoluteUrlBase());
				rules.setAbsoluteUrlRegex(params.getAbsoluteUrlRegex());
			}
			else {
				// A new row gets the params values with a null id and index 1000, so it is
				// inserted below.
				rules = new Crawler_DataRulesTable(
						params.getId(), 
						params.getRulesType(), 
						params.getParentId(), 
						params.getRulesVerId(), 
						params.getIsAbsolute(), 
						params.getGroupId(), 
						params.getSortOrder(), 
						params.getStep(), 
						params.getRemark(), 
						params.getCreator(), 
						params.getCreateTime(), 
						params.getModifier(), 
						params.getModifyTime(),
						params.getLabelType(), 
						params.getName(), 
						params.getDefaultValue(), 
						params.getLabelCombination(), 
						params.getNestedSiteId(), 
						params.getIsNested(), 
						params.getSearchMode(), 
						params.getField21(), 
						params.getField22(), 
						params.getField23(), 
						params.getField24(), 
						params.getField25(), 
						params.getField26(), 
						params.getField27(), 
						params.getField28(), 
						params.getField29(), 
						params.getField30(), 
						params.getField31(), 
						params.getField32(), 
						params.getField33(), 
						params.getField34(), 
						params.getField35(), 
						params.getField36(), 
						params.getField37(), 
						params.getField38(), 
						params.getField39(), 
						params.getField40(), 
						params.getField41(), 
						params.getField42(), 
						params.getField43(), 
						params.getField44(), 
						params.getAbsoluteUrlRegex(), 
						params.getAbsoluteUrlBase(), 
						params.getField47(), 
						params.getField48(), 
						params.getField49(), 
						params.getField50(), 
						params.getField51(), 
						params.getField52(), 
						params.getField53(), 
						Integer.valueOf(1000), 
						params.getSelectExpress(), 
						params.getSelectType()
				);
			}
			if (rules.getId() == null) {
				rulesTableDao.insertTable(rules);
			}
			else {
				// Removing the id keeps this row out of the final delete.
				allIds.remove(rules.getId());
				rulesTableDao.updateTable(rules);
			}
			// Example: an entry named "page" sets the link expression to "${page}" and clears max
			// times and match rules.
			if (labelType != null && "2".equals(labelType)) {
				this.saveNextLinkVariables(siteId, rulesVerId, "${" + name + "}", null, null);
			}
		}
		// Deletion is skipped when every stored row was matched; the array is sized to the set, so
		// toArray fills it exactly.
		if (allIds.size() > 0) {
			Long[] rulesIds = new Long[allIds.size()];
			rulesTableDao.deleteTables(siteId, rulesVerId, allIds.keySet().toArray(rulesIds));
		}
		return true;
	}

	@Override
	public boolean updateRulesTable(RulesTableParams params) {
		RulesTableDao rulesTableDao = context.getRulesDao();
		Crawler_DataRulesTable old = rulesTableDao.findTableById(params.getId());
		Crawler_DataRulesTable obj = new Crawler_DataRulesTable(
				params.getId(), 
				params.getRulesType(), 
				params.getParentId(), 
				params.getRulesVerId(), 
				params.getIsAbsolute(), 
				params.getGroupId(), 
				params.getSortOrder(), 
				params.getStep(), 
				params.getRemark(), 
				params.getCreator(), 
				params.getCreateTime(), 
				params.getModifier(), 
				params.getModifyTime(),
				params.getLabelType(), 
				params.getName(), 
				params.getDefaultValue(), 
				params.getLabelCombination(), 
				params.getNestedSiteId(), 
				params.getIsNested(), 
				params.getSearchMode(), 
				params.getField21(), 
				params.getField22(), 
				params.getField23(), 
				params.getField24(), 
				params.getField25(), 
				params.getField26(), 
				params.getField27(), 
				params.getField28(), 
				params.getField29(), 
				params.getField30(), 
				params.getField31(), 
				params.getField32(), 
				params.getField33(), 
				params.getField34(), 
				params.getField35(), 
				params.getField36(), 
				params.getField37(), 
				params.getField38(), 
				params.getField39(), 
				params.getField40(), 
				params.getField41(), 
				params.getField42(), 
				params.getField43(), 
				params.getField44(), 
				params.getAbsoluteUrlRegex(), 
				params.getAbsoluteUrlBase(), 
				params.getField47(), 
				params.getField48(), 
				params.getField49(), 
				params.getField50(), 
				params.getField51(), 
				params.getField52(), 
				params.getField53(), 
				old.getIndex(), 
				params.getSelectExpress(), 
				params.getSelectType()
		);
		return rulesTableDao.updateTable(obj);
	}
	
	@Override
	public boolean deleteRulesTables(Long siteId, Long rulesVerId, Long[] ids) {
		return context.getRulesDao().deleteTables(siteId, rulesVerId, ids);
	}

	@Override
	public String getTestResultSummary(Long siteId, Long rulesVerId, String url, String html, Long[] ids) {
		TestResult testData = this.runRulesTest(siteId, rulesVerId, url, html, ids);
		int contentChars = 0;
		if (testData.getContent() != null) {
			contentChars = testData.getContent().length();
		}
		long fetchTime = testData.getFetchTime();
		long parseTime = testData.getParseTime();
		long saveTime = testData.getSaveTime();
		NumberFormat sizeFormat = new DecimalFormat("#,##0.###");
		String crawlResultStr = "";
		if (testData.getTotalCount() > 0) {
			crawlResultStr += "Content-Length：" + sizeFormat.format(contentChars / 1024.0) + "KB\r\n";
		}
		crawlResultStr += MessageResolver.getMessage("test.crawl.time", fetchTime, parseTime, saveTime) + "\r\n";
		crawlResultStr += testData.getContent();
		return crawlResultStr;
	}
	
	/**
	 * Replaces the result's content with a text report: the next-URL line, an optional header
	 * block, then either the raw content when there are no records, or numbered records with
	 * per-page summaries. Example: pageSize 2 and 5 records give summaries after records 2 and 4,
	 * then one for page 3 for the leftover record. With pageSize 0 there is a single result2
	 * summary with page count 1.
	 */
	public TestResult runRulesTest(Long siteId, Long rulesVerId, String url, String html, Long[] ids) {
		try {
			TestResult result = context.getRulesTestService().runTest(siteId, rulesVerId, url, html, ids);
			
			StringBuffer sb = new StringBuffer();
			// A null next URL is shown as the "not matched" message rather than the text "null".
			String nextUrlResult = result.getNextUrl() == null ? MessageResolver.getMessage("crawlRules.test.next.url.notMatch") : result.getNextUrl();
			sb.append(MessageResolver.getMessage("crawlRules.test.next.url", nextUrlResult));
			sb.append("\r\n");
			if (result.getHeaderInfo() != null) {
				sb.append("\r\n");
				sb.append(result.getHeaderInfo());
				sb.append("\r\n");
				sb.append("\r\n");
			}

			int totalCount = result.getTotalCount();
			int count = 0;
			int pageCount = 0;
			int c = 1;
			int pageSize = result.getPageSize();
			List<List<DataBean>> resultList = result.getResultList();
			if (resultList == null || resultList.isEmpty()) {
				sb.append(result.getContent());
				sb.append("\r\n");
			}
			else {
				sb.append(MessageResolver.getMessage("crawl.html.test.total", totalCount));
				sb.append("\r\n----------------------------------------------------------------------\r\n");
				for (List<DataBean> record : resultList) {
					sb.append(c + ".\r\n");
					c++;
					for (DataBean bean : record) {
						String value = bean.getValue();
						String v = "";
						if (value != null) {
							// Line breaks written as "<br>" become CRLF; a null value is shown as
							// empty.
							v = value.replaceAll("<br>", "\r\n");
						}
						sb.append("Data:[" + bean.getName() + ">" + v + "]\r\n");
					}
					sb.append("----------------------------------------------------------------------\r\n");
					count++;
					// The pageSize check avoids a modulo by zero and leaves every record on one
					// page.
					if (pageSize != 0 && count % pageSize == 0) {
						pageCount++;
						count = 0;
						sb.append(MessageResolver.getMessage("crawl.html.test.result1", pageCount, pageSize));
						sb.append("\r\n");
					}					
				}
				// A remaining partial page is counted and reported after the loop.
				if (count != 0) {
					pageCount++;
					if (pageSize == 0) {
						sb.append(MessageResolver.getMessage("crawl.html.test.result2", pageCount));
						sb.append("\r\n");
					}
					else {
						sb.append(MessageResolver.getMessage("crawl.html.test.result1", pageCount, pageSize));
						sb.append("\r\n");
					}
				}
				if (result.isTimeout()) {
					sb.append(MessageResolver.getMessage("crawl.html.test.timeout"));
					sb.append("\r\n");
				}
			}
			
			// When records exist, the runner's original content is not part of the report.
			result.setContent(sb.toString());
			
			return result;
		}
		catch (IOException e) {
			// Only IOException is caught here; runtime exceptions from the test service reach the
			// caller.
			ErrorLogger.logError(e);
			// The error is logged and, as in runSiteTest, shown as the result's content.
			TestResult failed = new TestResult();
			failed.setContent(e.toString());
			return failed;
		}
	}

	@Override
	public String getNextUrlTestSummary(Long siteId, Long rulesVerId, String url, Long[] ids) {
		// Created up front so that the catch block can record the error text on it; after a
		// failure the timings are those of a fresh TestResult.
		TestResult result = new TestResult();
		Crawler_SiteTable site = context.getSiteDao().findById(siteId);
		if (site == null) {
			return MessageResolver.getMessage("site.not.found");
		}
		else {
			String crawlResultStr = "";
			// buildCrawl runs outside the try, so its exceptions propagate instead of becoming
			// content.
			CrawlResult crawl = context.getCrawlRunner().buildCrawl(site, rulesVerId, ids);
			try {
				RulesTestRunner runner = context.getTestRunnerFactory().create(null);
				String crawlJson = TypeToken.toJson(crawl);
				result = runner.run(crawlJson, url);
			}
			catch (Exception e) {
				result.setContent(e.toString());
				ErrorLogger.logError(e);
			}
			int contentChars = result.getContent().length();
			long fetchTime = result.getFetchTime();
			long parseTime = result.getParseTime();
			long saveTime = result.getSaveTime();
			NumberFormat sizeFormat = new DecimalFormat("#,##0.###");
			String nextUrlResult = result.getNextUrl() == null ? MessageResolver.getMessage("crawlRules.test.next.url.notMatch") : result.getNextUrl();
			if (result.getTotalCount() > 0) {
				crawlResultStr += "Content-Length：" + sizeFormat.format(contentChars / 1024.0) + "KB\r\n";
			}
			crawlResultStr += MessageResolver.getMessage("test.crawl.time", fetchTime, parseTime, saveTime) + "\r\n";
			crawlResultStr += result.getContent() + "\r\n";
			crawlResultStr += MessageResolver.getMessage("crawlRules.test.next.url", nextUrlResult);
			return crawlResultStr;
		}
	}
	
	@Override
	public String unsupportedOperation(Long siteId, Long rulesVerId, String json) {
		Log2.log("not implements.");
		return null;
	}

	/**
	 * Runs the site's default crawl (no version or ids) once against the URL. A missing site or a
	 * runner failure comes back as a result whose content is the message or the error text.
	 */
	public TestResult runSiteTest(Long siteId, String url) {
		TestResult result = new TestResult();
		Crawler_SiteTable site = context.getSiteDao().findById(siteId);
		if (site == null) {
			result.setContent(MessageResolver.getMessage("site.not.found"));
			return result;
		}

		CrawlResult crawl = context.getCrawlRunner().buildCrawl(site);
		
		// Created before the try so that the finally block can read its output; exceptions from
		// the factory or buildCrawl propagate.
		RulesTestRunner runner = context.getTestRunnerFactory().create(null);
		try {
			String crawlJson = TypeToken.toJson(crawl);
			result = runner.runOnce(crawlJson, url);
		}
		catch (Exception e) {
			result.setContent(e.toString());
			ErrorLogger.logError(e);
			return result;
		}
		finally {
			// A finally block also runs after the return in the catch, so the runner output is
			// attached on both paths.
			result.setOutput(runner.getResultOutput());
		}

		return result;
	}

	@Override
	public boolean updateRuleFields(Long siteId, Long rulesVerId, Long tableId, String key, String value) {
		return context.getRulesDao().updateFields(siteId, rulesVerId, tableId, key, value);
	}
	
	@Override
	public String fetchUrlContent(Long siteId, String url, String filterRegex) { //返回JSON字符串: content为测试结果，出错时为异常信息。
		String acceptFormat = null;
		String userAgent = null;
		String refererHeader = null;
		String cookie = null;
		Map<String, String> attrMap = null;
		Crawler_SiteTable siteTable = context.getSiteDao().findById(siteId);
		if (siteTable == null) {
			throw new QueueException(MessageResolver.getMessage("site.not.found"));
		}
		else {
			// With no request record, accept format, user agent, referer, cookie and attributes
			// all stay null.
			if (siteTable.getHttpRequestId() != null) {
				CopyableRecord request = context.getHttpRequestDao().findById(siteTable.getHttpRequestId());
				if (request != null) {
					acceptFormat = request.getSubtitle();
					userAgent = request.getCode();
					refererHeader = request.getLabel();
					cookie = request.getNote();
					attrMap = request.getAttributes();
				}
			}
			
			Map<String, String> paramMap = new HashMap<String, String>();
			// The filter regex is passed as an exclude filter; both timeouts are given as the
			// string "5000".
			paramMap.put("js.filter.regexs", filterRegex);
			paramMap.put("js.filter.type", "exclude");
			paramMap.put("timeout.javascript", "5000");
			paramMap.put("timeout.connection", "5000");
			
			UrlFetchPlugin plugin = new UrlFetchPluginService();
			
			Map<String, Object> map;
			TestResult result;
			try {
				map = plugin.execute(new UrlFetchPluginBo(paramMap, attrMap, url, acceptFormat, userAgent, refererHeader, cookie));
				result = runRulesTest(siteId, null, url, (String) map.get("content"), null);
			}
			catch (IOException e) {
				String err = e.toString();
				// Since runRulesTest handles its own IOException, this catch covers the fetch; the
				// returned JSON then holds only the content key, carrying the error text.
				map = new HashMap<String, Object>();
				result = new TestResult();
				result.setContent(err);
				ErrorLogger.logError(e);
			}
			
			map.put("content", result.getContent());
			
			return TypeToken.toJson(map);
		}
	}
	
	@Override
	public Object runRulesTestForward(Long siteId, Long rulesVerId, String url, String html, Long[] ids) {
		return this.runRulesTest(siteId, rulesVerId, url, html, ids);
	}
	
	@Override
	public Object runSiteTestForward(Long siteId, String url) {
		return this.runSiteTest(siteId, url);
	}
	
}
