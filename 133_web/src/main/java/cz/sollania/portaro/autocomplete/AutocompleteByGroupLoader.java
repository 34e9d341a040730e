package cz.sollania.portaro.autocomplete;

import cz.sollania.portaro.commons.object.Valuable;

import java.util.List;

/**
 * Source of autocomplete suggestions of a named group.
 */
public interface AutocompleteByGroupLoader {

    List<Valuable<String>> getAll(String groupId);

    /**
     * Suggestions of the group containing the given infix.
     */
    List<Valuable<String>> getAllByInfix(String groupId, String infix);
}
