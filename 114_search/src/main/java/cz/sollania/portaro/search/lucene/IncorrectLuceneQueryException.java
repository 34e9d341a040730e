/*
 * Unchecked exception that keeps the rejected query text. Its user-facing text is built by
 * Texts.ofNative from the exception message, so the query appears in it verbatim after the fixed
 * prefix.
 */
package cz.sollania.portaro.search.lucene;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.UserFriendlyException;

import lombok.Getter;
import lombok.NonNull;

/**
 * The lucene query could not be parsed by the search engine.
 */
@Getter
public class IncorrectLuceneQueryException extends RuntimeException implements UserFriendlyException {

    @NonNull private final String query;

    public IncorrectLuceneQueryException(@NonNull String query) {
        super("Incorrect lucene query: " + query);
        this.query = query;
    }

    @Override
    public Text getText() {
        return Texts.ofNative(getMessage());
    }
}
