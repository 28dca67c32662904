package app.crawler;

import java.io.Serializable;

/**
 * A crawl bot in the pool: its id, its usage counter key, rate, URL and RPC credentials.
 */
public class CounterEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Long key;
    private Integer rate;
    private String url;
    private String rpcAuth;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /** The key of the entry's usage counter (LbssStore). */
    public Long getKey() {
        return key;
    }

    public void setKey(Long key) {
        this.key = key;
    }

    public Integer getRate() {
        return rate;
    }

    public void setRate(Integer rate) {
        this.rate = rate;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRpcAuth() {
        return rpcAuth;
    }

    public void setRpcAuth(String rpcAuth) {
        this.rpcAuth = rpcAuth;
    }
}
