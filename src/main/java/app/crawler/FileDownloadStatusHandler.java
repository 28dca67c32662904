/*
 * Receives progress reports from the file save plugin and turns each one into a persisted download
 * status record plus a log entry. A caller binds a status record and its current retry count with
 * attach before reports arrive, and may unbind it with detach. save reads the bound record on
 * every call, so it must not run while nothing is bound. Failed reports only raise the stored
 * retry count, up to the context's limit. Other reports overwrite the record's progress fields and
 * save it.
 */
package app.crawler;

import com.evsaro.crawler.model.Crawler_FileDownloadStatusTable;
import com.evsaro.plugin.FileSavePlugin;

public class FileDownloadStatusHandler implements FileSavePlugin.FileDownloadStatusService
{
    private ServiceContext context;

    private Crawler_FileDownloadStatusTable downloadStatus;

    private int retryCount;

    public FileDownloadStatusHandler(ServiceContext context)
    {
        this.context = context;
    }

    public void attach(int retryCount,
            Crawler_FileDownloadStatusTable downloadStatus)
    {
        this.downloadStatus = downloadStatus;
        this.retryCount = retryCount;
    }

    public void detach()
    {
        this.downloadStatus = null;
    }

    @Override
    public void save(FileSavePlugin.FileDownloadStatusBo bo)
    {
        // 0: downloading, 1: completed
        int integerStatus = 0;
        DownloadStatus status = DownloadStatus.STATUS_FILE_DOWNLOAD_DOWNLOADING;
        String message = bo.getMessage();
        // An attached exception marks the report as failed and replaces its message with the
        // exception's text, so the failure branch below is taken.
        if (bo.getE() != null)
        {
            bo.setFailure(true);
            bo.setMessage(bo.getE().toString());
            message = bo.getE().getMessage();
            Log2.error("File download failure, url: "
                    + this.downloadStatus.getCrawlUrl() + ", origin file: "
                    + this.downloadStatus.getOriginalFile() + ", " + message);
        }
        else
        {
            // Only a report at 100 percent or more counts as completed; for example, 99.9 leaves
            // the status as downloading.
            if (bo.getPercentage() >= 100.00D)
            {
                integerStatus = 1;
                status = DownloadStatus.STATUS_FILE_DOWNLOAD_COMPLETED;
            }
            else
            {
                integerStatus = 0;
            }
        }
        message = MessageResolver.getMessage("file.save.retry.times",
                this.retryCount) + ", " + message;
        // The plugin can also flag a failure without an exception. In either case the status
        // record itself is not saved here.
        if (bo.isFailure())
        {
            integerStatus = -1;
            status = DownloadStatus.STATUS_FILE_DOWNLOAD_FAILURE;
            // The count rises by one per failed report until it reaches the context limit, after
            // which further failures leave it unchanged.
            if (this.retryCount < this.context.getRetryCount())
            {
                ++this.retryCount;
                this.context.getFileStatusStore()
                        .updateRetryCount(this.downloadStatus.getId(),
                                this.retryCount);
            }
        }
        else
        {
            this.downloadStatus.setMessage(truncateMessage(message));
            this.downloadStatus.setPercentage(bo.getPercentage());
            this.downloadStatus.setRate(bo.getRate());
            this.downloadStatus.setStatus(integerStatus);
            this.downloadStatus.setDownloadFileLength(bo
                    .getDownloadFileLength());
            this.downloadStatus.setFileLength(bo.getFileLength());
            this.context.getFileStatusStore().saveStatus(this.downloadStatus);
        }

        this.context.getLogger().log(
                "DEFAULT_LOGS_SEQ",
                this.downloadStatus.getOriginalFile(),
                LogType.FILE_DOWNLOAD_RETRY, status, message);
    }

    /**
     * Caps messages at 800 characters; null, empty and shorter messages are returned unchanged.
     */
    private String truncateMessage(String message)
    {
        if ((message != null) && (!"".equals(message))
                && (message.length() > 800))
        {
            message = message.substring(0, 800);
        }
        return message;
    }
}
