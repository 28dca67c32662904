package app.crawler;

import java.io.Serializable;

/**
 * A crawl bot in the pool: its id, its usage counter key, rate, URL and RPC credentials; or a spider
 * app (SpiderRepository.getCurrent): its id as key, its code (the project its node runs), name and
 * description (the node's URL).
 */
public class CounterEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Long key;
    private Integer rate;
    private String url;
    private String rpcAuth;
    private String code;
    private String name;
    private String description;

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

    /** The id of the program the entry's node runs (a spider app's project). */
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** For a spider app: the node's URL. */
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
