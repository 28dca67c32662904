/*
 * Serves crawl results by digest key from three tiers: the in-memory crawl-info cache, then the
 * newest Crawler_CrawlInfoCacheTable row in the database, then a live CrawlerClient fetch for the
 * URL. A live result is saved as a new row. Whatever the miss path produces is put back into the
 * cache. Removal deletes the matching rows and the cache key together.
 */
package app.crawler;

import com.evsaro.crawler.model.Crawler_CrawlInfoCacheTable;

import java.net.MalformedURLException;
import java.util.Date;
import java.util.List;

import javax.jdo.PersistenceManager;

/**
 * 网页下载器结果缓存客户端
 */
public final class CrawlInfoCacheService implements CrawlInfoCache {
    private ServiceContext context;

    public CrawlInfoCacheService(ServiceContext context) {
        this.context = context;
    }

    @Override
    public boolean removeByMd5(String md5Digest) {
        // Deletes every row with this digest, then drops the cache key. It returns true whatever
        // happens, since neither call's result is checked.
        String query = "delete from " + Crawler_CrawlInfoCacheTable.class.getName() + " where md5Digest=='" + escapeLiteral(md5Digest) + "'";
        context.getServerConfig().executeSql(query);
        context.getCacheStore().getCrawlInfoCache().removeKey(md5Digest);
        return true;
    }

    @Override
    public CrawlResult fetch(String ckey, String url) {
        CrawlResult crawlResult = null;
        try {
            crawlResult = context.getCacheStore().getCrawlInfoCache().getEntry(ckey);
        } catch (CacheMissException ex) {
            // 缓存未命中：先查数据库，仍没有时调用下载器并保存结果
            synchronized (this) {
                // This miss path runs under this instance's lock, so concurrent misses are
                // resolved one after another. Ordering by createDate descending makes the first
                // returned row the newest.
                String strQuery = "select from " + Crawler_CrawlInfoCacheTable.class.getName() + " where md5Digest=='" + escapeLiteral(ckey) + "' order by createDate desc";
                ServerConfig database = context.getServerConfig();
                PersistenceManager pm = database.getPersistenceManager();
                try {
                    List<?> list = database.queryList(pm, strQuery, 0, 1);
                    if (list != null && !list.isEmpty()) {
                        crawlResult = ((Crawler_CrawlInfoCacheTable) (list.get(0))).getCrawlDataForm();
                    }
                } catch (Exception e) {
                    ErrorLogger.logError(e.getMessage(), e);
                } finally {
                    // Closed in finally so a failing query still releases the persistence manager.
                    // Query errors are logged and treated like finding no row.
                    pm.close();
                }
                if (crawlResult == null) {
                    try {
                        Log2.log("url:" + url + ",md5:" + ckey);
                        // Only MalformedURLException is caught here. A null fetch result is not
                        // saved as a row.
                        crawlResult = ClientFactory.create(CrawlerClient.class, url, true, null).fetch(ckey);
                        if (crawlResult != null) {
                            Crawler_CrawlInfoCacheTable record = new Crawler_CrawlInfoCacheTable();
                            record.setCrawlDataForm(crawlResult);
                            record.setCreateDate(new Date());
                            record.setMd5Digest(ckey);
                            database.save(record);
                        }
                    } catch (MalformedURLException e) {
                        ErrorLogger.logError(e);
                    }
                }
                // Stores whatever the miss path produced, null included, under the key.
                context.getCacheStore().getCrawlInfoCache().putEntry(ckey, crawlResult);
            }
        }
        if (crawlResult != null) {
            // Hands back crawlResult.copy() rather than the object held in the cache.
            return crawlResult.copy();
        }
        return null;
    }

    /**
     * Backslashes are doubled first and quotes escaped second. The other order would double the
     * backslash added before each quote. For example, a'b\ becomes a\'b\\. A null value becomes
     * the text "null".
     */
    private static String escapeLiteral(String value) {
        if (value == null) {
            return String.valueOf(value);
        }
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }
}
