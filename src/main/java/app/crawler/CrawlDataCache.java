package app.crawler;

import com.evsaro.crawler.model.Crawler_CrawlDataExportTable;

import java.util.List;
import java.util.Map;

/**
 * The field maps of the data export: for a site and an export type, which crawled field goes
 * out under which name.
 */
public interface CrawlDataCache {

    void saveValues(Long siteId, Long rulesVerId, String type, Map<String, String> values);

    List<Crawler_CrawlDataExportTable> loadTables(Long siteId, String type);

    /** The site's map for the type, through the cache. */
    Map<String, String> getFieldMap(Long siteId, String type);

    void evictValues(Long siteId, String type);
}
