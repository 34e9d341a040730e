/*
 * Returns the raw value of each non-empty cataloging-source value subfield found inside the
 * record's cataloging-source fields. The stream is empty when the record has no such fields.
 */
package cz.sollania.portaro.record.extract;

import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordWellKnownFields;
import cz.sollania.portaro.record.detail.By;
import cz.sollania.portaro.record.detail.Field;

import java.util.stream.Stream;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class RecordCatalogingSourceExtractor implements RecordValueExtractor {

    @Override
    public Stream<String> extractValue(Record record) {        
        // The first predicate picks fields by type and the second picks subfields inside them,
        // skipping empty ones.
        return record.getDetail()
                .getFields(By.typeId(RecordWellKnownFields.DocumentCatalogingSource.TYPE_ID), By.<Field<?>>notEmpty().and(By.typeId(RecordWellKnownFields.DocumentCatalogingSource.Value.TYPE_ID))).stream()
                .map(Field::getRaw);
    }
    
}
