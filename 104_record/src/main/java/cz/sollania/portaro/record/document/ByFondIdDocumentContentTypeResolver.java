/*
 * Maps a record's fond to a content type by the fond's numeric id, returning empty for any id not
 * listed so a caller can move on to another resolver.
 */
package cz.sollania.portaro.record.document;

import cz.sollania.portaro.record.Record;

import java.util.Optional;
import java.util.function.Function;

import static cz.sollania.portaro.record.document.ContentType.ARTICLE;
import static cz.sollania.portaro.record.document.ContentType.AUDIO;
import static cz.sollania.portaro.record.document.ContentType.BOOK;
import static cz.sollania.portaro.record.document.ContentType.MAP;
import static cz.sollania.portaro.record.document.ContentType.PERIODICAL;
import static cz.sollania.portaro.record.document.ContentType.REPORT;
import static cz.sollania.portaro.record.document.ContentType.VIDEO;
import static java.util.Optional.empty;
import static java.util.Optional.of;

public class ByFondIdDocumentContentTypeResolver implements Function<Record, Optional<ContentType>> {

    @Override
    public Optional<ContentType> apply(Record record) {
        // Only the seven listed ids yield a type; for example id 11 gives ARTICLE, while id 4
        // reaches the default branch.
        return switch (record.getFond().getId()) {
            case 1 -> of(BOOK);
            case 2 -> of(MAP);
            case 3 -> of(PERIODICAL);
            case 8 -> of(AUDIO);
            case 9 -> of(REPORT);
            case 11 -> of(ARTICLE);
            case 13 -> of(VIDEO);
            // Returning empty rather than a fallback type lets
            // CompositeDocumentContentTypeResolver apply its own default.
            default -> empty();
        };
    }
}
