/*
 * JSON-RPC service that returns configuration as JSON text. It only keeps the ServiceContext given
 * at construction and hands it to the base class.
 */
package app.crawler;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ConfigInfoService extends AbstractJsonRpcService implements Serializable{

	private static final long serialVersionUID = 1233441531896354706L;

	// 服务依赖上下文
	private ServiceContext serviceContext;
	
	public ConfigInfoService(ServiceContext context){
		this.serviceContext = context;
	}
	
	/**
	 * 返回读取的配置内容
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public String getConfigInfor(){
		// The map always holds exactly one key, "location", mapped to an empty string, before it
		// is serialized.
		Map map = new HashMap();
		map.put("location", "");
		String data = TypeToken.toJson(map);
		return data;
	}

	/**
	 * 返回服务依赖上下文
	 */
	@Override
	protected ServiceContext getServiceContext() {
		return serviceContext;
	}
}
