/*
 * Returns the properties already held on the record and computes nothing, unlike the delegating
 * generator, which rebuilds them from the record detail.
 */
package cz.sollania.portaro.record.prop;

import cz.sollania.portaro.prop.ObjectProperties;
import cz.sollania.portaro.prop.ObjectPropertiesGenerator;
import cz.sollania.portaro.record.Record;

import lombok.NoArgsConstructor;
import lombok.NonNull;

@NoArgsConstructor
public class ReusingRecordPropertiesGenerator implements ObjectPropertiesGenerator<Record> {

    @Override
    @NonNull
    public ObjectProperties generate(@NonNull Record record) {
        return record.getProps();
    }

}
