package app.crawler;

/**
 * The kinds of crawl log entries, with the type text the log table keeps.
 */
public enum LogType {
    DATA_CRAWL("dataCrawl"),
    FILE_DOWNLOAD("fileDownload"),
    FILE_DOWNLOAD_RETRY("fileDownloadRetry");

    private final String type;

    LogType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
