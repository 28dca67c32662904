package app.crawler;

import com.evsaro.crawler.model.Crawler_FileDownloadStatusTable;

import java.util.Date;

/**
 * A download worker of the file-save runs (FileSaveDispatcher.runSavePlugin): setup stores a new
 * status row for the file (of the site the thread crawls, downloading, no retry yet), and the plugin's progress reports are
 * written into it (FileDownloadStatusHandler).
 */
public class FileDownloadTask extends FileDownloadStatusHandler {

    private final ServiceContext context;

    public FileDownloadTask(ServiceContext context) {
        super(context);
        this.context = context;
    }

    /**
     * @param crawlUrl the page (or URL template) the file's link was found with
     * @param originalFile the file's URL
     * @param startPos the bytes already downloaded (null: none)
     * @param endPos the file's length (null: not known)
     * @param subDir the folder the plugin saves into
     */
    public void setup(String crawlUrl, String originalFile, Long startPos, Long endPos, String subDir) {
        Crawler_FileDownloadStatusTable status = new Crawler_FileDownloadStatusTable();
        status.setSiteId(ProcessorRegistry.getInstance().getSiteId());
        status.setCrawlUrl(crawlUrl);
        status.setOriginalFile(originalFile);
        status.setFileSaveSubDir(subDir);
        status.setStatus(0);
        status.setPercentage(0D);
        status.setRetryCount(0);
        status.setDownloadFileLength(startPos);
        status.setFileLength(endPos);
        status.setCreateDate(new Date());
        context.getFileStatusStore().saveStatus(status);
        attach(0, status);
    }
}
