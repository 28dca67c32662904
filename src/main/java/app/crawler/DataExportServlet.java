/*
 * Serves one page of crawled rows for a site, either as a JSON array or as an RSS document. GET
 * and POST both reach exportData, which reads siteId, pageNum and type and fetches up to 20 rows.
 * It parses each row's stored data into name/value items, keeps only the items whose names appear
 * in the site's field map for the chosen type, and renames them by that map. The RSS path renders
 * each row through an item template and wraps the result in a channel template filled from the
 * site record. Both templates are loaded through the template cache.
 */
package app.crawler;

import com.evsaro.crawler.bean.DataBean;
import com.evsaro.crawler.model.Crawler_CrawlDataTable;
import com.evsaro.crawler.model.Crawler_SiteTable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

/**
 * DataExportServlet
 * 采集数据导出
 * 
 */
public class DataExportServlet extends BaseServlet {

	/** JSON类型 */
	private static final String JSON_TYPE = "json";
	/** RSS类型 */
	private static final String RSS_TYPE = "rss";
	
    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) {
        // POST is handled exactly as GET.
        this.doGet(request, response);
    }
    
    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) {
        this.exportData(request, response);
    }
    
    /**
     * 导出数据
     * @param request 请求对象
     * @param response 响应对象
     */
    @SneakyThrows
    private void exportData(HttpServletRequest request, HttpServletResponse response) {
    	
    	// 默认类型（JSON）
    	String type = JSON_TYPE;
    	// 所属站点
    	Long siteId = null;
    	// 当前页码（默认第一页）
    	Integer pageNum = 1;
    	// 对参数进行校验并过滤
    	try {
    		// The parameters are parsed in order inside one try, and a failure such as a missing
    		// or non-numeric siteId jumps to the empty catch. Every parameter after the failing
    		// one therefore keeps its default.
    		siteId= Long.valueOf(request.getParameter("siteId"));
    		if (request.getParameter("pageNum") != null) {
    			pageNum= Integer.valueOf(request.getParameter("pageNum"));
    		}
    		if (request.getParameter("type") != null) {
	    		type = request.getParameter("type").toLowerCase();
	    		// 仅允许两种类型：JSON 或 RSS，其它类型默认 JSON
	    		if (!JSON_TYPE.equals(type) && !RSS_TYPE.equals(type)) {
	    			// An unknown type such as "xml" falls back to JSON. "RSS" is accepted because
	    			// it was lower-cased first.
	    			type = JSON_TYPE;
	    		}
    		}
		} catch (Exception ignore) { }
    	// 数值校正
    	if (pageNum < 1) {
    		// Zero or negative page numbers are clamped to the first page.
    		pageNum = 1;
    	}
    	
    	// 响应内容
    	String resp = "";
    	// 每页条数（默认20条）
		int pageSize = 20;
		// 起始序号
		int start = pageSize * (pageNum - 1);
		// 解析
	    TypeToken<List<DataBean>> token = new TypeToken<List<DataBean>>() { };
	    // 查询字段映射关系
	    Map<String, String> fieldMap = context.getExportDataCache().getFieldMap(siteId, type);
	    // 查询数据
	    List<Crawler_CrawlDataTable> list = context.getCrawlDataDao().findPage(siteId, start, pageSize, null, null);
	    // Rows come 20 per page, so page 3 starts at offset 20 * 2 = 40. With no rows, resp stays
	    // empty and neither content type is set, so the body is an empty string.
	    if (list != null && !list.isEmpty()) {
	    	// JSON 格式
	    	if (JSON_TYPE.equals(type)) {
		    	// 封装
	    		List<Map<String, String>> ret = new ArrayList<Map<String, String>>();
		    	for (Crawler_CrawlDataTable data : list) {
		    		// Rows whose data parses to null or to an empty list are skipped, so a page
		    		// can hold fewer than 20 entries.
		    		List<DataBean> items = token.fromJson(data.getData().getValue());
		    		if (items == null || items.isEmpty()) {
		    			continue;
		    		}
		    		Map<String, String> map = new HashMap<String, String>();
		    		// "id" is put first, so a field mapped to the key "id" replaces it.
		    		map.put("id", data.getId().toString());
		    		for (DataBean item : items) {
		    			// Items whose name is absent from the field map are dropped. If two items
		    			// map to the same key, the last one's value wins.
		    			if (!fieldMap.containsKey(item.getName())) {
		    				continue;
		    			}
		    			map.put(fieldMap.get(item.getName()), item.getValue());
		    		}
		    		ret.add(map);
		    	}
		    	// The result is a JSON array of flat string maps, one per kept row.
		    	resp = TypeToken.toJson(ret);
		    	// 内容类型
		        response.setContentType("application/json;charset=utf-8"); 
	    	// RSS 格式
	    	} else {
	    		response.setContentType("text/xml");
	    		String item = "/com/evsaro/crawler/resources/tpl/DataRssItem.tpl";
	    		String tpl = null;
	    		try {
	    			// 读取模板
	    			tpl = context.getTemplateCache().getTemplate(item);
	    		} catch (CacheMissException e) {
	    			// On a cache miss the template is read from the classpath and stored, so later
	    			// requests reuse it.
	    			tpl = this.readResource(item);
	    			context.getTemplateCache().putTemplate(item, tpl);
	    		}
	    		StringBuffer sb = new StringBuffer();
	    		for (Crawler_CrawlDataTable data : list) {
		    		List<DataBean> items = token.fromJson(data.getData().getValue());
		    		if (items == null || items.isEmpty()) {
		    			continue;
		    		}
		    		Map<String, String> map = new HashMap<String, String>();
		    		for (DataBean dataBean : items) {
		    			if (!fieldMap.containsKey(dataBean.getName())) {
		    				continue;
		    			}
		    			// Values are XML-escaped before rendering, which the JSON path does not
		    			// do.
		    			map.put(fieldMap.get(dataBean.getName()), escapeXml(dataBean.getValue()));
		    		}
		    		sb.append(TemplateRenderer.render(map, tpl));
		    		// Rendered items are joined by CRLF and inserted later as RSS_ITEM.
		    		sb.append("\r\n");
		    	}
	    		String rssTpl = "/com/evsaro/crawler/resources/tpl/DataRss.tpl";
	    		String content = null;
	    		try {
	    			// 读取模板
	    			content = context.getTemplateCache().getTemplate(rssTpl);
	    		} catch (CacheMissException e) {
	    			content = this.readResource(rssTpl);
	    			context.getTemplateCache().putTemplate(rssTpl, content);
	    		}
	    		Crawler_SiteTable site = context.getSiteDao().findById(siteId);
	    		Map<String, String> mapRss = new HashMap<String, String>();
	    		// Name, link and description are escaped here. RSS_ITEM is inserted as is because
	    		// its parts were escaped already.
	    		mapRss.put("RSS_TITLE", escapeXml(site.getName()));
	    		mapRss.put("RSS_LINK", escapeXml(site.getUrl()));
	    		mapRss.put("RSS_DESC", escapeXml(site.getDesc()));
	    		mapRss.put("RSS_ITEM", sb.toString());
	    		resp = TemplateRenderer.render(mapRss, content);
	    	}
	    }
	    // The encoding is set before getWriter is called, so the writer encodes the body as UTF-8.
	    response.setCharacterEncoding("UTF-8");
	    response.getWriter().write(resp);
	    response.getWriter().close();
    }
    
    /**
     * 转义 XML 特殊字符
     * @param value 文本
     * @return 转义后的文本
     */
    private static String escapeXml(String value) {
    	// Null passes through unchanged. Each character is handled once, so an existing "&amp;"
    	// becomes "&amp;amp;".
    	if (value == null) {
    		return null;
    	}
    	StringBuilder sb = new StringBuilder(value.length());
    	for (int i = 0; i < value.length(); i++) {
    		char c = value.charAt(i);
    		switch (c) {
    			// Example: "a<b & c" becomes "a&lt;b &amp; c".
    			case '&': sb.append("&amp;"); break;
    			case '<': sb.append("&lt;"); break;
    			case '>': sb.append("&gt;"); break;
    			case '"': sb.append("&quot;"); break;
    			case '\'': sb.append("&apos;"); break;
    			default: sb.append(c);
    		}
    	}
    	return sb.toString();
    }
    
    /**
     * 读取资源（字符串）
     * @param file 文件
     * @return 资源（字符串）
     */
    @SneakyThrows
    private String readResource(String file) {
    	String ret = null;
    	// The leading slash makes the path resolve from the classpath root rather than from this
    	// class's package.
    	InputStream in = this.getClass().getResourceAsStream(file);
    	try {
    		ByteArrayOutputStream bout = new ByteArrayOutputStream();
	    	byte[] buf = new byte[1024];
			int temp = 0;
			// Copies the stream in 1024-byte chunks until read returns -1 at end of stream.
			while ((temp = in.read(buf)) != -1) {
				bout.write(buf, 0, temp);
			}
			byte[] content = bout.toByteArray();
			bout.close();	
			// Bytes are decoded only after the whole stream is read, so a multibyte character
			// split across chunks stays intact.
			ret = new String(content, "UTF-8");
		} catch (IOException e) {
			// An IOException is logged, and the method then returns null.
			ErrorLogger.logError(e);
		} finally {
			if (in != null) {
				// The stream is closed in finally, on both success and failure.
				in.close();
			}
		}
    	return ret;
    }
    
}
