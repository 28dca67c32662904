package app.crawler;

import com.evsaro.crawler.model.Crawler_LogTable;

import java.util.Date;

/**
 * Writes crawl log entries (Crawler_LogTable rows) of a log sequence.
 */
public class CrawlLogWriter {

    private final ServiceContext context;

    public CrawlLogWriter(ServiceContext context) {
        this.context = context;
    }

    /** Logs message about url in the sequence seq, with the entry's type and status. */
    public void log(String seq, String url, LogType type, DownloadStatus status, String message) {
        Crawler_LogTable log = new Crawler_LogTable();
        log.setSeq(seq);
        log.setCreateDate(new Date());
        log.setLogs(message);
        log.setRemark(url);
        log.setType(type.getType());
        log.setStatus(status.getStatus());
        log.setColor(status.getColor());
        log.setIsUpdate(false);
        context.getServerConfig().save(log);
    }
}
