package app.crawler;

import java.util.Date;

import lombok.Data;

/**
 * One line of a schedule report or crawl-log page: what a crawl task queued, fetched and stored.
 */
@Data
public class CrawlLogItem {

    private Long id;
    private Long siteId;
    private String taskName;
    private String queueName;
    private Double rate;
    private int status;
    private Integer urlQueueIn;
    private Integer urlQueueOut;
    private Integer urlQueueRunning;
    private Integer dataCount;
    private Integer deploySuccess;
    private Integer urlException;
    private Integer rulesError;
    private Date createDate;
    private Date updateDate;
    private Date finishDate;
    private Date endDate;
}
