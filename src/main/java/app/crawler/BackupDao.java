package app.crawler;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The content of a backup file: JSON with the rows of each table under the table's class name.
 */
public class BackupDao {

    private final Map<String, List<?>> tables = new LinkedHashMap<String, List<?>>();

    public void write(String table, List<?> rows) {
        tables.put(table, rows);
    }
}
