/*
 * Reads and writes system settings through the ServiceContext's settings store, and queues
 * per-site data clearing. Each save writes the map and then reloads the store, so later reads see
 * the new values. saveProperties also publishes a settings event with the context; saveLocale does
 * not.
 */
package app.crawler;

import java.util.HashMap;
import java.util.Map;

/**
 * 系统设置服务
 */
public final class SystemSettingsService implements SystemSettingsApi {
	
	// 服务依赖上下文
	private ServiceContext serviceContext;
	
	public SystemSettingsService(ServiceContext serviceContext){
		this.serviceContext = serviceContext;
	}
	
	
	/**
	 * 保存时区和语言
	 * @param timeZone
	 * @param language
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void saveLocale(String timeZone, String language){
		Map properties = new HashMap();
		properties.put("system.property.timezone", timeZone);
		properties.put("system.property.language", language);	
		serviceContext.getSettingsStore().saveAll(properties);
		serviceContext.getSettingsStore().reload();
	}
	
	/**
	 * 保存系统配置信息
	 * @param properties
	 */
	@Override
	public void saveProperties(Map<String, String> properties){
		// A null map is ignored, so nothing is saved, reloaded or published.
		if(properties==null) return;
		serviceContext.getSettingsStore().saveAll(properties);
		serviceContext.getSettingsStore().reload();
		serviceContext.getSettingsEvents().publish(serviceContext);
	}
	
	/**
	 * 读取系统配置信息
	 * @return Map转换成的JSON
	 */
	@Override
	public String queryProperties(){
		Map map = serviceContext.getSettingsStore().loadAll();
		if(map == null || map.isEmpty()) return null;
		
		// The SMTP password is masked and the public key removed before serializing, so the caller
		// receives neither real value.
		if(map.containsKey("system.property.smtpPassword")) map.put("system.property.smtpPassword", "******");
		// 不返回公钥
		map.remove("system.property.publickey");
		return TypeToken.toJson(map);
	}
	
	/**
	 * 重新加载系统配置
	 */
	@Override
	public void reloadSettings(){
		// 重新加载系统配置 
		serviceContext.getSettingsStore().reload();
	}
	
	
	@Override
	public void clearData(Long siteId, String[] tables){
		// A missing site id or an empty table list queues nothing.
		if (siteId==null || tables==null || tables.length<1) {
			return;
		}
		for(String className: tables){
			TableOperation op =null;
			// Only these five table names map to an operation; unknown names are skipped without
			// error. Each match queues its own request, carrying the siteId as text.
			if("CrawlUrlTable".equals(className)){
				op = new CrawlUrlTableOperation();
			}
			else if("CrawlCacheTable".equals(className)){
				op = new CrawlCacheTableOperation();
			}
			else if("CrawlDataTable".equals(className)){
				op = new CrawlDataTableOperation();
			}
			else if("DataRulesTable".equals(className)){
				op = new DataRulesTableOperation();
			}
			else if("DeployTable".equals(className)){
				op = new DeployTableOperation();
			}
			if(op!=null){
				TaskRequest req = new TaskRequest();
				req.addParam("siteId", String.valueOf(siteId));
				req.setCallback(op);
				serviceContext.getTaskQueue().submit(req);
			}
		}
	}

	/**
	 * 清除缓存
	 */
	@Override
	public void clearCache(){
		// Empties the whole shared cache map, including the "PC>" entry that
		// AbstractJsonRpcService.getModule reads.
		serviceContext.getCacheMap().clear();
	}
}
