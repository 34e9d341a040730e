package cz.sollania.portaro.search;

/**
 * Marker of classes holding search parameter property constants.
 */
public interface SearchParamsConstants {
}
