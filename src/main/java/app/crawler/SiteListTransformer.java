package app.crawler;

import java.util.List;

/**
 * 站点列表转换器
 */
public interface SiteListTransformer {
	/**
	 * Picks one entry of the list and returns it.
	 * @param list the entries to pick from
	 */
	public CounterEntry select(List<CounterEntry> list);
}
