/*
 * Gathers EAN candidates from two sources and merges them without duplicates. The first source is
 * value subfields of EAN fields, except fields marked with source "urn". The second is raw ISBN
 * values that pass EAN-13 validation.
 */
package cz.sollania.portaro.record.extract;

import cz.sollania.portaro.commons.barcode.EanBarcodeValidator;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordWellKnownFields;
import cz.sollania.portaro.record.detail.By;
import cz.sollania.portaro.record.detail.Field;

import java.util.stream.Stream;

import lombok.NoArgsConstructor;
import lombok.NonNull;

@NoArgsConstructor
public class RecordEanExtractor implements RecordValueExtractor {

    /**
     * Reused to read raw ISBN values, which are then kept only if they are valid EAN-13 codes.
     */
    @NonNull
    private final RecordRawIsbnExtractor recordRawIsbnExtractor = new RecordRawIsbnExtractor();
    
    @Override
    public Stream<String> extractValue(Record record) {        
        Stream<String> fromField24a = record.getDetail()
            .streamFields(By.typeId(RecordWellKnownFields.DocumentEan.TYPE_ID))                
            .filter(By.havingSubfieldWithValue(RecordWellKnownFields.DocumentEan.Source.TYPE_ID, "urn").negate())
            .flatMap(field -> field.streamFields(By.<Field<?>>notEmpty().and(By.typeId(RecordWellKnownFields.DocumentEan.Value.TYPE_ID))))
            .map(Field::getRaw)
        ;
                
        Stream<String> fromField20a = recordRawIsbnExtractor.extractValue(record)
            .filter(EanBarcodeValidator.EAN13_VALIDATOR::isValid)
        ;
        // EAN field values come first, and distinct drops any ISBN that repeats one of them.
        return Stream.concat(fromField24a, fromField20a).distinct();
    }
    
}
