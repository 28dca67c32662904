package app.crawler;

import java.util.List;

/**
 * Writes crawl log entries (Crawler_LogTable rows) of a log sequence and pages them back.
 */
public interface CrawlLogSink {

    String formatError(Exception e);

    String format(String pattern, Object... args);

    List<CrawlLogEntry> queryLogs(String seq, Integer start, Integer pageSize);

    void addPlainLog(String seq, String log);

    void addStatusLog(String seq, String errorLog, LogType type, DownloadStatus status);

    /** An entry with a status and a remark. */
    void log(String seq, String errorLog, LogType type, DownloadStatus status, String remark);

    void addTypeLog(String seq, String log, LogType type);

    void addMessageLog(String seq, String log);

    void addCheckedStatusLog(String seq, String errorLog, LogType type, DownloadStatus status);

    void addCheckedRemarkLog(String seq, String errorLog, LogType type, DownloadStatus status, String remark);

    void addCheckedTypeLog(String seq, String errorLog, LogType type);
}
