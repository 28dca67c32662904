package app.crawler;

import com.evsaro.crawler.model.Crawler_SiteTable;

import java.util.ArrayList;
import java.util.List;

import javax.jdo.PersistenceManager;

/**
 * The sites in the JDO datastore.
 */
public class SiteDao {

    private final ServiceContext context;

    public SiteDao(ServiceContext context) {
        this.context = context;
    }

    @SuppressWarnings("unchecked")
    public List<Crawler_SiteTable> findAll() {
        PersistenceManager pm = context.getServerConfig().getPersistenceManager();
        try {
            return new ArrayList<Crawler_SiteTable>(
                    pm.detachCopyAll((List<Crawler_SiteTable>) pm.newQuery(Crawler_SiteTable.class).execute()));
        } finally {
            pm.close();
        }
    }
}
