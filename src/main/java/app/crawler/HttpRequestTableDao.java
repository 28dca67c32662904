package app.crawler;

import com.evsaro.crawler.model.Crawler_HttpRequestTable;

import java.util.List;
import java.util.Map;

/**
 * The stored HTTP request settings.
 */
public interface HttpRequestTableDao {

    boolean existsByName(Long objectId, String name);

    /** The settings as the crawler uses them, through the request cache. */
    CopyableRecord findById(Long requestId);

    Long insert(Crawler_HttpRequestTable table);

    Long update(Crawler_HttpRequestTable table);

    List<Crawler_HttpRequestTable> findAll();

    Crawler_HttpRequestTable getRequestTable(Long id);

    boolean deleteRequestTable(Long id);

    /** Whether the site has request settings. */
    boolean existsBySite(Long siteId);

    /** Runs the login request of the settings against url; returns the cookies it got. */
    Map<String, String> execute(CopyableRecord requestInfo, CookieStore2 cookieStore, String url, String charEncode);
}
