/*
 * Writes crawler log rows, grouped by a sequence id, into the Crawler_LogTable store reached
 * through the shared ServiceContext's ServerConfig, and reads them back one page at a time as
 * CrawlLogEntry objects. Each add/log method builds a new row stamped with the current time and
 * saves it. The variants differ in several ways: whether they skip blank text, which of the
 * status, color, remark and type fields they fill, whether they set the update flag, and whether
 * the key comes from IdGenerator getKey or nextKey. queryLogs runs two queries, one that pages the
 * ids and one that loads the rows for those ids.
 */
package app.crawler;

import com.evsaro.crawler.model.Crawler_LogTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Crawler log service, see {@link Crawler_LogTable}
 */
public final class CrawlLogService implements CrawlLogSink {
	
	/**
	 * Every operation calls getServerConfig on this context rather than keeping the ServerConfig,
	 * so it always uses whatever the context currently returns.
	 */
	private ServiceContext context;
	
	public CrawlLogService(ServiceContext context) {
		this.context = context;
	}
	
	@Override
	public String formatError(Exception e) {
		// Only the exception message is kept, so exceptions built without a message give null.
		return e.getMessage();
	}
	
	@Override
	public String format(String pattern, Object... args) {
		return MessageResolver.resolve(pattern, args);
	}
	
	@Override
	public List<CrawlLogEntry> queryLogs(String seq, Integer start, Integer pageSize) {
		// The page is written straight into the query as "range start,start+pageSize", so start 20
		// and pageSize 10 give "range 20,30". Both arguments must be non-null, because the
		// addition unboxes them.
		ServerConfig config=context.getServerConfig();
		List ids = config.query(
				"select id from " + Crawler_LogTable.class.getName() + " where seq == :p order by createDate asc range "
						+ start + "," + (start + pageSize), seq);
		
		// An empty result gives null, not an empty list, so callers must check for null.
		if (ids == null || ids.isEmpty()) {
			return null;
		}
		
		// Reloaded in the same createDate order as the ids.
		List<Crawler_LogTable> logTables = config.query(
				"select from " + Crawler_LogTable.class.getName() + " where :p.contains(id) order by createDate asc", 
				ids);
		
		if (logTables == null || logTables.isEmpty()) {
			return null;
		}

		List<CrawlLogEntry> logs = new ArrayList<CrawlLogEntry>();
		for (Crawler_LogTable logTable : logTables) {
			CrawlLogEntry log = new CrawlLogEntry();
			log.setKey(logTable.getKey());
			log.setLogs(logTable.getLogs());
			log.setStatus(logTable.getStatus());
			log.setColor(logTable.getColor());
			log.setType(logTable.getType());
			log.setIsUpdate(logTable.getIsUpdate());
			// createDate must be set on every stored row, because it is dereferenced here; the
			// timestamp is epoch milliseconds.
			log.setTimestamp(logTable.getCreateDate().getTime());
			logs.add(log);
		}
		
		return logs;
	}
	
	@Override
	public void addPlainLog(String seq, String log) {
		// Null, empty or whitespace-only text is dropped without saving. Rows saved here get no
		// key, status, color or type.
		if (log == null || "".equals(log.trim())) {
			return;
		}
		
		Crawler_LogTable logTable = new Crawler_LogTable();
		logTable.setSeq(seq);
		logTable.setCreateDate(new Date());
		logTable.setLogs(log);
		
		ServerConfig db=context.getServerConfig();
		
		db.save(logTable);
	}
	
	@Override
	public void addStatusLog(String seq, String errorLog, LogType type, DownloadStatus status) {
		// The key comes from getKey, while the addChecked variants use nextKey. status and type
		// must be non-null, since both are dereferenced.
		Long key = IdGenerator.getInstance().getKey(type);
		
		Crawler_LogTable logTable = new Crawler_LogTable();
		logTable.setKey(key);
		logTable.setSeq(seq);
		logTable.setCreateDate(new Date());
		logTable.setLogs(errorLog);
		logTable.setStatus(status.getStatus());
		logTable.setColor(status.getColor());
		logTable.setType(type.getType());
		// Only addStatusLog and log set isUpdate; the other add methods leave it unset.
		logTable.setIsUpdate(true);
		
		ServerConfig db=context.getServerConfig();
		db.save(logTable);
	}
	
	@Override
	public void log(String seq, String errorLog, LogType type, DownloadStatus status, String remark) {
		Long key = IdGenerator.getInstance().getKey(type);
		
		Crawler_LogTable logTable = new Crawler_LogTable();
		logTable.setKey(key);
		logTable.setSeq(seq);
		logTable.setCreateDate(new Date());
		logTable.setLogs(errorLog);
		logTable.setStatus(status.getStatus());
		logTable.setColor(status.getColor());
		// This row has the same shape as the one from addStatusLog, plus the remark.
		logTable.setRemark(remark);
		logTable.setType(type.getType());
		logTable.setIsUpdate(true);
		
		ServerConfig db=context.getServerConfig();
		db.save(logTable);
	}
	
	
	@Override
	public void addTypeLog(String seq, String log, LogType type) {
		// Unlike the addChecked variants, this method has no blank-text check, so an empty log is
		// still saved with a key.
		Long key = IdGenerator.getInstance().getKey(type);
		
		Crawler_LogTable logTable = new Crawler_LogTable();
		logTable.setKey(key);
		logTable.setSeq(seq);
		logTable.setCreateDate(new Date());
		logTable.setLogs(log);
		logTable.setType(type.getType());
		
		ServerConfig db = context.getServerConfig();
		db.save(logTable);
	}
	
	@Override
	public void addMessageLog(String seq, String log) {
		// Saves the same row shape as addPlainLog, with the same rule for blank text.
		if (log == null || "".equals(log.trim())) {
			return;
		}
		
		Crawler_LogTable logTable = new Crawler_LogTable();
		logTable.setSeq(seq);
		logTable.setCreateDate(new Date());
		logTable.setLogs(log);
		
		ServerConfig db=context.getServerConfig();
		db.save(logTable);
	}
	
	@Override
	public void addCheckedStatusLog(String seq, String errorLog, LogType type, DownloadStatus status) {
		// Blank text returns before nextKey is called, so skipped entries never use up a key.
		if (errorLog == null || "".equals(errorLog.trim())) {
			return;
		}
		
		Long key = IdGenerator.getInstance().nextKey(type);
		
		Crawler_LogTable logTable = new Crawler_LogTable();
		logTable.setKey(key);
		logTable.setSeq(seq);
		logTable.setCreateDate(new Date());
		logTable.setLogs(errorLog);
		logTable.setStatus(status.getStatus());
		logTable.setColor(status.getColor());
		logTable.setType(type.getType());
		
		ServerConfig db=context.getServerConfig();
		db.save(logTable);
	}
	
	@Override
	public void addCheckedRemarkLog(String seq, String errorLog, LogType type, DownloadStatus status, String remark) {
		if (errorLog == null || "".equals(errorLog.trim())) {
			return;
		}
		
		Long key = IdGenerator.getInstance().nextKey(type);
		
		Crawler_LogTable logTable = new Crawler_LogTable();
		logTable.setKey(key);
		logTable.setSeq(seq);
		logTable.setCreateDate(new Date());
		logTable.setLogs(errorLog);
		logTable.setStatus(status.getStatus());
		logTable.setColor(status.getColor());
		logTable.setRemark(remark);
		logTable.setType(type.getType());
		
		ServerConfig db=context.getServerConfig();
		db.save(logTable);
	}
	
	@Override
	public void addCheckedTypeLog(String seq, String errorLog, LogType type) {
		if (errorLog == null || "".equals(errorLog.trim())) {
			return;
		}
		
		Long key = IdGenerator.getInstance().nextKey(type);
		
		Crawler_LogTable logTable = new Crawler_LogTable();
		logTable.setKey(key);
		logTable.setSeq(seq);
		logTable.setCreateDate(new Date());
		logTable.setLogs(errorLog);
		logTable.setType(type.getType());
		
		ServerConfig db = context.getServerConfig();
		db.save(logTable);
	}
	
}
