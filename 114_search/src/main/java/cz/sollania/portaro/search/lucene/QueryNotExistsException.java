package cz.sollania.portaro.search.lucene;

/**
 * Search has no query (nothing to search for).
 */
public class QueryNotExistsException extends RuntimeException {

    public QueryNotExistsException() {
        super("Search query is empty");
    }
}
