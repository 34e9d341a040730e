/*
 * Offers the texts of all phrases in a group as autocomplete values. getAll maps each loaded
 * phrase to its text, and getAllByInfix filters that list by substring, case-sensitive by default.
 * caseInsensitive() returns a new loader over the same entity loader and leaves this one
 * unchanged.
 */
package cz.sollania.portaro.object;

import cz.sollania.portaro.autocomplete.AutocompleteByGroupLoader;
import cz.sollania.portaro.commons.object.Valuable;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;

/**
 * Autocompletes the phrases (def_fraze) of a phrase group; the group id is the phrase group id.
 */
@RequiredArgsConstructor
public class PhraseAutocompleteByGroupLoader implements AutocompleteByGroupLoader {

    @NonNull private final PhraseEntityLoader phraseEntityLoader;
    private final boolean caseInsensitive;

    public PhraseAutocompleteByGroupLoader(@NonNull PhraseEntityLoader phraseEntityLoader) {
        this(phraseEntityLoader, false);
    }

    public PhraseAutocompleteByGroupLoader caseInsensitive() {
        return new PhraseAutocompleteByGroupLoader(phraseEntityLoader, true);
    }

    @Override
    public List<Valuable<String>> getAll(String groupId) {
        return phraseEntityLoader.getAllByGroupId(groupId).stream()
                .map(phrase -> Valuable.fromValue(phrase.getText()))
                .toList();
    }

    @Override
    public List<Valuable<String>> getAllByInfix(String groupId, String infix) {
        // Filters in memory after the whole group is loaded. StringUtils returns false for a null
        // text or infix, so nulls never match. For example, infix "lib" matches "Library" only in
        // the case-insensitive variant.
        return getAll(groupId).stream()
                .filter(phrase -> caseInsensitive ? StringUtils.containsIgnoreCase(phrase.getValue(), infix) : StringUtils.contains(phrase.getValue(), infix))
                .toList();
    }
}
