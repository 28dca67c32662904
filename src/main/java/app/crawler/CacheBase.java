/*
 * Declares an empty abstract base type with no members or behavior.
 */
package app.crawler;

public abstract class CacheBase {
}
