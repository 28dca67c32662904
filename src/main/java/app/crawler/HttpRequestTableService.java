/*
 * Stores and reads saved HTTP request settings through the server config's persistence layer, and
 * hands them out as CopyableRecord beans. findById reads through a cache kept by the status
 * provider and keyed by request id, loading from the datastore and filling the cache on a miss.
 * update and deleteRequestTable drop both that cache entry and the task index entry, so the next
 * findById rebuilds the bean from the stored row.
 */
package app.crawler;

import com.evsaro.crawler.model.Crawler_HttpRequestTable;
import com.evsaro.crawler.model.Crawler_SiteTable;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.jdo.PersistenceManager;
import javax.jdo.Query;

public final class HttpRequestTableService implements  HttpRequestTableDao {
	private ServiceContext context;


	public HttpRequestTableService(ServiceContext context) {
		this.context = context;
	}

	@Override
	public boolean existsByName(Long objectId, String name){
		// Each call opens its own persistence manager and closes it in the finally block, even
		// when the query throws.
		PersistenceManager pm = context.getServerConfig().getPersistenceManager();
		try {
			Query query = pm.newQuery(Crawler_HttpRequestTable.class, "name == nameParam");
			query.declareParameters("String nameParam");
			List<Crawler_HttpRequestTable> objects = (List<Crawler_HttpRequestTable>) query.execute(name);
			if(objects != null && !objects.isEmpty()) {
				// With no objectId, as for a new record, any row with this name counts as taken.
				if (objectId == null) {
					return true;
				}
				// When editing, only a row with a different id counts, so editing id 5 whose name
				// is held by id 5 alone gives false.
				for (Iterator<Crawler_HttpRequestTable> i = objects.iterator(); i.hasNext(); ) {
					if (!i.next().getId().equals(objectId))
					{
							return true;
						}
				}
			}
		} finally {
			pm.close();
		}
		return false;
	}
	/**
	 * 根据请求的ID找到对应的请求信息
	 * @param requestId 请求的ID
	 * @return　获取请求信息bean对象
	 */
	@Override
	public CopyableRecord findById(Long requestId){
		CopyableRecord request = null;
		try {
			request = (CopyableRecord) context.getCacheManager().getStatusProvider().getValue(requestId);
		}catch (CacheMissException e){
			Log2.warn(e.getMessage());
			// On a miss the row is loaded; if it is absent, request stays null and null is what
			// gets put into the cache.
			PersistenceManager pm =  context.getServerConfig().getPersistenceManager();
			try{
				Crawler_HttpRequestTable htr = (Crawler_HttpRequestTable) context.getServerConfig().findById(pm,Crawler_HttpRequestTable.class,requestId);
				if(htr != null) {
					request = toBean(htr);
				}
			}finally{
				pm.close();
			}
			//添加入缓存
			context.getCacheManager().getStatusProvider().putValue(requestId, request);
		}
		return  request;
	}

	/**
	 * Copies the table's columns onto the generic bean's fields by the setters below, e.g. the
	 * cookie's value into code, the method into subtitle and the timeout into count.
	 */
	private CopyableRecord toBean(Crawler_HttpRequestTable httpRequestTable){
		String cookie = null;
		if(httpRequestTable.getCookie() != null) {
			cookie = httpRequestTable.getCookie().getValue();
		}
		Map<String, String> headers = null;
		if(httpRequestTable.getHeaders() != null && !"".equals(httpRequestTable.getHeaders())){
			headers = new HashMap<String, String>();
			String[] lines  = httpRequestTable.getHeaders().split("\r\n|\n|\r");

			for(String line:lines){
				String[] pair = line.split(":",2);
				if(pair.length == 2) {
					headers.put(pair[0].trim(), pair[1].trim());
				}
			}
		}
		// The same parsing builds a second, separate map with the same entries, which is stored as
		// the phone book.
		Map<String, String> header = null;
		if(httpRequestTable.getHeaders() != null && !"".equals(httpRequestTable.getHeaders())){
			header = new HashMap<String, String>();
			String[] lines  = httpRequestTable.getHeaders().split("\r\n|\n|\r");

			for(String line:lines){
				String[] pair = line.split(":",2);
				if(pair.length == 2) {
					header.put(pair[0].trim(), pair[1].trim());
				}
			}
		}
		CopyableRecord copyableRecord = new CopyableRecord();
		copyableRecord.setRecordId(httpRequestTable.getId());
		copyableRecord.setName(httpRequestTable.getName());
		copyableRecord.setCode(cookie);
		copyableRecord.setLabel( httpRequestTable.getUserAgent());
		copyableRecord.setSubtitle(httpRequestTable.getMethod());
		copyableRecord.setNote(httpRequestTable.getEncoding());
		copyableRecord.setCount(httpRequestTable.getTimeout());
		copyableRecord.setAttributes(headers);
		copyableRecord.setRegion(httpRequestTable.getCookieGetMethod());
		copyableRecord.setEnabledFlag(httpRequestTable.getLoginCheck());
		copyableRecord.setDescription(httpRequestTable.getLoginCode());
		copyableRecord.setEmail(httpRequestTable.getLoginCodeURL());
		copyableRecord.setOwnerPlaceholder(httpRequestTable.getLoginMethod());
		copyableRecord.setOwner(httpRequestTable.getLoginURL());
		copyableRecord.setUrl(httpRequestTable.getLoginEncoding());
		copyableRecord.setPhoneBook(header);
		copyableRecord.setPhone(httpRequestTable.getUuid());
		copyableRecord.setAddress(httpRequestTable.getLoginURLParams());
		return copyableRecord;
	}

	@Override
	public Long insert(Crawler_HttpRequestTable table){
		// One Date object is used for both fields, so a new row starts with equal create and
		// update dates.
		Date date = new Date();
		table.setCreateDate(date);
		table.setUpdateDate(date);
		context.getServerConfig().insert(table);
		return table.getId();
	}


	@Override
	public Long update(Crawler_HttpRequestTable table){
		// getRequestTable throws QueueException for an unknown id.
		Crawler_HttpRequestTable old = getRequestTable(table.getId());
		if(old == null){
			throw new QueueException("not found Crawler_HttpRequestTable(id="+table.getId()+").");
		}
		table.setUpdateDate(new Date());
		// The stored create date replaces whatever the caller sent, so an update never changes it.
		table.setCreateDate(old.getCreateDate());
		Crawler_HttpRequestTable httpRequestTable =  context.getServerConfig().update(table);
		//更新缓存及索引
		context.getCacheManager().getStatusProvider().removeKey(httpRequestTable.getId());
		context.getTaskIndex().remove(httpRequestTable.getId());
		return  httpRequestTable.getId();
	}

	@Override
	public List<Crawler_HttpRequestTable> findAll() {
		// Newest rows come first.
		String sql = "select from "+ Crawler_HttpRequestTable.class.getName()+ " order by createDate desc" ;
		List<Crawler_HttpRequestTable> list = null;
		PersistenceManager pm = context.getServerConfig().getPersistenceManager();
		try {
			// Adds the cookie member to the fetch plan so it is loaded before detaching; the
			// detached copies stay usable after the manager is closed, and a null or empty result
			// is returned as it is.
			pm.getFetchGroup(Crawler_HttpRequestTable.class, "serializedField").addMember("cookie");
			pm.getFetchPlan().addGroup("serializedField");
			list = (List<Crawler_HttpRequestTable>) context.getServerConfig().query(pm,sql);
			if(list != null && !list.isEmpty()) {
				list = (List<Crawler_HttpRequestTable>) pm.detachCopyAll(list);
			}
		}finally {
			pm.close();
		}
		return list;
	}


	@Override
	public Crawler_HttpRequestTable getRequestTable(Long id) {
		Crawler_HttpRequestTable result = context.getServerConfig().findById(Crawler_HttpRequestTable.class, id);
		if (result==null) {
			throw new QueueException("Object with id \""+id+"\" not found ! ");
		} else {
			return result;
		}
	}

	@Override
	public boolean deleteRequestTable(Long id){
		Crawler_HttpRequestTable table = context.getServerConfig().findById(Crawler_HttpRequestTable.class, id);
		// The cache entry and the index entry are removed once the row is deleted; the result is
		// always true.
		context.getServerConfig().deleteById(Crawler_HttpRequestTable.class, id);
		context.getCacheManager().getStatusProvider().removeKey(id);
		context.getTaskIndex().remove(table.getId());
		return true;
	}

	@Override
	public Map<String, String> execute(CopyableRecord requestInfo, CookieStore2 cookieStore, String url, String charEncode) {
		// The cookie store is registered with the shared registry before the fetch runs.
		ProcessorRegistry.getInstance().register(cookieStore);
		return context.getFetcher().fetch(requestInfo, url, charEncode);
	}



	@Override
	public boolean existsBySite(Long siteId){
		Crawler_SiteTable site = context.getSiteDao().findById(siteId);
		// True only when the site exists and has a request id set.
		return site != null && site.getHttpRequestId() != null;
	}
}
