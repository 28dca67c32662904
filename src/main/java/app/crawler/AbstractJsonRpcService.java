/*
 * Base for JSON-RPC services. Subclasses supply a ServiceContext, and the helpers use it with the
 * request held by ProcessorRegistry to check permissions and fetch cached entries. Any failure in
 * those lookups yields false or null instead of an exception.
 */
package app.crawler;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * 这是JsonRpc方式调用时的抽象处理器
 */
public abstract class AbstractJsonRpcService {
	/**
	 * 返回服务依赖上下文
	 */
	protected abstract ServiceContext getServiceContext();
	
	protected HttpServletRequest getRequest(){
		return ProcessorRegistry.getInstance().getRequest();
	}
	
	protected String getSessionVar(){ return "LOGIN_SESSION"; }
	
	protected boolean contains(Object obj){
		try{
			return getServiceContext().getAccessControl().getPermissions().isAllowed(obj);
		}catch(Exception e){
			return false;
		}
	}
	
	protected Object getModule(){
		try{
			// The request attribute holds JSON text whose "method" field is the key into the map
			// stored under "PC>" in the cache map. A missing attribute, bad JSON or absent key all
			// give null.
			String target = (String)ProcessorRegistry.getInstance().getRequest().getAttribute("_jabsorb_beenHere");
			String path = new JSONObject(target).getString("method");
			Map cache = (Map)getServiceContext().getCacheMap().get("PC>");
			if(cache==null || !cache.containsKey(path)) return null;
			return cache.get(path);
		}catch(Exception e){
			return null;
		}
	}
	
}
