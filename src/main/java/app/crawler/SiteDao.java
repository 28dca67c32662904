package app.crawler;

import com.evsaro.crawler.model.Crawler_SiteTable;

import java.util.Date;
import java.util.List;

/**
 * The sites in the JDO datastore.
 */
public class SiteDao {

    private final ServiceContext context;

    public SiteDao(ServiceContext context) {
        this.context = context;
    }

    public List<Crawler_SiteTable> findAll() {
        return context.getServerConfig().query(Crawler_SiteTable.class, null);
    }

    public Crawler_SiteTable findById(Long id) {
        return context.getServerConfig().findById(Crawler_SiteTable.class, id);
    }

    /** Stores a new site; returns its id. */
    public Long insert(Crawler_SiteTable site) {
        return context.getServerConfig().save(site).getId();
    }

    public boolean update(Crawler_SiteTable site) {
        return context.getServerConfig().update(site) != null;
    }

    /** Whether no site but the one with siteId has the name. */
    public boolean isNameUnique(Long siteId, String name) {
        for (Crawler_SiteTable site : context.getServerConfig().query(Crawler_SiteTable.class, "name == :p0", name)) {
            if (!site.getId().equals(siteId)) {
                return false;
            }
        }
        return true;
    }

    /** Records that the site's rules changed: its update time becomes now. False for an unknown site. */
    public boolean markChanged(Long siteId) {
        Crawler_SiteTable site = findById(siteId);
        if (site == null) {
            return false;
        }
        site.setUpdateTime(new Date());
        return update(site);
    }
}
