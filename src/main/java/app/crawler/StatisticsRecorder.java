/*
 * Records crawl statistics in two places: counters in the context's StatisticsCounter, keyed by
 * day and site, and Crawler_StatisticTable rows accessed through JDO. Aggregated counts are
 * upserted per day, month and year. Reads use a paged id query followed by a bulk load of detached
 * records. Every method that opens a PersistenceManager closes it in a finally block.
 */
package app.crawler;

import com.evsaro.crawler.model.Crawler_StatisticTable;

import java.util.Date;
import java.util.List;

import javax.jdo.PersistenceManager;
import javax.jdo.Query;

public class StatisticsRecorder implements StatisticsStore
{
    private ServiceContext context;

    public StatisticsRecorder(ServiceContext context)
    {
        this.context = context;
    }

    @Override
    public void saveDailyStat(int scope, String type, Long siteId)
    {
        // The day string is formatted in the configured time zone. Both a per-site key (day,
        // underscore, site id) and a site-wide day key are then incremented, so one call bumps two
        // counters.
        String date = DateFormatter.format(new Date(), "yyyy-MM-dd",
                this.context.getSettingsStore().getTimeZone());
        StatisticsCounter counter = this.context.getCounter();
        counter.increment(scope, type, date + "_" + siteId);
        counter.increment(scope, type, date);
    }

    @Override
    public void saveStatByKey(int scope, String type, Long siteId)
    {
        // Calls without a site id are ignored; otherwise the counter key is the site id as decimal
        // text.
        if (siteId == null)
        {
            return;
        }
        StatisticsCounter counter = this.context.getCounter();
        counter.increment(scope, type, "" + siteId);
    }

    @Override
    public void saveAggregates(String type, Date createDate, Long siteId,
            Integer count)
    {
        // Each granularity formats the date differently, so the day, month and year calls update
        // separate rows tagged with periods D, M and Y.
        upsertStat(
                type,
                DateFormatter.format(createDate, "yyyy-MM-dd",
                        this.context.getSettingsStore().getTimeZone()), siteId,
                count, RecordStatus.D.name());

        upsertStat(
                type,
                DateFormatter.format(createDate, "yyyy-MM",
                        this.context.getSettingsStore().getTimeZone()), siteId,
                count, RecordStatus.M.name());

        upsertStat(
                type,
                DateFormatter.format(createDate, "yyyy",
                        this.context.getSettingsStore().getTimeZone()), siteId,
                count, RecordStatus.Y.name());
    }

    @Override
    public boolean existsStat(String type, String date, Long siteId)
    {
        String sql = "select count(this) from "
                + Crawler_StatisticTable.class.getName()
                + " where date==:date & type==:type & siteId==:siteId";
        PersistenceManager pm = this.context.getServerConfig().getPersistenceManager();
        try
        {
            Query query = pm.newQuery(sql);
            Object result = query.execute(date, type, siteId);
            // A result that is not a Number is treated as a count of zero.
            long count = (result instanceof Number) ? ((Number) result)
                    .longValue() : 0L;
            if (count > 0)
                return true;
            return false;
        }
        finally
        {
            pm.close();
        }
    }

    @Override
    public List<Crawler_StatisticTable> queryStatistics(Long siteId, String type,
            String date, Integer pageNum, Integer pageSize)
    {
        // A missing site id is queried as -1.
        if (siteId == null)
        {
            siteId = -1L;
        }
        ServerConfig db = this.context.getServerConfig();

        String sql = "select id from "
                + Crawler_StatisticTable.class.getName()
                + " where type==:type & siteId==:siteId"
                + " & period==:period order by createDate desc";
        PersistenceManager pm = db.getPersistenceManager();
        List<Crawler_StatisticTable> stats = null;
        try
        {
            Query idQuery = pm.newQuery(sql);
            // pageNum is a row offset, not a page index: pageNum 20 with pageSize 10 returns rows
            // 20 through 29 of the ordered ids.
            idQuery.setRange(pageNum, pageNum + pageSize);
            List<Object> rs = (List<Object>) idQuery.execute(type, siteId,
                    date);
            // No matching ids returns null rather than an empty list.
            if ((rs == null) || (rs.isEmpty()))
            {
                return null;
            }
            stats = db
                    .query(
                            pm,
                            "select from "
                                    + Crawler_StatisticTable.class.getName()
                                    + " where :p.contains(id) order by createDate desc",
                            rs);
            if ((stats != null) && (!stats.isEmpty()))
            {
                // Detached copies let callers read the records after the manager is closed below.
                stats = (List<Crawler_StatisticTable>) pm.detachCopyAll(stats);
            }
        }
        finally
        {
            pm.close();
        }
        return stats;
    }

    private void upsertStat(String statType, String dateStr, Long siteId,
            Integer count, String period)
    {
        ServerConfig db = this.context.getServerConfig();
        PersistenceManager pm = db.getPersistenceManager();
        try
        {
            String sql = "select from "
                    + Crawler_StatisticTable.class.getName()
                    + " where date==:date"
                    + " & siteId==:siteId"
                    + " & type==:type";
            // The lookup matches date, site and type but not period, and reads at most one row.
            Query query = pm.newQuery(sql);
            query.setRange(0, 1);
            List<Crawler_StatisticTable> stats = (List<Crawler_StatisticTable>) query
                    .execute(dateStr, siteId, statType);
            if ((stats != null) && (!stats.isEmpty()))
            {
                // An existing row has count added to its stored count, and no new row is created.
                Crawler_StatisticTable stat = stats.get(0);
                stat.setCount(stat.getCount() + count);
                return;
            }
        }
        finally
        {
            pm.close();
        }
        // No existing record: a new one is persisted after the manager is closed
        Crawler_StatisticTable stat = new Crawler_StatisticTable();
        stat.setCount(0);
        stat.setCreateDate(new Date());
        stat.setDate(dateStr);
        stat.setPeriod(period);
        stat.setType(statType);
        stat.setCount(count);
        stat.setSiteId(siteId);
        db.insert(stat);
    }

    @Override
    public int getStatCount(String type, String date)
    {
        StatisticsCounter counter = this.context.getCounter();
        Integer cnt = Integer.valueOf(0);
        try
        {
            // The stat store is tried first; on a cache miss, the context's counter supplies the
            // value instead.
            cnt = this.context.getStatStore()
                    .getCount(type, date);
        }
        catch (CacheMissException ex)
        {
            cnt = counter.getCount(type, date);
        }
        return cnt.intValue();
    }
}
