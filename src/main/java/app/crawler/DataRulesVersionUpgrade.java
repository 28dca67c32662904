/*
 * Migrates stored data from version 1.1 to 1.2. For each site, it takes the id of the first record
 * returned by the latest-version query. That id is written into every URL check of the site that
 * has error rules defined, and each check is saved. Sites without rule versions or URL checks are
 * skipped, and the same success message is returned even when no site exists.
 */
package app.crawler;

import com.evsaro.crawler.model.Crawler_DataRulesVerTable;
import com.evsaro.crawler.model.Crawler_SiteTable;
import com.evsaro.crawler.model.Crawler_UrlCheckTable;

import java.util.List;

/**
 * 1.1版本向1.2版本升级功能：
 * 	遍历所有的站点，获取数据规则最新版本id，赋值给此站点下所有定义了错误提示规则的url检查记录。
 */
public class DataRulesVersionUpgrade implements VersionInfo {

	@Override
	public String getVersion() {
		return "1.1";
	}

	@Override
	public String getTargetVersion() {
		return "1.2";
	}

	@Override
	public String apply(ServiceContext services) {
		List<Crawler_SiteTable> sites = services.getSiteDao().findAll();
		if (sites == null || sites.isEmpty()) {
			return "Successfully updated to 1.2 version.";
		}
		for (Crawler_SiteTable siteTable : sites) {
			List<Crawler_DataRulesVerTable> ruleVersions = services
					.getVersionDao().findLatestVersion(siteTable.getId());
			if (ruleVersions == null || ruleVersions.isEmpty()) {
				continue;
			}
			// Only the first element of the returned list is used.
			Long latestVerId = ruleVersions.get(0).getId(); 
			List<Crawler_UrlCheckTable> urlChecks = services.getUrlCheckService()
					.findBySiteId(siteTable.getId());
			if (urlChecks == null || urlChecks.isEmpty()) {
				continue;
			}	
			for (Crawler_UrlCheckTable urlCheck : urlChecks) {
				if (urlCheck.getDefinitionErrorRules() == null) {
					continue;
				}
				urlCheck.setRulesVerId(latestVerId);
				services.getUrlCheckService().updateUrlCheck(urlCheck);
			}
		}
		return "Successfully updated to 1.2 version.";
	}

}
