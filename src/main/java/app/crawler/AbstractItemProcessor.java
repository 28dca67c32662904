package app.crawler;

/**
 * The value handlers that compute a record's value from its other settings rather than filter it.
 */
public abstract class AbstractItemProcessor extends CacheBase {
}
