/*
 * Checks the backup service against the context the started listener registers. Backup records are
 * saved, updated by id and listed by site, in full, or by ids, both in Java and over JSON-RPC, and
 * a JSON backup is restored into the HTTP interface table and its cache. Before each test the
 * backup and HTTP interface tables are emptied, and after it the listener is stopped.
 */
package app.crawler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evsaro.crawler.model.Crawler_BackupTable;
import com.evsaro.crawler.model.Crawler_HttpInterTable;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BackupServiceTest {

    private final AppStartupListener listener = new AppStartupListener();
    private ServiceContext context;

    @Before
    public void start() {
        listener.contextInitialized(TestServletContext.event());
        context = ServiceRegistry.getInstance().getServiceContext();
        context.getServerConfig().deleteAll(Crawler_BackupTable.class, null);
        context.getServerConfig().deleteAll(Crawler_HttpInterTable.class, null);
    }

    @After
    public void stop() {
        listener.contextDestroyed(TestServletContext.event());
    }

    /**
     * Keeps the list order, so the assertions below check order as well as content.
     */
    private static Long[] ids(List<Crawler_BackupTable> backups) {
        return backups.stream().map(Crawler_BackupTable::getId).toArray(Long[]::new);
    }

    @Test
    public void saveAndList() throws Exception {
        BackupServiceImpl backups = new BackupServiceImpl(context);
        Long first = backups.saveBackup(null, new Long[] { 5L }, "a.json", "NEW", "r");
        // The pause gives the second backup a later creation date; listBackups(null) returns the
        // newest first (second, then first).
        Thread.sleep(20);
        Long second = backups.saveBackup(null, new Long[] { 5L, 6L }, "b.json", "NEW", "r");
        // A call with an existing id updates that record and returns its id; null arguments keep
        // the stored values, so the record stays "a.json", site 5, remark "r".
        assertEquals(first, backups.saveBackup(first, null, null, "DONE", null));
        assertTrue(TypeToken.toJson(context.getServerConfig().findById(Crawler_BackupTable.class, first))
                .contains("\"status\":\"DONE\""));
        try {
            // An id with no record is rejected with a QueueException instead of creating a new
            // one.
            backups.saveBackup(second + 100, null, null, "DONE", null);
            fail();
        } catch (QueueException expected) {
        }
        // Only the first backup is listed for site 5; the one saved with sites 5 and 6 is not.
        assertEquals(Arrays.asList(first), Arrays.asList(ids(backups.listBackups(5L))));
        JSONObject listed = JsonRpcApiTest.list("backupService.listBackups", "[5]").getJSONObject(0);
        assertEquals("a.json DONE 5 r", listed.get("filename") + " " + listed.get("status") + " "
                + listed.get("siteId") + " " + listed.get("remark"));
        // Over JSON-RPC the creation date is an object with a "time" field, not a plain string.
        assertTrue(listed.getJSONObject("createDate").has("time"));
        assertEquals(Arrays.asList(second, first), Arrays.asList(ids(backups.listBackups(null))));
        // Backups listed by ids come back as first, then second, whatever order the ids were
        // passed in; null ids give null.
        assertEquals(Arrays.asList(first, second), Arrays.asList(ids(backups.listBackupsByIds(Arrays.asList(second, first)))));
        assertNull(backups.listBackupsByIds(null));
    }

    @Test
    public void restoreWritesTheHttpInterfacesBack() throws Exception {
        // The empty row only fixes the next id: the restored row is expected at existing.getId() +
        // 1, so the restore does not keep the id 77 found in the file.
        Crawler_HttpInterTable existing = context.getServerConfig().save(new Crawler_HttpInterTable());
        String table = Crawler_HttpInterTable.class.getName();
        // A backup maps each table's class name to its list of rows.
        String backup = "{\"" + table + "\":[{\"id\":77,\"name\":\"api\",\"url\":\"http://localhost/api\"}]}";
        assertEquals(MessageResolver.getMessage("file.upload.restore"),
                new BackupServiceImpl(context).restoreBackup("restore.json", backup.getBytes(StandardCharsets.UTF_8), null));
        // The source cache is filled after restoreBackup returns, so the test polls until the new
        // row's id shows up.
        SiteServiceTest.await(() -> context.getCacheManager().getCscSourceAdapter().containsKey(existing.getId() + 1));
        List<Crawler_HttpInterTable> restored = context.getServerConfig().query(Crawler_HttpInterTable.class, "name == 'api'");
        assertEquals(1, restored.size());
        // The cache maps the restored row's id to its URL.
        assertEquals("http://localhost/api", context.getCacheManager().getCscSourceAdapter().getValue(restored.get(0).getId()));
    }
}
