package app.crawler;

import com.evsaro.crawler.model.Crawler_StatisticTable;

import java.util.List;

/**
 * The stored statistics: the count of a type on a date, added up over its rows.
 */
public class StatStore {

    private final ServiceContext context;

    public StatStore(ServiceContext context) {
        this.context = context;
    }

    /** The stored count; CacheMissException when nothing is stored for the type and date. */
    public Integer getCount(String type, String date) {
        List<Crawler_StatisticTable> rows =
                context.getServerConfig().query(Crawler_StatisticTable.class, "type == :p0 && date == :p1", type, date);
        if (rows.isEmpty()) {
            throw new CacheMissException(type + ">" + date);
        }
        int count = 0;
        for (Crawler_StatisticTable row : rows) {
            count += row.getCount() == null ? 0 : row.getCount();
        }
        return count;
    }
}
