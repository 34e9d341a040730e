/*
 * Serves searched keywords as autocomplete suggestions by passing infix lookups to the
 * SearchedKeywordsLoader; listing every keyword is refused.
 */
package cz.sollania.portaro.search.keywords;

import cz.sollania.portaro.autocomplete.AutocompleteLoader;
import cz.sollania.portaro.commons.object.Valuable;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class SearchedKeywordsAutocompleteLoader implements AutocompleteLoader {

	@NonNull
	private final SearchedKeywordsLoader searchedKeywordsLoader;
	
	@Override
	public List<? extends Valuable<String>> getAll() {
		// Every call fails with UnsupportedOperationException, so callers must use getAllByInfix.
		throw new UnsupportedOperationException("Cannot fetch all searched keywords");
	}

	@Override
	public List<? extends Valuable<String>> getAllByInfix(String infix) {
		return searchedKeywordsLoader.getAllByInfix(infix);
	}	
	
}
