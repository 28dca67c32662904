package app.crawler;

import com.evsaro.crawler.model.Crawler_CrawlDataExportTable;
import com.evsaro.crawler.model.Crawler_CrawlDataLogTable;
import com.evsaro.crawler.model.Crawler_CrawlDataTable;
import com.evsaro.crawler.model.Crawler_CrawlUrlExceptionTable;
import com.evsaro.crawler.model.Crawler_CrawlUrlTable;
import com.evsaro.crawler.model.Crawler_FileDownloadStatusTable;

import java.util.Map;

/**
 * Purges what crawling the site named by the "siteId" parameter left: its URLs, data, logs,
 * URL exceptions, exports and downloads. The site and its rules stay.
 */
public class PurgeCallback implements TaskRequest.Callback {

    private static final long serialVersionUID = 1L;

    private static final Class<?>[] RESOURCES = { Crawler_CrawlUrlTable.class, Crawler_CrawlDataTable.class,
            Crawler_CrawlDataLogTable.class, Crawler_CrawlUrlExceptionTable.class,
            Crawler_CrawlDataExportTable.class, Crawler_FileDownloadStatusTable.class };

    @Override
    public void run(ServiceContext context, Map<String, String> params) {
        Long siteId = Long.valueOf(params.get("siteId"));
        for (Class<?> table : RESOURCES) {
            context.getServerConfig().deleteAll(table, "siteId == :p0", siteId);
        }
    }
}
