package app.crawler;

import com.evsaro.crawler.model.Crawler_FileDownloadStatusTable;

/**
 * A download worker of the retries (FileSaveDispatcher.retryDownload): the plugin's progress
 * reports are written into the stored status row, counting on from the tries made so far.
 */
public class FileRetryTask extends FileDownloadStatusHandler {

    public FileRetryTask(ServiceContext context) {
        super(context);
    }

    public void setup(int tryTime, Crawler_FileDownloadStatusTable status) {
        attach(tryTime, status);
    }
}
