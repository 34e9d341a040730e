/*
 * Chooses exactly one content type per record. It asks three resolvers in turn (control field 007,
 * then fond name, then fond id) and falls back to BOOK when none of them answers.
 */
package cz.sollania.portaro.record.document;

import cz.sollania.portaro.record.Record;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import lombok.NonNull;

import static cz.sollania.portaro.record.document.ContentType.BOOK;

public class CompositeDocumentContentTypeResolver implements DocumentContentTypeResolver {

    private static final ContentType DEFAULT = BOOK;

    /**
     * List order is precedence: a 007 starting with 's' gives AUDIO even if the fond name is
     * "maps".
     */
    @NonNull
    List<Function<Record, Optional<ContentType>>> resolvers = List.of(
        new ByField007DocumentContentTypeResolver(),
        new ByFondNameDocumentContentTypeResolver(),
        new ByFondIdDocumentContentTypeResolver()
    );

    @Override
    public ContentType resolve(Record record) {
        for (Function<Record, Optional<ContentType>> resolver : resolvers) {
            Optional<ContentType> result = resolver.apply(record);
            if (result.isPresent()) {
                return result.get();
            }
        }
        // The result is never null, because unmatched records become BOOK.
        return DEFAULT;
    }
}
