package cz.sollania.portaro.search;

/**
 * How long a search result may be taken from cache.
 */
public enum CacheMode {
    /** always searched again */
    NONE,
    /** cached for a long time (results change rarely) */
    LONGTERM,
    /** cached like codebooks (until caches are cleared) */
    CODEBOOK
}
