package app.crawler;

/**
 * The sites: add, update, export, delete and purge.
 */
public interface SiteService {

    String exportSiteList();

    String exportSite(Long siteId);

    Long addSite(SiteInfo site);

    boolean updateSite(SiteInfo site);

    boolean deleteSite(Long id);

    String checkSiteRemovable(Long id);

    boolean purgeSite(Long id);

    boolean isSiteNameUnique(Long siteId, String name);
}
