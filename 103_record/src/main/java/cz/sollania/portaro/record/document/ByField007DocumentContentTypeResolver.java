/*
 * Maps a record's first physical-description field to a content type by the first character of its
 * raw value: 's' gives audio, 'a' map, 'm' movie and 'v' video. A missing or empty field, a field
 * with subfields, an empty raw value or any other first character yields an empty Optional.
 */
package cz.sollania.portaro.record.document;

import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordWellKnownFields;
import cz.sollania.portaro.record.detail.Field;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

public class ByField007DocumentContentTypeResolver implements Function<Record, Optional<ContentType>> {

    @Override
    public Optional<ContentType> apply(final Record recordDetailed) {
        final Optional<Field<?>> field007 = recordDetailed.getDetail().getFirstFieldByTypeId(RecordWellKnownFields.DocumentPhysicalDescription.TYPE_ID);
        if (field007.isEmpty() || field007.get().isEmpty()) {
            return Optional.empty();
        }
        // A field that holds subfields is not read as a single coded value, so it yields no type.
        if (!field007.get().getFields().isEmpty()) {
            return Optional.empty();
        }

        // A field with no subfields and no raw value throws NullPointerException here rather than
        // returning empty.
        final String field007Raw = Objects.requireNonNull(field007.get().getRaw());
        if (field007Raw.isEmpty()) {
            return Optional.empty();
        }

        if (field007Raw.charAt(0) == 's') {
            return Optional.of(ContentType.AUDIO);
        }

        if (field007Raw.charAt(0) == 'a') {
            return Optional.of(ContentType.MAP);
        }

        if (field007Raw.charAt(0) == 'm') {
            return Optional.of(ContentType.MOVIE);
        }

        if (field007Raw.charAt(0) == 't') {
        }

        if (field007Raw.charAt(0) == 'v') {
            return Optional.of(ContentType.VIDEO);
        }

        return Optional.empty();
    }
}
