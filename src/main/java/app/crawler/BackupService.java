/*
 * Declares saving a backup record for a task and its sites, restoring a named file's bytes into a
 * site, and listing backup rows.
 */
package app.crawler;

import com.evsaro.crawler.model.Crawler_BackupTable;

import java.util.List;

/**
 * Backups of the crawler's data, and restoring one.
 */
public interface BackupService {

    Long saveBackup(Long taskId, Long[] siteIds, String filename, String status, String remark);

    String restoreBackup(String filename, byte[] content, Long siteId);

    List<Crawler_BackupTable> listBackups(Long siteId);

    List<Crawler_BackupTable> listBackupsByIds(List<Long> ids);
}
