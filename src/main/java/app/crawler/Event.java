package app.crawler;

import java.io.Serializable;

/**
 * A schedule event: what a scheduled handler runs with.
 */
public class Event implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private Object payload;
    private Object extra;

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
}
