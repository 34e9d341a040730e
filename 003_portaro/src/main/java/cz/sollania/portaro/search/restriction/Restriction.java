package cz.sollania.portaro.search.restriction;

/**
 * Node of a search restriction tree (term, junction, negation, raw query part or false).
 *
 * @param <FIELD> type of the fields the terms restrict
 */
public interface Restriction<FIELD> {
}
