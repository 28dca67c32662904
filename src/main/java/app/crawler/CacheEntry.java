/*
 * A serializable holder of a priority, name and qualifier, of which only the priority can be read
 * back.
 */
package app.crawler;

import java.io.Serializable;

/**
 * An id registered under a task name and qualifier (see StatsRegistry).
 */
public class CacheEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * An Integer so that it stays null until setPriority is called with an int.
     */
    private Integer priority;
    private String name;
    private String qualifier;

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setQualifier(String qualifier) {
        this.qualifier = qualifier;
    }
}
