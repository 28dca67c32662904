/*
 * Holds the mutable progress of one crawl: the result site, collected records, parser
 * configuration, next and previous page queries, retry count, current page number and URL. Every
 * accessor reads or assigns one field directly, with no validation or synchronization, so callers
 * must keep the fields consistent with each other.
 */
package app.crawler;

import com.evsaro.crawler.bean.CrawlRecord;
import java.util.List;

public class CrawlState extends AbstractState {
    private CrawlResult site;
    /**
     * Null until setRecords is called; the same list object is stored and returned, not copied, so
     * changes made through getRecords show in this state.
     */
    private List<CrawlRecord> records;
    /**
     * Starts false, so a new state counts as unfinished until setFinished(true).
     */
    private boolean finished = false;
    private TaskConfig parser;
    private HtmlQuery nextPage;
    private HtmlQuery previousPage;
    /**
     * Starts at zero; only setRetryCount changes it, so counting retries is left to the caller.
     */
    private int retryCount = 0;
    /**
     * Pages are counted from one, so a fresh state points at the first page.
     */
    private int currentPage = 1;
    private String url;

    public CrawlResult getSite() {
        return this.site;
    }

    public void setSite(CrawlResult paramSite) {
        this.site = paramSite;
    }

    public List<CrawlRecord> getRecords() {
        return this.records;
    }

    public void setRecords(List<CrawlRecord> paramRecords) {
        this.records = paramRecords;
    }

    public boolean isFinished() {
        return this.finished;
    }

    public void setFinished(boolean paramFinished) {
        this.finished = paramFinished;
    }

    public TaskConfig getParser() {
        return this.parser;
    }

    public void setParser(TaskConfig paramParser) {
        this.parser = paramParser;
    }

    public HtmlQuery getNextPage() {
        return this.nextPage;
    }

    public void setNextPage(HtmlQuery paramNextPage) {
        this.nextPage = paramNextPage;
    }

    public HtmlQuery getPreviousPage() {
        return this.previousPage;
    }

    public void setPreviousPage(HtmlQuery paramPreviousPage) {
        this.previousPage = paramPreviousPage;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    public void setRetryCount(int paramRetryCount) {
        this.retryCount = paramRetryCount;
    }

    public int getCurrentPage() {
        return this.currentPage;
    }

    public void setCurrentPage(int paramCurrentPage) {
        this.currentPage = paramCurrentPage;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String paramUrl) {
        this.url = paramUrl;
    }
}
