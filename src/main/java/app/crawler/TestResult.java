package app.crawler;

import com.evsaro.crawler.bean.DataBean;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * What trying a site's rules gave: the page (content, the URL reached, its charset), the records,
 * the next page URL, the timings in milliseconds, and the runner's output.
 */
@Getter
@Setter
public class TestResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The page, or the text report that replaces it. */
    private String content;
    /** The URL the page came from (after redirects), and the one asked for. */
    private String type;
    private String url;
    /** The page's charset. */
    private String source;
    private String description;
    private String headerInfo;
    private String nextUrl;
    private String warning;
    private String output;
    private List<List<DataBean>> resultList;
    /** Records found, and the records a page gave (0: the records were not paged). */
    private int totalCount;
    private int pageSize;
    /** The fetch's timeout flag: not 0 when the page was cut short. */
    private int timeout;
    private boolean stopped;
    private long requestTime;
    private long crawlTime;
    private long fetchTime;
    private long parseTime;
    private long saveTime;

    /** Whether the fetch timed out. */
    public boolean isTimeout() {
        return timeout != 0;
    }

    /** The page's charset, as the servlets call it. */
    public String getCharset() {
        return source;
    }

    /** The fetch time, as the view code servlet calls it. */
    public Long getCostTime() {
        return requestTime;
    }

    /** The records, as the crawler sets them. */
    public void setRecords(List<List<DataBean>> records) {
        this.resultList = records;
    }

    /** The number of records, as the crawler sets it. */
    public void setResultCount(int count) {
        this.totalCount = count;
    }
}
