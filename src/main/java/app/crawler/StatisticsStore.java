package app.crawler;

import com.evsaro.crawler.model.Crawler_StatisticTable;

import java.util.Date;
import java.util.List;

/**
 * Counts crawl events per day and site, and keeps day, month and year aggregates.
 */
public interface StatisticsStore {

    void saveDailyStat(int scope, String type, Long siteId);

    void saveStatByKey(int scope, String type, Long siteId);

    void saveAggregates(String type, Date createDate, Long siteId, Integer count);

    boolean existsStat(String type, String date, Long siteId);

    List<Crawler_StatisticTable> queryStatistics(Long siteId, String type, String date, Integer pageNum,
            Integer pageSize);

    int getStatCount(String type, String date);
}
