package cz.sollania.portaro.search.restriction.matcher;

/**
 * How a term matches the values of its field.
 */
public interface SearchMatcher {
}
