package app.crawler;

import com.evsaro.crawler.model.Crawler_HttpInterTable;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * What the table stores share: reading a table's rows out of a backup file, writing them into a
 * backup, and mapping old ids to new ones.
 */
public abstract class AbstractTableStore {

    protected final ServiceContext context = AppContextHolder.getInstance().getServiceContext();

    /** The rows of this table in the backup file named fileName. */
    protected List<Crawler_HttpInterTable> loadItems(String fileName) {
        String json = new String(context.getFileStore().readFile(fileName), StandardCharsets.UTF_8);
        JsonElement rows = JsonParser.parseString(json).getAsJsonObject().get(getTableName());
        List<Crawler_HttpInterTable> items = new ArrayList<Crawler_HttpInterTable>();
        if (rows != null) {
            Gson gson = new JsonBuilder().useDefaultSettings().getGson();
            for (JsonElement row : (JsonArray) rows) {
                items.add(gson.fromJson(row, Crawler_HttpInterTable.class));
            }
        }
        return items;
    }

    /** Writes the table's rows (those with the ids, or all) into the backup. */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    protected void writeRecords(BackupDao dao, Long[] ids, Map<String, Integer> referenceIds, Map defaultFields) {
        List<Object> rows = new ArrayList<Object>();
        Gson gson = new JsonBuilder().useDefaultSettings().getGson();
        for (Object row : context.getServerConfig().query(ids == null ? buildQuery(null) : buildIdsQuery(ids))) {
            JsonObject json = gson.toJsonTree(row).getAsJsonObject();
            for (Map.Entry<String, Object> field : (Iterable<Map.Entry<String, Object>>) defaultFields.entrySet()) {
                json.add(field.getKey(), gson.toJsonTree(field.getValue()));
            }
            rows.add(json);
        }
        dao.write(getTableName(), rows);
    }

    /** Records that the row oldId of the table is now newId. */
    protected void remapId(Map<String, Map<Long, Long>> idMap, String table, Long oldId, Long newId) {
        Map<Long, Long> ids = idMap.get(table);
        if (ids == null) {
            ids = new HashMap<Long, Long>();
            idMap.put(table, ids);
        }
        ids.put(oldId, newId);
    }

    /** Reports that the table was restored. */
    protected void flush() {
        Log2.info("Restored " + getTableName() + ".");
    }

    public abstract String getTableName();

    public abstract String buildQuery(Long project);

    public abstract String buildIdsQuery(Long[] ids);
}
