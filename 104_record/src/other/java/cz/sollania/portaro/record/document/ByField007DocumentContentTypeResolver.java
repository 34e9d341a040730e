/*
 * Derives a content type from control field 007 by its first character. Each 007 control field is
 * checked in order, and the method returns on the first recognized letter.
 */
package cz.sollania.portaro.record.document;

import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.detail.By;
import cz.sollania.portaro.record.detail.Field;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import static cz.sollania.portaro.commons.util.ListUtil.isNullOrEmpty;
import static cz.sollania.portaro.record.document.ContentType.AUDIO;
import static cz.sollania.portaro.record.document.ContentType.MAP;
import static cz.sollania.portaro.record.document.ContentType.MOVIE;
import static cz.sollania.portaro.record.document.ContentType.VIDEO;
import static java.util.Objects.requireNonNull;
import static java.util.Optional.empty;
import static java.util.Optional.of;

public class ByField007DocumentContentTypeResolver implements Function<Record, Optional<ContentType>> {

    @Override
    public Optional<ContentType> apply(Record record) {
        // The record's detail must be non-null here, because it is dereferenced directly.
        List<Field<?, ?>> fields7 = record.getDetail().getFields(By.code("7"));
        if (isNullOrEmpty(fields7)) {
            return empty();
        }
        for (Field<?, ?> field : fields7) {
            // Only CONTROLFIELD fields count; a data field with code 7 is skipped.
            if (!field.getKind().equals("CONTROLFIELD")) {
                continue;
            }
            // A null raw value throws NullPointerException, while an empty one is skipped.
            String physicalDescription = requireNonNull(field.getRaw());
            if (physicalDescription.length() < 1) {
                continue;
            }
            // 's' gives AUDIO, 'a' MAP, 'm' MOVIE and 'v' VIDEO; for example, "vd cvaizq" gives
            // VIDEO. Any other first letter moves on to the next 007 field.
            if (physicalDescription.charAt(0) == 's') {
                return of(AUDIO);
            }
            if (physicalDescription.charAt(0) == 'a') {
                return of(MAP);
            }
            if (physicalDescription.charAt(0) == 'm') {
                return of(MOVIE);
            }
            if (physicalDescription.charAt(0) == 't') {
            }
            if (physicalDescription.charAt(0) == 'v') {
                return of(VIDEO);
            }
        }
        // Returning empty lets the composite resolver try the fond name next.
        return empty();
    }
}
