/*
 * Returns the unvalidated raw value of each non-empty ISBN value subfield inside the record's ISBN
 * fields. The EAN extractor builds on this output.
 */
package cz.sollania.portaro.record.extract;

import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordWellKnownFields;
import cz.sollania.portaro.record.detail.By;
import cz.sollania.portaro.record.detail.Field;

import java.util.stream.Stream;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class RecordRawIsbnExtractor implements RecordValueExtractor {

    @Override
    public Stream<String> extractValue(Record record) {
        // No ISBN validation happens here; malformed values pass through unchanged.
        return record.getDetail()
            .getFields(By.typeId(RecordWellKnownFields.DocumentIsbn.TYPE_ID), By.<Field<?>>notEmpty().and(By.typeId(RecordWellKnownFields.DocumentIsbn.Value.TYPE_ID))).stream()
            .map(Field::getRaw);
    }
    
}
