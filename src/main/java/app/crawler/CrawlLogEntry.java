package app.crawler;

import java.io.Serializable;

import lombok.Data;

/**
 * One crawl log line, as the log pages and ListCache lists carry it.
 */
@Data
public class CrawlLogEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long key;
    private String logs;
    private String status;
    private String color;
    private String type;
    private Boolean isUpdate;
    private long timestamp;
}
