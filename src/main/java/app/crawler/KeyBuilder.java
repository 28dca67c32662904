/*
 * Builds cache keys from a prefix and values joined with '>', where a null value adds a bare '>'.
 * For example, prefix COC with (5, null) gives COC>5>, and buildDefaultKey gives COC>.
 */
package app.crawler;

public abstract class KeyBuilder {
	public abstract String getKeyPrefix();
	
	public String buildDefaultKey() {
		return buildKey(new Object[] { null });
	}

	public String buildKey(Object... vals) {
		String prefix = getKeyPrefix();
		if (prefix == null) {
			prefix = "DEFAULT";
		}
		if (vals != null) {
			for (Object v : vals) {
				if (v == null) {
					prefix += ">";
				} else {
					prefix += ">" + v.toString();
				}
			}
		}
		return prefix;
	}
}
