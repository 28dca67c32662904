package app.crawler;

import com.evsaro.crawler.model.Crawler_FileDownloadStatusTable;

/**
 * The download states of files that crawled records link to.
 */
public interface FileStatusStore {

    void saveStatus(Crawler_FileDownloadStatusTable status);

    Crawler_FileDownloadStatusTable loadStatus(Long id);
}
