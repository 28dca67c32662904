package app.crawler;

import com.evsaro.crawler.model.Crawler_UrlCheckTable;

import java.util.List;

/**
 * The URL checks of the sites in the JDO datastore.
 */
public class UrlCheckDao {

    private final ServiceContext context;

    public UrlCheckDao(ServiceContext context) {
        this.context = context;
    }

    public List<Crawler_UrlCheckTable> findBySiteId(Long siteId) {
        return context.getServerConfig().query(Crawler_UrlCheckTable.class, "siteId == :p0", siteId);
    }

    /** Stores a check that has no id yet; else writes it over the stored one with its id. */
    public boolean updateUrlCheck(Crawler_UrlCheckTable urlCheck) {
        if (urlCheck.getId() == null) {
            context.getServerConfig().insert(urlCheck);
            return true;
        }
        return context.getServerConfig().update(urlCheck) != null;
    }
}
