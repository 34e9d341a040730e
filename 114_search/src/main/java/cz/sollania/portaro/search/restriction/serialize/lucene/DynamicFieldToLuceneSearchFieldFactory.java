package cz.sollania.portaro.search.restriction.serialize.lucene;

import lombok.NonNull;

/**
 * Resolves search fields not known in advance (e.g. defined by field types) to Lucene fields.
 */
public interface DynamicFieldToLuceneSearchFieldFactory {

    boolean supports(@NonNull String searchFieldName);

    LuceneQueryField getLuceneSearchFieldByExpandedSearchField(@NonNull String prefixedSuffixedSearchFieldName);
}
