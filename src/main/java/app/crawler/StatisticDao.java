package app.crawler;

import com.evsaro.crawler.model.Crawler_StatisticTable;

/**
 * The stored statistics (Crawler_StatisticTable rows).
 */
public class StatisticDao {

    private final ServiceContext context;

    public StatisticDao(ServiceContext context) {
        this.context = context;
    }

    /** The sum of the counts of the rows of the type and date (any site and period). */
    public Integer countEntries(String type, String date) {
        int total = 0;
        for (Crawler_StatisticTable row : context.getServerConfig().query(Crawler_StatisticTable.class,
                "type == :p0 && date == :p1", type, date)) {
            total += row.getCount() == null ? 0 : row.getCount();
        }
        return total;
    }
}
