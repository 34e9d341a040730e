package cz.sollania.portaro.search;

/**
 * Marker of search parameters objects.
 */
public interface SearchParams {
}
