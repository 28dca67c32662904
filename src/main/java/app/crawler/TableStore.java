package app.crawler;

import java.util.Map;

/**
 * Backs up and restores the rows of one table.
 */
public interface TableStore {

    String getTableName();

    String buildQuery(Long project);

    String buildIdsQuery(Long[] ids);

    /** Writes the table's rows into the backup, with defaultFields' values in place of theirs. */
    void saveAll(BackupDao dao, Long[] ids, Map<String, Integer> referenceIds, boolean isBackup);

    /**
     * Restores the table's rows from the backup file named by fileName; each row's old id is
     * mapped to its new one in idMap under the table's name.
     */
    void saveHttpInterfaces(String fileName, Long siteId, Map<String, Map<Long, Long>> idMap);
}
