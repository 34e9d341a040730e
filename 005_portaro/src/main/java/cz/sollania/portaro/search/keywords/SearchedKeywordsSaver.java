/*
 * Takes one searched query string so that it gets recorded.
 */
package cz.sollania.portaro.search.keywords;

public interface SearchedKeywordsSaver {

	void save(String query);

}
