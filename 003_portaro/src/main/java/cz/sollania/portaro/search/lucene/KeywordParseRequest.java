package cz.sollania.portaro.search.lucene;

import lombok.NonNull;
import lombok.Value;

import org.jspecify.annotations.Nullable;

/**
 * Text (row) to split into keywords, with the datatype name and the lucene field it is searched in.
 */
@Value
public class KeywordParseRequest {

    @Nullable String datatype;
    @Nullable String luceneQueryField;
    @NonNull String row;
}
