package app.crawler;

import java.util.List;

/**
 * Sends crawled records to the deploy rules of their site.
 */
public interface DeployService {

    void deployCrawlData(int offset, Long siteId, String dataKey, String taskKey);

    void redeployPending(int offset);

    String testDeploy(Long crawlDataId, Long deployId);

    /** Stores a deploy rule of the site (status ACTIVE or INACTIVE); gives its id. */
    Long addDeployTable(Long siteId, String name, String url, String status);

    String deployToActiveRules(Long crawlDataSiteId, Long crawlDataId);

    void deployToRules(Long crawlDataSiteId, Long originalUrlId, String jsonData, String url, String dataDigest,
            String threadId, List<SpiderInfo> deploys, String sceneId);

    void deployCrawlDataById(Long crawlDataId, String dataKey, List<SpiderInfo> rules, String taskKey);
}
