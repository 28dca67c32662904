package app.crawler;

import java.io.Serializable;

/**
 * A site prepared for crawling with its rules.
 */
public class CrawlResult implements Serializable {

    private static final long serialVersionUID = 1L;
}
