/*
 * Loads a file-save plugin class named by a fetch request and runs it, either on each URL matched
 * in a page or once for a stored download that is being retried. The class is looked up first in
 * the plugin manager's class loader, then in a MiniClassLoader built on the request's plugin path.
 * When the request parameter plugin.is.threadsafe parses as true, one instance per class name is
 * kept in pluginCache and shared across calls; otherwise a new instance is made on each call. Each
 * plugin run borrows a task from a worker pool, passes it to the plugin inside a FileSavePluginBo,
 * and returns it in a finally block.
 */
package app.crawler;

import com.evsaro.crawler.model.Crawler_FileDownloadStatusTable;
import com.evsaro.plugin.FileSavePlugin;
import com.evsaro.plugin.bo.FileSavePluginBo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;

public final class FileSaveDispatcher{

	private ServiceContext context;

	/**
	 * Holds shared instances keyed by class name, filled only for thread-safe plugins and never
	 * cleared, so the first instance created for a class name is reused for the dispatcher's
	 * lifetime.
	 */
	private final Map<String, FileSavePlugin> pluginCache = new ConcurrentHashMap<String, FileSavePlugin>();
	
	public FileSaveDispatcher(ServiceContext context) {
		this.context = context;
	}

	/**
	 * Returns rawHtml with each URL matched by urlRegex replaced by the plugin's result. If the
	 * class cannot be found it returns a message string instead, and if instantiation fails it
	 * returns rawHtml unchanged.
	 */
	public String runSavePlugin(final FetchRequest request, String rawHtml, String urlRegex, final String urlTemplate, final String subDir, final Long startPos, final Long endPos) {
		String pluginName = request.getPluginClassName();
		final Map<String, String> params = request.getPluginParams();
		String pluginPath = request.getPluginPath();
		
		// Check class.
		Class clazz = null;
		PluginClassLoader classLoader = this.context.getPluginManager().getPluginClassLoader();
		try {
			// A miss here is not fatal: clazz stays null and the MiniClassLoader fallback below is
			// tried.
			clazz = classLoader.loadClass(pluginName);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		if (clazz == null) {
			MiniClassLoader miniClassLoader = new MiniClassLoader(this.context, pluginPath, classLoader);
			clazz = miniClassLoader.findClass(pluginName);
			if (clazz == null) {
				return MessageResolver.getMessage("plugin.file.save.errors"); 
			}
		}

		// 判断插件是否线程安全
		boolean isPluginThreadSafe = false;
		// Only a non-empty value is parsed, and Boolean.parseBoolean gives false for anything but
		// "true" in any case, so a value such as "yes" still yields a new instance per call.
		if(params.containsKey("plugin.is.threadsafe") && params.get("plugin.is.threadsafe")!=null && !"".equals(params.get("plugin.is.threadsafe"))){
			isPluginThreadSafe = Boolean.parseBoolean(params.get("plugin.is.threadsafe"));
		}
		
		// 如果是线程安全，重用一个实例，否则重新实例化
		final FileSavePlugin plugin; 
		try {
			if (!isPluginThreadSafe) {
				plugin = (FileSavePlugin) clazz.newInstance();
			}else{
				String className = clazz.getName();
				// Double-checked under the cache lock, so two threads racing on a new class name
				// create and store only one instance; the outer check skips the lock once the
				// entry exists.
				if (!pluginCache.containsKey(className)) {
					synchronized (pluginCache) {
						if(!pluginCache.containsKey(className)){
							FileSavePlugin instance = (FileSavePlugin)clazz.newInstance();
							pluginCache.put(className, instance);
						}
					}
				}
				plugin = pluginCache.get(className);
			}
		} catch (Exception e) {
			String dumpStack = this.context.getLogger().formatError(e);
			this.context.getLogger().addPlainLog("DEFAULT_LOGS_SEQ",dumpStack);
			ErrorLogger.logError(e);
			return rawHtml;
		}

		// 对每个匹配项使用对应的插件保存文件，并替换为插件返回的结果
		return RegexUtil.replaceMatches(urlRegex, rawHtml, new RegexUtil.MatchReplacer() {

			@Override
			public String replaceMatch(String rawHtml, String url) {
				
				// Without a template there is no file to save, so the text comes back unchanged
				// for this match.
				if (urlTemplate == null) {
					return rawHtml;
				}
				String originalFile = StringUtil2.fillTemplate(urlTemplate, url);
				if (originalFile == null) {
					return rawHtml;
				}
				// If the plugin throws, replacement keeps the filled-in template value, so the
				// match is still rewritten to the original file address.
				String replacement = originalFile;

				// 准备参数
				params.put("file.save.sub.dir", subDir);
				context.getLogger().addStatusLog("DEFAULT_LOGS_SEQ", originalFile, LogType.FILE_DOWNLOAD, DownloadStatus.STATUS_FILE_DOWNLOAD_DOWNLOADING);
								
				final WorkerPool workerPool = context.getDownloadWorkerPool();
				final FileDownloadTask workerTask = (FileDownloadTask) workerPool.borrowTask();
				workerTask.setup(urlTemplate,originalFile, startPos, endPos,subDir);
				try {
					//对于线程不安全的插件，由于一次性使用，未做缓存及同步访问限制
					FileSavePluginBo plugBo = new FileSavePluginBo(params, originalFile, workerTask);
					replacement = plugin.execute(plugBo);
				} catch (Exception e) {
					ErrorLogger.logError("File download exception.", e);
					String dumpStack = context.getLogger().formatError(e);
					context.getLogger().addPlainLog("DEFAULT_LOGS_SEQ",dumpStack);
				}finally{
					// The task goes back to the pool even when the plugin throws, so failed runs
					// do not leave tasks borrowed.
					workerPool.returnTask(workerTask);
				}
				// The \Q...\E quoting makes regex characters in the URL match literally, and
				// quoteReplacement stops $ and \ in the plugin result from being read as group
				// references; only the first occurrence is replaced.
				return rawHtml.replaceFirst("\\Q" + url + "\\E", Matcher.quoteReplacement(replacement));
			}
		}, 1);
	}
	
	/**
	 * Retries one recorded download with the same plugin lookup as runSavePlugin. Here a missing
	 * class throws CrawlerException, an instantiation failure is logged and ends the call, and the
	 * plugin's return value is discarded.
	 */
	public void retryDownload(final FetchRequest request, final Crawler_FileDownloadStatusTable table, final int tryTime){
		String pluginName = request.getPluginClassName();
		final Map<String, String> params = request.getPluginParams();
		String pluginPath = request.getPluginPath();
		
		// Check class.
		Class clazz = null;
		PluginClassLoader classLoader = this.context.getPluginManager().getPluginClassLoader();
		try {
			clazz = classLoader.loadClass(pluginName);
		} catch (ClassNotFoundException e) {}
		if (clazz == null) {
			MiniClassLoader miniClassLoader = new MiniClassLoader(this.context, pluginPath, classLoader);
			clazz = miniClassLoader.findClass(pluginName);
			if (clazz == null) {
				throw new CrawlerException("MinClass[" + pluginName + "] not found."); 
			}
		}

		// 判断插件是否线程安全
		boolean isPluginThreadSafe = false;
		if(params.containsKey("plugin.is.threadsafe") && params.get("plugin.is.threadsafe")!=null && !"".equals(params.get("plugin.is.threadsafe"))){
			isPluginThreadSafe = Boolean.parseBoolean(params.get("plugin.is.threadsafe"));
		}

		String originalFile = table.getOriginalFile();
		
		// 如果是线程安全，重用一个实例，否则重新实例化
		final FileSavePlugin plugin; 
		try {
			if (!isPluginThreadSafe) {
				plugin = (FileSavePlugin) clazz.newInstance();
			}else{
				String className = clazz.getName();
				if (!pluginCache.containsKey(className)) {
					synchronized (pluginCache) {
						if(!pluginCache.containsKey(className)){
							FileSavePlugin instance = (FileSavePlugin)clazz.newInstance();
							pluginCache.put(className, instance);
						}
					}
				}
				plugin = pluginCache.get(className);
			}
		} catch (Exception e) {
			String dumpStack = this.context.getLogger().formatError(e);
			this.context.getLogger().addPlainLog("DEFAULT_LOGS_SEQ",dumpStack);
			ErrorLogger.logError(e);
			return;
		}

		// 准备参数
		params.put("file.save.sub.dir", table.getFileSaveSubDir());
		context.getLogger().addStatusLog("DEFAULT_LOGS_SEQ", originalFile, LogType.FILE_DOWNLOAD_RETRY, DownloadStatus.STATUS_FILE_DOWNLOAD_DOWNLOADING);

		// Retries draw from a separate retry pool, and the task is set up from the stored table
		// row and the attempt count rather than from a URL and byte range.
		final WorkerPool workerPool = context.getRetryWorkerPool();
		final FileRetryTask workerTask = (FileRetryTask) workerPool.borrowTask();
		workerTask.setup(tryTime, table);
		try {
			//对于线程不安全的插件，由于一次性使用，未做缓存及同步访问限制
			FileSavePluginBo plugBo = new FileSavePluginBo(params, originalFile, workerTask);
			// Only the plugin's side effects count here; its returned string is ignored.
			plugin.execute(plugBo);
		} catch (Exception e) {
			ErrorLogger.logError("File download exception.", e);
			String dumpStack = context.getLogger().formatError(e);
			context.getLogger().addPlainLog("DEFAULT_LOGS_SEQ",dumpStack);
		}finally{
			workerPool.returnTask(workerTask);
		}
	}
	
}
