package app.crawler;

import java.io.Serializable;

/**
 * One crawl log line waiting in a ListCache list.
 */
public class CrawlLogEntry implements Serializable {

    private static final long serialVersionUID = 1L;
}
