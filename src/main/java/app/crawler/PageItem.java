package app.crawler;

import java.io.Serializable;

import lombok.Data;

/**
 * A URL of a site taken from the crawl queue to be crawled.
 */
@Data
public class PageItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long siteId;
    private String url;
}
