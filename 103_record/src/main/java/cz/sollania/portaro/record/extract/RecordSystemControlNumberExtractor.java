/*
 * Returns the raw value of each non-empty value subfield inside the record's system control number
 * fields. The stream is empty when there are none.
 */
package cz.sollania.portaro.record.extract;

import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordWellKnownFields;
import cz.sollania.portaro.record.detail.By;
import cz.sollania.portaro.record.detail.Field;

import java.util.stream.Stream;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class RecordSystemControlNumberExtractor implements RecordValueExtractor {

    @Override
    public Stream<String> extractValue(Record record) {        
        // Empty subfields are dropped before raw values are read.
        return record.getDetail()
                .getFields(By.typeId(RecordWellKnownFields.DocumentSystemControlNumber.TYPE_ID), By.<Field<?>>notEmpty().and(By.typeId(RecordWellKnownFields.DocumentSystemControlNumber.Value.TYPE_ID))).stream()
                .map(Field::getRaw);
    }
    
}
