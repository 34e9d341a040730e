/*
 * Finds previously searched queries whose text contains the given infix.
 */
package cz.sollania.portaro.search.keywords;

import cz.sollania.portaro.search.lucene.SearchedQuery;

import java.util.List;

public interface SearchedKeywordsLoader {

	List<SearchedQuery> getAllByInfix(String searchedKeyword);
	
}
