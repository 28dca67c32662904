package app.crawler;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A schedule event: what a scheduled handler runs with. It names its handler and its schedule
 * text ("every N minutes", "every day HH:MM"), keeps the time it last ran, and carries
 * attributes for the handler (such as "siteId").
 */
public class Event implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private Object payload;
    private Object extra;
    private String handlerName;
    private String scheduleTime;
    private String status;
    private Date lastRun;
    private boolean started;
    private final Map<String, Object> attributes = new HashMap<String, Object>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Object getPayload() {
        return payload;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    /** The name of the handler the event fires (a ScheduledTaskType name). */
    public String getHandlerName() {
        return handlerName;
    }

    public void setHandlerName(String handlerName) {
        this.handlerName = handlerName;
    }

    /** The schedule text, read by ScheduleMatcher. */
    public String getScheduleTime() {
        return scheduleTime;
    }

    public void setScheduleTime(String scheduleTime) {
        this.scheduleTime = scheduleTime;
    }

    /** "run" or "stop". */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /** When the event last ran; null before the scheduler's first pass over it. */
    public Date getLastRun() {
        return lastRun;
    }

    public void setLastRun(Date lastRun) {
        this.lastRun = lastRun;
    }

    /** Whether the scheduler has taken the event up. */
    public boolean isStarted() {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }
}
