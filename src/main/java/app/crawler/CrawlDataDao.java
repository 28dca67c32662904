package app.crawler;

import com.evsaro.crawler.model.Crawler_CrawlDataTable;

import com.evsaro.web.jsonrpc.bo.CrawlDataBo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The crawled records in the JDO datastore.
 */
public class CrawlDataDao {

    private final ServiceContext context;

    public CrawlDataDao(ServiceContext context) {
        this.context = context;
    }

    /**
     * Records start to start + size of the site, oldest first, optionally only those of a crawled
     * URL or with a digest.
     */
    @SuppressWarnings("unchecked")
    public List<Crawler_CrawlDataTable> findPage(Long siteId, int start, int size, Long crawlUrlId, String md5Digest) {
        return context.getServerConfig().query("select from " + Crawler_CrawlDataTable.class.getName()
                + " where siteId == :p0 && (:p1 == null || crawlUrlId == :p1) && (:p2 == null || md5Digest == :p2)"
                + " order by id ascending range " + start + "," + (start + size), siteId, crawlUrlId, md5Digest);
    }

    public Crawler_CrawlDataTable findCrawlData(Long id) {
        return context.getServerConfig().findById(Crawler_CrawlDataTable.class, id);
    }

    /** Those of rows start to end of the site's records not deployed yet that have data. */
    @SuppressWarnings("unchecked")
    public List<Crawler_CrawlDataTable> listCrawlData(Long siteId, int start, int end) {
        List<Crawler_CrawlDataTable> rows = context.getServerConfig().query("select from "
                + Crawler_CrawlDataTable.class.getName() + " where siteId == :p0 && (deployed == null || deployed == false)"
                + " order by id ascending range " + start + "," + end, siteId);
        rows.removeIf(row -> row.getData() == null);
        return rows;
    }

    /** Records the record's deploy status (1 or -1) for the rule, and marks it deployed. */
    public void updateDeployResult(Long crawlDataId, Long deployId, int status) {
        updateDeployResult(findCrawlData(crawlDataId), deployId, status);
    }

    public void updateDeployResult(Crawler_CrawlDataTable crawlData, Long deployId, int status) {
        java.util.HashMap<Long, Integer> results = crawlData.getDeployResults() == null
                ? new java.util.HashMap<Long, Integer>() : crawlData.getDeployResults();
        results.put(deployId, status);
        crawlData.setDeployResults(results);
        crawlData.setDeployed(true);
        context.getServerConfig().update(crawlData);
    }

    /** A page of the site's records as JSON. */
    public String queryByVo(CrawlDataBo.CrawlDataVo vo) {
        JsonBuilder builder = new JsonBuilder().registerTypeAdapter(com.evsaro.common.datastore.Text.class, new TextAdapter());
        return TypeToken.toJsonWith(findPage(vo.getSiteId(), vo.getStart(), vo.getLimit(), null, null), builder);
    }

    public Integer countBySiteId(Long siteId) {
        return (int) context.getServerConfig().count(Crawler_CrawlDataTable.class, "siteId == :p0", siteId);
    }

    /** Sets the site's CRAWL_DATA count to the number of its records. */
    public Boolean statisticBySiteId(Long siteId) {
        context.getCounter().setCount(countBySiteId(siteId), CounterKind.CRAWL_DATA.name(), String.valueOf(siteId));
        return true;
    }

    /** How many records the site has, and how many of them were deployed, as JSON. */
    public String detailBySiteId(Long siteId) {
        Map<String, Object> detail = new HashMap<String, Object>();
        detail.put("siteId", siteId);
        detail.put("count", countBySiteId(siteId));
        detail.put("deployed",
                context.getServerConfig().count(Crawler_CrawlDataTable.class, "siteId == :p0 && deployed == true", siteId));
        return TypeToken.toJson(detail);
    }

    public Boolean removeByIds(Long siteId, Long[] ids) {
        context.getServerConfig().deleteAll(Crawler_CrawlDataTable.class, "siteId == :p0 && :p1.contains(id)", siteId,
                java.util.Arrays.asList(ids));
        return true;
    }

    public Boolean removeBySiteId(Long siteId) {
        context.getServerConfig().deleteAll(Crawler_CrawlDataTable.class, "siteId == :p0", siteId);
        return true;
    }

    /** Sends each of the site's records to the deploy rule; one HTML line per result. */
    public String deployRules(Long siteId, Long deployId) {
        List<SpiderInfo> rule = new ArrayList<SpiderInfo>();
        rule.add(context.getRuleDao().toSpiderInfo(context.getRuleDao().getDeployTable(deployId)));
        int sent = 0;
        for (Crawler_CrawlDataTable record : context.getServerConfig().query(Crawler_CrawlDataTable.class,
                "siteId == :p0", siteId)) {
            context.getDataDeployer().deployCrawlDataById(record.getId(), null, rule, null);
            sent++;
        }
        return MessageResolver.getMessage("deployData.to") + rule.get(0).getName() + ": " + sent;
    }
}
