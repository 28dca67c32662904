/*
 * Writes and reads back Crawler_HttpInterTable rows. saveAll hands the inherited writeRecords a
 * defaults map that sets url to null when isBackup is false. saveHttpInterfaces loads items from a
 * file and matches each by name against the stored rows, then updates the match or inserts a new
 * row. For each item it caches id to url, passes the old and stored ids to remapId, and flushes
 * once all items are done.
 */
package app.crawler;

import com.evsaro.crawler.model.Crawler_HttpInterTable;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Http接口数据存储
 */
public final class HttpInterfaceStore extends AbstractTableStore implements TableStore {
    /**
     * The table name is the model class's fully qualified name, so it follows the class if it
     * moves.
     */
    public static final String TABLE_NAME = Crawler_HttpInterTable.class.getName();

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String buildQuery(Long project) {
        return "select from " + getTableName();
    }

    @Override
    public String buildIdsQuery(Long[] ids) {
        return null;
    }

    @Override
    @SuppressWarnings({"rawtypes"})
    public void saveAll(BackupDao dao, Long[] ids, Map<String, Integer> referenceIds, boolean isBackup) {
        Map defaultFields = new HashMap<>();
        if (!isBackup) {
            // The url key is present with a null value only when this is not a backup.
            defaultFields.put("url", null);
        }
        writeRecords(dao, null, referenceIds, defaultFields);
    }

    @Override
    public void saveHttpInterfaces(String fileName, Long siteId,
                                   Map<String, Map<Long, Long>> idMap) {
        List<Crawler_HttpInterTable> items = loadItems(fileName);
        if (items == null || items.isEmpty()) return;

        String tableName = getTableName();
        ServerConfig config = context.getServerConfig();

        for (Crawler_HttpInterTable item : items) {
            Long oldId = item.getId();
            String condition =
                    buildQuery(null) + "  where " + "name" + "== :p0";
            // Matching is by name only: the first stored row with that name gives its id, so the
            // file's own id serves only as oldId for the remap below.
            List<Crawler_HttpInterTable> resource = config.query(condition, item.getName());
            if (resource != null && !resource.isEmpty()) {
                item.setId(resource.get(0).getId());
            } else {
                item.setId(null);
            }
            item.setUpdateDate(new Date());
            // A null id means no stored row matched, so the item is inserted; otherwise update
            // runs and its returned object replaces item, so the id and url used below are the
            // stored ones.
            if (item.getId() == null) config.insert(item);
            else item =
                    config.update(item);

            Long id = item.getId();
            // 缓存配置
            context.getCacheManager().getCscSourceAdapter().putValue(item.getId(),
                                                  item.getUrl());
            // remapId gets the file's id and the stored id under this table's name, so later steps
            // can translate references.
            remapId(idMap, tableName, oldId, id);
        }
        // flush runs once after the loop; an empty or missing file returns early and skips it.
        flush();
    }

}
