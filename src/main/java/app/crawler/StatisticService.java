package app.crawler;

import com.evsaro.crawler.model.Crawler_StatisticTable;

import java.util.Arrays;
import java.util.Date;

/**
 * The statistics of a site as JSON: pages of its rows, chosen rows, their count; and taking
 * today's crawl data count into the aggregates.
 */
public class StatisticService {

    private final ServiceContext context;

    public StatisticService(ServiceContext context) {
        this.context = context;
    }

    private JsonBuilder json() {
        return new JsonBuilder().registerTypeAdapter(Date.class, new DateAdapter(context.getSettingsStore().getDateFormat()));
    }

    /** Rows start to start + limit of the site's statistics, newest first. */
    public String queryByPage(Long siteId, Integer start, Integer limit) {
        return TypeToken.toJsonWith(context.getServerConfig().query("select from " + Crawler_StatisticTable.class.getName()
                + " where siteId == :p0 order by createDate desc range " + start + "," + (start + limit), siteId), json());
    }

    /** The site's statistic rows with the ids given. */
    public String queryByGroups(Long siteId, Long[] ids) {
        return TypeToken.toJsonWith(context.getServerConfig().query(Crawler_StatisticTable.class,
                "siteId == :p0 && :p1.contains(id)", siteId, Arrays.asList(ids)), json());
    }

    public Integer count(Long siteId) {
        return (int) context.getServerConfig().count(Crawler_StatisticTable.class, "siteId == :p0", siteId);
    }

    /** Adds the crawl data counted for the site to today's, this month's and this year's rows. */
    public Boolean statistic(Long siteId) {
        Integer counted = context.getCounter().getCount(CounterKind.CRAWL_DATA.name(), String.valueOf(siteId));
        context.getStatisticsStore().saveAggregates(CounterKind.CRAWL_DATA.name(), new Date(), siteId, counted);
        return true;
    }
}
