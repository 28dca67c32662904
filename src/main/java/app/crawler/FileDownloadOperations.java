package app.crawler;

/**
 * The download states of the files that crawled records link to, as the JSON-RPC API gives them.
 */
public interface FileDownloadOperations {

    /** The download's status: its SPIDER_FILE_DOWNLOAD count. */
    Integer getDownloadStatus(Long fileDownloadId);

    /** Queues the count of a download. */
    boolean recordFileDownload(Long fileDownloadId);

    /** Rows page to page + size of the site's (null: every site's) downloads as JSON; null when none. */
    String listDownloadStatusesAsJson(Long siteId, Integer page, Integer size);
}
