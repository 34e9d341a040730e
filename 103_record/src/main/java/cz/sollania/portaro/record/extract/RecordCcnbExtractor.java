/*
 * Returns the raw value of each non-empty value subfield inside the record's CCNB fields. The
 * stream is empty when no such field or value exists.
 */
package cz.sollania.portaro.record.extract;

import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordWellKnownFields;
import cz.sollania.portaro.record.detail.By;
import cz.sollania.portaro.record.detail.Field;

import java.util.stream.Stream;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class RecordCcnbExtractor implements RecordValueExtractor {

    @Override
    public Stream<String> extractValue(Record record) {        
        // Empty subfields are dropped before raw values are read.
        return record.getDetail()
                .getFields(By.typeId(RecordWellKnownFields.DocumentCcnb.TYPE_ID), By.<Field<?>>notEmpty().and(By.typeId(RecordWellKnownFields.DocumentCcnb.Value.TYPE_ID))).stream()
                .map(Field::getRaw);
    }
    
}
