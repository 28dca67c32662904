package app.crawler;

/**
 * The version of a cache key as read by CacheKey.getVersioned.
 */
public class VersionedValue {

    private Integer version;

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }
}
