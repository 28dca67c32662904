/*
 * Exposes statistic queries through the JSON-RPC base class by forwarding each call, with its
 * siteId, to the context's statistic service.
 */
package app.crawler;

import java.io.Serializable;

public class StatisticQuery extends AbstractJsonRpcService implements Serializable {
    private static final long serialVersionUID = 179012093341841511L;

    private ServiceContext storeProvider;

    public StatisticQuery(ServiceContext provider) {
        this.storeProvider = provider;
    }

    public String query(Long userId, Long siteId, Integer start, Integer limit) {
        return storeProvider.getStatisticService().queryByPage(siteId, start, limit);
    }

    public String query(Long userId, Long siteId, String groupIds) {
        // "3,5" becomes ids 3 and 5. A string of only commas splits to nothing and returns null,
        // while an empty string gives one empty element, on which Long.valueOf throws
        // NumberFormatException.
        String[] groupIdArray = groupIds.split(",");
        int size = groupIdArray.length;
        if (size == 0) {
            return null;
        }
        Long[] ids = new Long[size];
        for (int i = 0; i < size; i++) {
            ids[i] = Long.valueOf(groupIdArray[i]);
        }
        return storeProvider.getStatisticService().queryByGroups(siteId, ids);
    }

    public Integer count(Long userId, Long siteId) {
        return storeProvider.getStatisticService().count(siteId);
    }

    public Boolean statistic(Long userId, Long siteId) {
        return storeProvider.getStatisticService().statistic(siteId);
    }

    @Override
    protected ServiceContext getServiceContext() {
        return this.storeProvider;
    }
}
