package cz.sollania.portaro.search.lucene;

import cz.sollania.portaro.datatype.ScalarDatatype;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Text (row) to split into keywords, with the datatype and the lucene field it is searched in;
 * asWhole keeps the row as one keyword instead of splitting it.
 */
public record KeywordParseRequest(

        @NonNull String row,
        @NonNull ScalarDatatype datatype,
        @Nullable String luceneQueryField,
        boolean asWhole

) {

    /**
     * Request by datatype name, split into words (not as whole).
     */
    public KeywordParseRequest(@NonNull String datatype, @Nullable String luceneQueryField, @NonNull String row) {
        this(row, new ScalarDatatype(datatype), luceneQueryField, false);
    }
}
