/*
 * Exposes crawl-data operations as JSON-RPC service methods that delegate to the crawl-data DAO
 * held by the shared service context. The propertyId argument is accepted by each method but read
 * by none of them. The remove and deploy methods stop early on missing input: removal then reports
 * true without calling the DAO, while deploy returns the localized system-error message instead of
 * a result.
 */
package app.crawler;

import com.evsaro.web.jsonrpc.bo.CrawlDataBo;

import java.io.Serializable;

public class CrawlDataService extends AbstractJsonRpcService implements Serializable {

    private static final long serialVersionUID = 179012093341841511L;

    private ServiceContext context;

    public CrawlDataService(ServiceContext context) {
        this.context = context;
    }

    public String query(Long propertyId, CrawlDataBo bo) {
        return context.getCrawlDataDao().queryByVo(bo.getCrawlDataVo());
    }

    public Integer count(Long propertyId, Long siteId) {
        return context.getCrawlDataDao().countBySiteId(siteId);
    }

    public Boolean statistic(Long propertyId, Long siteId) {
        return context.getCrawlDataDao().statisticBySiteId(siteId);
    }

    public String detail(Long propertyId, Long siteId) {
        return context.getCrawlDataDao().detailBySiteId(siteId);
    }

    public Boolean remove(Long propertyId, Long siteId, String ids) {
        // Only a null siteId can end up here.
        if (siteId == null || "".equals(siteId)) {
            return true;
        }

        if (ids == null || "".equals(ids)) {
            return true;
        }
        // For "3,7" this gives [3, 7]. For ",,," split drops trailing empty strings, so the array
        // is empty and the length check below returns true.
        String[] idArr = ids.split(",");
        int len = idArr.length;
        if (len == 0) {
            return true;
        }
        Long[] idsl = new Long[len];
        for (int i = 0; i < len; i++) {
            // An entry with spaces or non-digits, such as " 7", makes Long.valueOf throw
            // NumberFormatException before anything is removed.
            idsl[i] = Long.valueOf(idArr[i]);
        }
        return context.getCrawlDataDao().removeByIds(siteId, idsl);
    }

    public Boolean remove(Long propertyId, Long siteId) {
        if (siteId == null || "".equals(siteId)) {
            return true;
        }
        // Without ids, the whole site's crawl data is removed.
        return context.getCrawlDataDao().removeBySiteId(siteId);
    }

    public String deploy(Long propertyId, Long siteId, Long siteRuleId) {
        if (siteId == null || "".equals(siteId)) {
            return MessageResolver.getMessage("common.system.errors");
        }
        if (siteRuleId == null) {
            return MessageResolver.getMessage("common.system.errors");
        }
        return context.getCrawlDataDao().deployRules(siteId, siteRuleId);
    }

    @Override
    protected ServiceContext getServiceContext() {
        return this.context;
    }

}
