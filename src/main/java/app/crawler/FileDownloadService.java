/*
 * Tracks file downloads. It reads per-download status counters through a cache that falls back to
 * the counter store, and queues a counter task when a download is recorded. It also pages status
 * records into JSON with a two-step query: ids first, then entities.
 */
package app.crawler;

import com.evsaro.common.datastore.Text;
import com.evsaro.crawler.model.Crawler_FileDownloadStatusTable;

import java.util.Date;
import java.util.List;

public final class FileDownloadService implements FileDownloadOperations {
	
	private ServiceContext services;
	
	public FileDownloadService(ServiceContext services) {
		this.services = services;
	}
	
	@Override
	public Integer getDownloadStatus(Long fileDownloadId) {
		String countName = CounterKind.SPIDER_FILE_DOWNLOAD.name();
		String instance = fileDownloadId + "";
		
		Integer status = Integer.valueOf(0);
		try {
			// On a cache miss the read falls through to the counter store, and the value is
			// written back so the next call hits the cache. The initial 0 is overwritten on both
			// paths.
			status = services.getCounterCache().getCount(countName, instance);
		} catch (CacheMissException e) {
			Log2.info(e.getMessage());
			status = services.getCounter().getCount(countName, instance);
			services.getCounterCache().putCount(countName, instance, status);
		}
		return status;
	}

	@Override
	public boolean recordFileDownload(Long fileDownloadId) {
		String instance = fileDownloadId + "";
		services.getTaskQueue().scheduleTask(fileDownloadId,
				Crawler_FileDownloadStatusTable.class.getName(),
				CounterKind.SPIDER_FILE_DOWNLOAD.name(), instance, 0);
		return true;
	}
	
	@Override
	public String listDownloadStatusesAsJson(Long siteId, Integer page, Integer size) {
		ServerConfig serverConfig = services.getServerConfig();
		// Ids are selected newest createDate first, within range page to page+size; for example,
		// page 20 and size 10 give range 20,30. A null siteId selects across all sites.
		String idQueyTemplate = "select id from "
				+ Crawler_FileDownloadStatusTable.class.getName();
		if (siteId != null) {
			idQueyTemplate += " where siteId==" + siteId;
		}
		idQueyTemplate += " order by createDate desc";
		List<Long> ids = serverConfig.query(idQueyTemplate + " range " + page + "," + (page + size));
		if (ids == null || ids.isEmpty()) {
			return null;
		}
		
		// The second query loads the full entities whose id is in the id list, bound as the :p
		// parameter.
		String entityQueryTemplate = "select from "
				+ Crawler_FileDownloadStatusTable.class.getName()
				+ " where :p.contains(id)";
		List<Crawler_FileDownloadStatusTable> entries =
				serverConfig.query(entityQueryTemplate, ids);
		if (entries == null || entries.isEmpty()) {
			return null;
		}
		
		JsonBuilder builder = new JsonBuilder();
		builder.registerTypeAdapter(Date.class, new DateAdapter(services.getSettingsStore().getDateFormat()));
		// Text and Double fields get their own adapters, so the JSON shows their adapted form
		// rather than default serialization.
		builder.registerTypeAdapter(Text.class, new TextAdapter());
		builder.registerTypeAdapter(Double.class, new DecimalAdapter("#,##0.00"));
		builder.build();
		return JsonHelper.toJsonWith(entries, builder);
	}
}
