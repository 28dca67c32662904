/*
 * Loads properties from CONFIG_FILE once and shares them through a lazily created singleton; save
 * writes any changes back.
 */
package app.crawler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;

/**
 * DataNucleus 配置属性
 * 默认加载的配置文件为 datanucleus.properties
 * 
 */
public final class DataNucleusConfig {
	
	public static final String CONFIG_FILE = "/datanucleus.properties";
	
	private Properties properties = null;
	
	private volatile static DataNucleusConfig instance;
	
	private DataNucleusConfig() {
		try {
			properties = PropertyFiles.load(CONFIG_FILE);
		} catch (IOException e) {
			Log2.warn(CONFIG_FILE + " not found.");
		}
	}
	
	public static DataNucleusConfig getInstance() {
		if (instance == null) {
			synchronized(DataNucleusConfig.class) {
				// A probe instance checks that the file loads before the kept instance is built.
				// If loading fails, instance stays null, getInstance returns null, and the next
				// call tries again.
				if (instance == null && new DataNucleusConfig().getProperties() != null) {
					instance = new DataNucleusConfig();
				}
			}
		}
		
		return instance;
	}
	
	public void setProperty(String key, String value) {
		properties.put(key, value);
	}
	
	public Properties getProperties() {
		return properties;
	}
	
	/**
	 * Returns a snapshot copy: later setProperty calls do not show in it, and edits to it do not
	 * reach the properties.
	 */
	public Map<Object, Object> asMap() {
		Map<Object, Object> map = new HashMap<Object, Object>();
		Set<Entry<Object, Object>> set = properties.entrySet();
		
		for (Entry<Object, Object> prop : set) {
			map.put(prop.getKey(), prop.getValue());
		}
		
		return map;
	}
	
	public void save() {
		PropertyFiles.store(CONFIG_FILE, properties);
	}
	
}
