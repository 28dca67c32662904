/*
 * Exposes a JSON-RPC method that fetches one slice through the slice crawler of the injected
 * service context, and gives that same context back to the base service.
 */
package app.crawler;

import java.io.Serializable;

public class DataCrawler extends AbstractJsonRpcService implements Serializable {

	private static final long serialVersionUID = 1973015973453955543L;

	private ServiceContext crawler;
	
	public DataCrawler(ServiceContext crawler){
		this.crawler = crawler;
	}
	
	public String crawlData(Long scriptId, Long sliceId){

		// 按 sliceId 获取数据并返回，scriptId 未使用
		return crawler
				.getSliceCrawler()
				.crawlSlice(sliceId);
	}

	@Override
	protected ServiceContext getServiceContext() {
		return this.crawler;
	}

}
