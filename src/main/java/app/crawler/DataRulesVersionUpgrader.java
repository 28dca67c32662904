package app.crawler;

import com.evsaro.crawler.model.Crawler_DataRulesTable;
import com.evsaro.crawler.model.Crawler_DataRulesVerTable;
import com.evsaro.crawler.model.Crawler_SiteTable;

import java.util.List;

/**
 * Links every data rule of each site to the site's data rules version.
 */
public class DataRulesVersionUpgrader implements VersionInfo {

    @Override
    public String getVersion() {
        return "1.0";
    }

    @Override
    public String getTargetVersion() {
        return "1.1";
    }

    /**
     * Performs the migration: every data rule of each site is pointed at that
     * site's rules-version record and saved. A site with rules but no version record throws
     * NullPointerException, and updates already saved stay saved.
     */
    @Override
    public String apply(ServiceContext context) {
        List<Crawler_SiteTable> siteTables = context.getSiteDao().findAll();
        if (siteTables != null && !siteTables.isEmpty()) {
            for (Crawler_SiteTable siteTable : siteTables) {
                Crawler_DataRulesVerTable dataRulesVer = context.getVersionDao().findBySiteId(siteTable.getId());
                List<Crawler_DataRulesTable> listDataRules = context.getRulesDao().findBySiteId(siteTable.getId());
                if (listDataRules != null && !listDataRules.isEmpty()) {
                    for (Crawler_DataRulesTable dataRulesTable : listDataRules) {
                        dataRulesTable.setRulesVerId(dataRulesVer.getId());
                        context.getRulesDao().update(dataRulesTable);
                    }
                }
            }
        }
        // The message is fixed and does not reflect how many rows changed.
        return "Successfully updated to 1.1 version.";
    }

}
