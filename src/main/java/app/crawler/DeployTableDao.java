package app.crawler;

import com.evsaro.common.datastore.Text;
import com.evsaro.crawler.model.Crawler_CrawlDataDeployTable;
import com.evsaro.crawler.model.Crawler_DeployTable;

import java.util.List;

/**
 * The deploy rules of the sites in the JDO datastore.
 */
public class DeployTableDao {

    private final ServiceContext context;

    public DeployTableDao(ServiceContext context) {
        this.context = context;
    }

    /** Whether the site has any. */
    public boolean hasDeployments(Long siteId) {
        return context.getServerConfig().count(Crawler_DeployTable.class, "siteId == :p0", siteId) > 0;
    }

    /** Rows start to end of the deploys waiting to be sent again. */
    @SuppressWarnings("unchecked")
    public List<Crawler_CrawlDataDeployTable> listCrawlDataDeploys(int start, int end) {
        return context.getServerConfig().query("select from " + Crawler_CrawlDataDeployTable.class.getName()
                + " where status == 'pending' order by id ascending range " + start + "," + end);
    }

    public void markSuccess(Crawler_CrawlDataDeployTable deploy) {
        deploy.setStatus("success");
        context.getServerConfig().update(deploy);
    }

    public void markFailure(Crawler_CrawlDataDeployTable deploy) {
        deploy.setStatus("failure");
        context.getServerConfig().update(deploy);
    }

    /** Keeps a failed deploy of a record to a rule, to be sent again. */
    public void saveFailedDeploy(Long crawlDataId, SpiderInfo spider, Long siteId, Long originalUrlId, String json,
            String url, String dataDigest) {
        Crawler_CrawlDataDeployTable deploy = new Crawler_CrawlDataDeployTable();
        deploy.setCrawlDataId(crawlDataId);
        deploy.setDeployId(spider.getId());
        deploy.setOriginalUrlId(originalUrlId);
        deploy.setJson(new Text(json));
        deploy.setUrl(url);
        deploy.setDataDigest(dataDigest);
        deploy.setStatus("pending");
        context.getServerConfig().save(deploy);
    }
}
