package cz.sollania.portaro.search.lucene;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Turns the searched text (q) into a raw lucene query by the department's query template: each
 * {@value #PLACEHOLDER} in the template is replaced by the keywords of q, each truncated from the
 * right and all required, e.g. template "PALL:({q}) OR P245:({q})" and q "war peace" give
 * "PALL:(war* AND peace*) OR P245:(war* AND peace*)"; a quoted phrase stays as it is.
 */
@RequiredArgsConstructor
public class QToLuceneQueryConverterByPattern implements ContextualFunction<@NonNull String, @NonNull Department, @NonNull String> {

    public static final String PLACEHOLDER = "{q}";

    @NonNull
    private final ContextualProvider<Department, @NonNull String> templateProvider;
    @NonNull
    private final KeywordsParser keywordsParser;

    @Override
    public @NonNull String getOn(@NonNull String q, @NonNull Department ctx) {
        List<String> keywords = keywordsParser.parse(new KeywordParseRequest(q, CoreConstants.Datatype.TEXT, null, false));
        String keywordsQuery = keywords.isEmpty() ? "*" : String.join(" AND ", keywords.stream().map(keyword -> keyword.startsWith("\"") ? keyword : keyword + "*").toList());
        return templateProvider.getOn(ctx).replace(PLACEHOLDER, keywordsQuery);
    }
}
