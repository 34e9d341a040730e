/*
 * Renders each given pair's record UUID as a string field value whose origin set is that pair
 * alone, without loading anything.
 */
package cz.sollania.portaro.record.detail.binding;

import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.detail.value.ScalarFieldValue;
import cz.sollania.portaro.record.detail.value.StringFieldValue;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import lombok.NoArgsConstructor;
import lombok.NonNull;

/// A loader providing the UUIDs of the given records as string field values.
@NoArgsConstructor
public class RecordIdBoundFieldsLoader implements Function<Set<RecordIdFondPair>,
        Map<RecordIdFondPair, ? extends ScalarFieldValue<?, ?>>> {

    @Override
    public Map<RecordIdFondPair, StringFieldValue> apply(@NonNull Set<RecordIdFondPair> recordIdentifiers) {
        final Map<RecordIdFondPair, StringFieldValue> recordIdFondPairBindingMap = new HashMap<>();
        for (RecordIdFondPair bindingToLoadRecord : recordIdentifiers) {
            // Every input pair produces exactly one entry, and a null UUID inside the identifier
            // would make toString throw a NullPointerException.
            recordIdFondPairBindingMap.put(bindingToLoadRecord, StringFieldValue.of(
                            bindingToLoadRecord.id().id().toString(), Set.of(bindingToLoadRecord)));
        }

        return recordIdFondPairBindingMap;
    }
}
