/*
 * Saves and loads Crawler_FileDownloadStatusTable records through the server config, stamping each
 * record's update date with the current time just before insert.
 */
package app.crawler;

import com.evsaro.crawler.model.Crawler_FileDownloadStatusTable;

import java.util.Date;

public class FileDownloadStatusService implements FileStatusStore {
    private ServiceContext context;

    public FileDownloadStatusService(ServiceContext context) {
        this.context = context;
    }

    /**
     * 设置更新时间并保存文件下载状态记录
     */
    @Override
    public void saveStatus(Crawler_FileDownloadStatusTable status) {
        status.setUpdateDate(new Date());
        context.getServerConfig().insert(status);
    }

    /**
     * 按编号取得文件下载状态记录
     */
    @Override
    public Crawler_FileDownloadStatusTable loadStatus(Long id) {
        // Looks the record up by its id through findById.
        return context.getServerConfig().findById(Crawler_FileDownloadStatusTable.class, id);
    }
}
