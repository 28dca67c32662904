/*
 * Tests CrawlDataService on a DefaultQueueContext with a new server config and cache. setUp clears
 * the crawl data table and saves three rows for site 4. The single test then runs query, count,
 * statistic, detail, the deploy guards and each remove form in sequence, so each step sees the
 * rows left by the step before.
 */
package app.crawler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evsaro.common.datastore.Text;
import com.evsaro.crawler.model.Crawler_CrawlDataTable;
import com.evsaro.web.jsonrpc.bo.CrawlDataBo;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CrawlDataServiceTest {

    private DefaultQueueContext context;

    @Before
    public void setUp() {
        context = new DefaultQueueContext();
        context.initialize(new DefaultServerFactory().createConfig(null, null), new CacheMap());
        // Clearing first makes the three saved rows the only ones, so the counts below are exact.
        context.getServerConfig().deleteAll(Crawler_CrawlDataTable.class, null);
        for (int i = 0; i < 3; i++) {
            Crawler_CrawlDataTable data = new Crawler_CrawlDataTable();
            data.setSiteId(4L);
            data.setData(new Text("[]"));
            context.getServerConfig().save(data);
        }
    }

    @After
    public void tearDown() {
        context.getServerConfig().close();
    }

    @Test
    public void queryCountRemoveAndTheirGuards() {
        CrawlDataService service = new CrawlDataService(context);
        CrawlDataBo bo = new CrawlDataBo();
        bo.setCrawlDataVo(new CrawlDataBo.CrawlDataVo());
        bo.getCrawlDataVo().setSiteId(4L);
        bo.getCrawlDataVo().setLimit(2);
        // A limit of 2 caps the query at two of the three rows. The anonymous TypeToken subclass
        // keeps List<Object> as the target type.
        assertEquals(2, new TypeToken<List<Object>>() {
        }.fromJson(service.query(1L, bo)).size());
        assertEquals(Integer.valueOf(3), service.count(1L, 4L));
        assertTrue(service.statistic(1L, 4L));
        // statistic stores the count in the CRAWL_DATA counter, keyed by the site id as a string.
        assertEquals(Integer.valueOf(3), context.getCounter().getCount(CounterKind.CRAWL_DATA.name(), "4"));
        assertTrue(service.detail(1L, 4L).contains("\"count\":3"));

        // A null site id or a null deploy id returns the shared error message.
        assertEquals(MessageResolver.getMessage("common.system.errors"), service.deploy(1L, null, 1L));
        assertEquals(MessageResolver.getMessage("common.system.errors"), service.deploy(1L, 4L, null));
        // A null site or an empty id list returns true but removes nothing; only the explicit id
        // below brings the count from 3 to 2.
        assertTrue(service.remove(1L, null, "1"));
        assertTrue(service.remove(1L, 4L, ""));
        Long first = context.getServerConfig().query(Crawler_CrawlDataTable.class, null).get(0).getId();
        assertTrue(service.remove(1L, 4L, String.valueOf(first)));
        assertEquals(Integer.valueOf(2), service.count(1L, 4L));
        // Removal by site with null returns true; with site 4 it removes the remaining two rows.
        assertTrue(service.remove(1L, (Long) null));
        assertTrue(service.remove(1L, 4L));
        assertEquals(Integer.valueOf(0), service.count(1L, 4L));
    }
}
