/*
 * Produces record properties by taking the record's fond and field detail and handing both to a
 * detail-based generator, which keeps this Record-level adapter free of property logic.
 */
package cz.sollania.portaro.record.prop;

import cz.sollania.portaro.prop.ObjectProperties;
import cz.sollania.portaro.prop.ObjectPropertiesGenerator;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.detail.FieldContainer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import static java.util.Objects.requireNonNull;

@RequiredArgsConstructor
public class DetailDelegatingRecordPropertiesGenerator implements ObjectPropertiesGenerator<Record> {

    @NonNull
    private final DetailRecordPropertiesGenerator detailRecordPropertiesGenerator;

    @Override
    @NonNull
    public ObjectProperties generate(@NonNull Record record) {
        // Fails fast with the record in the message, because the delegate requires a non-null
        // detail.
        FieldContainer recordDetail = requireNonNull(record.getDetail(), () -> "Detail of record %s is null".formatted(record));
        return detailRecordPropertiesGenerator.generate(record.getFond(), recordDetail);
    }

}
