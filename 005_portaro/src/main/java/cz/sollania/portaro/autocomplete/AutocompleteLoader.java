package cz.sollania.portaro.autocomplete;

import cz.sollania.portaro.commons.object.Valuable;

import java.util.List;

/**
 * Source of autocomplete suggestions.
 */
public interface AutocompleteLoader {

    List<? extends Valuable<String>> getAll();

    /**
     * Suggestions containing the given infix.
     */
    List<? extends Valuable<String>> getAllByInfix(String infix);
}
