package app.crawler;

/**
 * The key prefixes of the caches.
 */
public enum CacheKeyType {
    CDLC, CIC, COC, CSC, CUC, DLC, DMC, LBSS, SC, SIC, SPLC, STAC, TC
}
