package app.crawler;

import com.evsaro.crawler.model.Crawler_FileDownloadStatusTable;

/**
 * The download states of files that crawled records link to.
 */
public interface FileStatusStore {

    void saveStatus(Crawler_FileDownloadStatusTable status);

    Crawler_FileDownloadStatusTable loadStatus(Long id);

    /** Sets how often the download with the id was tried again. */
    default void updateRetryCount(Long id, int retryCount) {
        Crawler_FileDownloadStatusTable status = loadStatus(id);
        status.setRetryCount(retryCount);
        saveStatus(status);
    }
}
