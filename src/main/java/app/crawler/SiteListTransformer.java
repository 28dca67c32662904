package app.crawler;

import java.util.List;

/**
 * 站点列表转换器
 */
public interface SiteListTransformer {
	/**
	 * 转换站点列表并返回结果
	 * @param list 原站点列表
	 */
	public CounterEntry transform(List<CounterEntry> list);
}
