package app.crawler;

import com.evsaro.crawler.model.Crawler_BackupTable;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BackupServiceImpl implements BackupService {
	private ServiceContext context;

	/**
	 * constructor method.
	 * 
	 * @param serviceContext
	 *            ServiceContext
	 */
	public BackupServiceImpl(ServiceContext serviceContext) {
		this.context = serviceContext;
	}

	/**
	 * update the status of an existing backup or create a new backup record.
	 * 
	 * @param taskId
	 *            Long
	 * @param siteIds
	 *            Long[]
	 * @param filename
	 *            String
	 * @param status
	 *            String
	 * @param remark
	 *            String
	 * @return Long
	 */
	@Override
	public Long saveBackup(Long taskId, Long[] siteIds, String filename,
			String status, String remark) {
		ServerConfig config = context.getServerConfig();
		Crawler_BackupTable backup = null;
		// With a task id only the status of the existing record changes; filename, remark and site
		// ids are ignored, and an unknown id throws QueueException.
		if (taskId != null) {
			backup = config.findById(Crawler_BackupTable.class, taskId);
			if (backup == null) {
				throw new QueueException("Object with id \"" + taskId
						+ "\" not found ! ");
			}
			backup.setStatus(status);
			config.update(backup);
		} else {
			backup = new Crawler_BackupTable();
			backup.setId(taskId);
			backup.setRemark(remark);
			// A site id is stored only when exactly one is given; none or several leave it unset.
			if (siteIds != null && siteIds.length == 1) {
				backup.setSiteId(siteIds[0]);
			}
			backup.setCreateDate(new Date());
			backup.setFilename(filename);
			backup.setStatus(status);
			config.save(backup);
		}
		return backup.getId();
	}

	/**
	 * store the restore file and submit a restore task.
	 * 
	 * @param filename
	 *            restore file name
	 * @param content
	 *            restore file content
	 * @param siteId
	 *            Long
	 * @return String
	 */
	@Override
	public String restoreBackup(String filename, byte[] content, Long siteId) {
		// The file is saved before the task is submitted, and the task carries only the file name,
		// not the content.
		context.getFileStore().saveFile(filename, content);
		Map<String, String> params = new HashMap<String, String>();
		TaskQueue queue = context.getTaskQueue();
		TaskSpec taskSpec = new TaskSpec.Builder().setSiteId(siteId)
				.setParams(params).setFileName(filename).build();
		queue.submit(taskSpec);
		return MessageResolver.getMessage("file.upload.restore");
	}

	/**
	 * get backup list.
	 * 
	 * @param siteId
	 *            Long
	 * @return List
	 */
	@Override
	public List<Crawler_BackupTable> listBackups(Long siteId) {
		String sql = "select from " + Crawler_BackupTable.class.getName();
		// Without a site id all backups are listed, newest first.
		if (siteId != null) {
			sql = sql + " where siteId==" + siteId;
		}
		String ordersql = sql + " order by createDate desc";
		return (List<Crawler_BackupTable>) context.getServerConfig().query(
				ordersql);
	}

	@Override
	public List<Crawler_BackupTable> listBackupsByIds(List<Long> ids) {
		// Null or empty ids return null rather than an empty list; matches are ordered oldest
		// first.
		if (ids != null && !ids.isEmpty()) {
			String sql = "select from " + Crawler_BackupTable.class.getName()
					+ " where :p.contains(id) order by createDate asc";
			return (List<Crawler_BackupTable>) context.getServerConfig()
					.query(sql, ids);
		}
		return null;
	}
}
