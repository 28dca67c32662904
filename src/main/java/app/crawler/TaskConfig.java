/*
 * Serializable holder for one task's settings: priority, name, type, source, timeout, project,
 * description and a map of string properties, each with a plain getter and setter.
 */
package app.crawler;

import java.io.Serializable;
import java.util.Map;

public class TaskConfig implements Serializable {
	private static final long serialVersionUID = 2426452165535772352L;

	public int getPriority() {
		return priority;
	}
	public void setPriority(int priority) {
		this.priority = priority;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public int getTimeout() {
		return timeout;
	}
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	public String getProject() {
		return project;
	}
	public void setProject(String project) {
		this.project = project;
	}
	public Map<String, String> getProperties() {
		return properties;
	}
	/**
	 * The map is stored and returned as given, not copied, so the caller and this object share it.
	 */
	public void setProperties(Map<String, String> properties) {
		this.properties = properties;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	/**
	 * Until their setters run, priority and timeout are 0 and the object fields are null.
	 */
	private int priority;
	private String name;
	private String type;
	private String source;
	private int timeout;
	private String project;
	private Map<String, String> properties;
	private String description;
}
