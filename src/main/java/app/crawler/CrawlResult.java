package app.crawler;

import com.evsaro.crawler.bean.CrawlRecord;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * A site prepared for crawling with its rules (built by CrawlRunner), and the state of one crawl
 * of it: the next page URL the rules found and how many pages were read.
 */
@Getter
@Setter
public class CrawlResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long siteId;
    /** The rule set's name (the site's), named in the warning when nothing was found. */
    private String label;
    /** The rules, as one list; the crawl reads the first. */
    private List<List<CrawlRecord>> pages = new ArrayList<List<CrawlRecord>>();
    /** The site's HTTP request settings (null: plain GETs) and the key its login cookies are cached under. */
    private CopyableRecord copyableRecord;
    private Long recordKey;
    /** When set, fetched pages are kept in the page cache under it. */
    private String cacheKey;
    /** Whether next pages are followed, and whether a page is read as a list of items. */
    private boolean paged;
    private boolean pagedMode;
    private boolean reversed;
    /** The most records a crawl returns; 0 for all. */
    private Integer limit = 0;
    /** How deep nested pages are followed. */
    private Integer maxDepth = 1;
    private int exceptionTimes;
    /** Pages read so far, and the last one counted. */
    private int pageCount;
    private transient Object countedPage;
    private String nextUrl;
    /** The URL-fetch plugin pages are fetched through; null: plain requests. */
    private FetchRequest plugin;

    /** The next page URL the rules found; null when there is none. */
    public String getUrl() {
        return nextUrl;
    }

    public boolean hasNextPage() {
        return nextUrl != null && !nextUrl.trim().isEmpty();
    }

    /** The rule lists, as the nested page handler calls them. */
    public List<List<CrawlRecord>> getChildLists() {
        return pages;
    }

    /** The HTTP request settings, as the nested page handler calls them. */
    public CopyableRecord getRecord() {
        return copyableRecord;
    }

    /** Counts page as read, once however often its rules run on it. */
    public void countPage(Object page) {
        if (page != countedPage) {
            countedPage = page;
            pageCount++;
        }
    }

    /** A deep copy, so a crawl's state never reaches the cached original. */
    public CrawlResult copy() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(this);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                return (CrawlResult) in.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Crawl could not be copied", e);
        }
    }
}
