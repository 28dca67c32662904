/*
 * Stores and tests HTTP request settings for crawled sites, implementing SiteRuleRepository on top
 * of the DAOs, settings store and page loader held by the ServiceContext. insert and update copy a
 * SiteRule into a Crawler_HttpRequestTable, trimming text fields and storing either login settings
 * or a fixed cookie, depending on the cookie-get method. loginTest and loginCookie build a request
 * record from raw header text and run it through the DAO with a fresh CookieJar. loginTest then
 * checks a page for keywords, and loginCookie turns the result into a cookie string. Lookups
 * serialize records to JSON with the configured date format.
 */
package app.crawler;

import com.evsaro.common.datastore.Text;
import com.evsaro.crawler.model.Crawler_HttpRequestTable;
import com.evsaro.crawler.model.Crawler_SiteTable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class HttpRequestService implements SiteRuleRepository{
	
	// 服务依赖上下文
	private ServiceContext serviceContext;
		
	public HttpRequestService(ServiceContext serviceContext){
		this.serviceContext = serviceContext;
	}
	
	@Override
	public boolean siteExists(Long siteId){
		return serviceContext.getHttpRequestDao().existsBySite(siteId);
	}
	
	@Override
	public String findHttpRequest(Long siteId){
		// 站点对象
		Crawler_SiteTable site = serviceContext.getSiteDao().findById(siteId);
		// A missing site is an error. A site with no HTTP request configured, or whose request
		// record cannot be found, yields null instead.
		if(site==null) throw new QueueException(MessageResolver.getMessage("site.not.found"));
			
		// 未配置HTTP请求
		if(site.getHttpRequestId()==null) return null;
		
		CopyableRecord bean = serviceContext.getHttpRequestDao().findById(site.getHttpRequestId());
		if(bean==null) return null;
		
		// Dates are serialized with the settings store's current date format, and the adapter is
		// registered before build() is called.
		JsonBuilder gson = new JsonBuilder();
		gson.registerTypeAdapter(Date.class, new DateAdapter(serviceContext.getSettingsStore().getDateFormat()));
		gson.build();
		
		return TypeToken.toJsonWith(bean, gson);
	}
	
	@Override
	public Long insert(SiteRule rule){ 
		// Both date arguments get this same instant, and each record gets a random UUID.
		Date now = new Date();
		// 名称
		String name = rule.getName()!=null? rule.getName().trim(): null;
		// 登录URL
		String loginURL = rule.getUrl()!=null? rule.getUrl().trim(): null;
		// 浏览器标识
		String userAgent = rule.getUserAgent()!=null? rule.getUserAgent().trim(): null;
		// 备注
		String remark = rule.getRemark()!=null? rule.getRemark().trim(): null;
		// 创建表格
		Crawler_HttpRequestTable req = new Crawler_HttpRequestTable(rule.getId(),  name, loginURL, rule.getMethod(),
				userAgent, rule.getReferer(), now, now, remark, UUID.randomUUID().toString());
		req.setCookieGetMethod(rule.getCookieGetMethod());
		// Cookie-get method "2" stores the trimmed login settings and leaves the cookie unset. Any
		// other value, including null, stores only the fixed cookie.
		if(req.getCookieGetMethod()!=null && req.getCookieGetMethod().equals("2")){
			req.setLoginCheck(rule.getLoginCheck());
			// 登录验证授权码
			req.setLoginCode(rule.getLoginCode()!=null? rule.getLoginCode().trim(): null);
			req.setLoginMethod(rule.getLoginMethod());
			req.setLoginURL(rule.getLoginUrl()!=null? rule.getLoginUrl().trim(): null);
			req.setLoginEncoding(rule.getLoginEncoding()!=null? rule.getLoginEncoding().trim(): null);
			req.setLoginHeaders(rule.getLoginHeaders()!=null? rule.getLoginHeaders().trim(): null);
			// 授权码URL
			req.setLoginCodeURL(rule.getLoginCodeUrl()!=null? rule.getLoginCodeUrl().trim(): null);
			// 登录参数
			req.setLoginURLParams(rule.getLoginUrlParams()!=null? rule.getLoginUrlParams().trim(): null);
		}else{
			// Cookie值
			Text cookie = null;
			// A blank or whitespace-only cookie is stored as null, not as empty Text.
			if(rule.getCookie()!=null && !"".equals(rule.getCookie().trim())) cookie = new Text(rule.getCookie().trim());
			req.setCookie(cookie);	
		}
		return serviceContext.getHttpRequestDao().insert(req);
	}
	
	@Override
	public Long update(SiteRule rule){
		Date now = new Date();
		// 名称
		String name = rule.getName()!=null? rule.getName().trim(): null;
		// 登录URL
		String loginURL = rule.getUrl()!=null? rule.getUrl().trim(): null;
		// 浏览器标识
		String userAgent = rule.getUserAgent()!=null? rule.getUserAgent().trim(): null;
		// 备注
		String remark = rule.getRemark()!=null? rule.getRemark().trim(): null;

		// Unlike insert, the first date argument is null, and a fresh UUID is generated on every
		// update. The rest mirrors insert field for field.
		Crawler_HttpRequestTable req = new Crawler_HttpRequestTable(rule.getId(), name, loginURL, rule.getMethod(),
				userAgent, rule.getReferer(), null, now, remark, UUID.randomUUID().toString());
		
		req.setCookieGetMethod(rule.getCookieGetMethod());
		if(req.getCookieGetMethod()!=null && req.getCookieGetMethod().equals("2")){
			req.setLoginCheck(rule.getLoginCheck());
			// 登录验证授权码
			req.setLoginCode(rule.getLoginCode()!=null? rule.getLoginCode().trim(): null);
			req.setLoginMethod(rule.getLoginMethod());
			req.setLoginURL(rule.getLoginUrl()!=null? rule.getLoginUrl().trim(): null);
			req.setLoginEncoding(rule.getLoginEncoding()!=null? rule.getLoginEncoding().trim(): null);
			req.setLoginHeaders(rule.getLoginHeaders()!=null? rule.getLoginHeaders().trim(): null);
			// 授权码URL
			req.setLoginCodeURL(rule.getLoginCodeUrl()!=null? rule.getLoginCodeUrl().trim(): null);
			// 登录参数
			req.setLoginURLParams(rule.getLoginUrlParams()!=null? rule.getLoginUrlParams().trim(): null);
		}else{
			// Cookie值
			Text cookie = null;
			if(rule.getCookie()!=null && !"".equals(rule.getCookie().trim())) cookie = new Text(rule.getCookie().trim());
			req.setCookie(cookie);	
		}
		return serviceContext.getHttpRequestDao().update(req);
	}
	
	@Override
	public String findAll(){
		List list = serviceContext.getHttpRequestDao().findAll();
		// A null list from the DAO is replaced by an empty list, so an empty list is serialized
		// rather than null.
		if(list ==null) list = new ArrayList(0);
		
		JsonBuilder gson = new JsonBuilder();
		gson.registerTypeAdapter(Date.class, new DateAdapter(serviceContext.getSettingsStore().getDateFormat()));
		// Text fields such as cookies need their own adapter here; findHttpRequest registers only
		// the date adapter.
		gson.registerTypeAdapter(Text.class, new TextAdapter());
		gson.build();
		
		return TypeToken.toJsonWith(list, gson);
	}
	
	@Override
	public Boolean loginTest(String userAgent, String refererURL, String testURL, String keywords, String cookie, String method, String szHeaders, String checkURL, String address){
		// With no test URL there is nothing to test, so the check counts as passed.
		if(testURL==null || "".equals(testURL)) return true; 
		
		HttpRequestTableDao dao = serviceContext.getHttpRequestDao();
		CopyableRecord rqst = new CopyableRecord();
		rqst.setUrl(method);
		rqst.setOwnerPlaceholder(refererURL);
		rqst.setAddress(address);
		if(szHeaders!=null && !"".equals(szHeaders)){
			Map<String, String> map = new HashMap<String, String>();
			// Header text is split into lines on CRLF, LF or CR. Each line splits at its first
			// colon only, so values may contain colons; lines without a colon are skipped, and a
			// later duplicate name overwrites an earlier one. For example, "Accept:
			// text/html\nbad" gives {Accept=text/html}.
			String[] arr = szHeaders.split("\r\n|\n|\r");
			for(String a: arr){
				String[] kv = a.split(":", 2);
				if(kv.length!=2) continue;
				map.put(kv[0].trim(), kv[1].trim());
			}
			rqst.setPhoneBook(map);
		}
		CookieJar cookieStore = new CookieJar();
		// The same cookieStore is handed on to the check request below, so cookies collected
		// during this call carry over to it.
		dao.execute(rqst, cookieStore, testURL, null);
		
		// The keyword check runs only when both a check URL and keywords are given. Otherwise the
		// result is true once the request has run.
		if(checkURL!=null && !"".equals(checkURL) && keywords!=null && !"".equals(keywords)){
			Map<String, String> heads = new HashMap<String, String>();
			if(rqst.getPhoneBook()!=null) heads.putAll(rqst.getPhoneBook()); 
			// Supplied headers take precedence. The userAgent argument is added only if no header
			// named exactly "User-Agent" (case-sensitive) was given.
			if(userAgent!=null && !"".equals(userAgent) && !heads.containsKey("User-Agent"))
				heads.put("User-Agent", userAgent);
			
			boolean passed = false;
			/**
			 * 是否登录成功
			 */
			final PageLoader loader = serviceContext.getPageLoader();
			TaskConfig page = null;
			try {
				HttpRequestConfig conf = new HttpRequestConfig();
				conf.setUserAgent(method);
				conf.setUrl(checkURL);
				conf.setFormParams(heads);
				conf.setCookieStore(cookieStore);
				conf.setRetryCount(serviceContext.getRetryCount());
				conf.setReadTimeout(serviceContext.getReadTimeout());
				conf.setProxy(serviceContext.getProxy());
				// An IOException is logged and leaves page null, so the result is false instead of
				// an error.
				page = loader.fetch(conf);
			} catch (IOException e) {
				ErrorLogger.logError(e);
			}  
			// The check passes when page.getName() contains the keywords as a case-sensitive
			// substring.
			if(page!=null && page.getName()!=null &&  page.getName().indexOf(keywords)!=-1) passed = true;
			return passed;
		}else{
			return true;
		}
	}
	
	/**
	 * 读取Cookie
	 * @param userAgent 浏览器标识
	 * @param testURL 测试URL
	 * @param method 请求方式
	 * @param szHeaders 自定义的HTTP头
	 * @param address 地址
	 */
	@Override
	public String loginCookie(String userAgent, String refererURL, String testURL, String method, String szHeaders, String address){
		HttpRequestTableDao dao = serviceContext.getHttpRequestDao();
		CopyableRecord rqst = new CopyableRecord();
		rqst.setUrl(method);
		rqst.setOwnerPlaceholder(refererURL);
		rqst.setAddress(address);
		// Unlike loginTest, header text that is only whitespace is ignored here.
		if(szHeaders!=null && !"".equals(szHeaders.trim())){
			Map<String, String> map = new HashMap<String, String>();
			String[] arr = szHeaders.split("\r\n|\n|\r");
			for(String a: arr){
				String[] kv = a.split(":", 2);
				if(kv.length!=2) continue;
				map.put(kv[0].trim(), kv[1].trim());
			}
			rqst.setPhoneBook(map);
		}
		CookieJar cookieStore = new CookieJar();
		Map<String, String> map = dao.execute(rqst, cookieStore, testURL, null);
		if(map==null || map.isEmpty()) return "";
		StringBuffer sb = new StringBuffer();
		// Each entry becomes name=value followed by a semicolon, in HashMap iteration order. For
		// example, {a=1, b=2} may give "a=1;b=2;". A null or empty map gives "".
		for(String key: map.keySet()){
			sb.append(key+"="+map.get(key)+";");
		}
		return sb.toString();
	}
	
	@Override
	public boolean existsByName(Long siteId, String remark){
		return serviceContext.getHttpRequestDao().existsByName(siteId, remark);
	}

	@Override
	public Boolean deleteById(Long id){
		return serviceContext.getHttpRequestDao().deleteRequestTable(id);
	}
}
