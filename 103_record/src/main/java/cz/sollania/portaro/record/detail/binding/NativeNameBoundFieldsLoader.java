/*
 * Turns each given pair's native name into a string field value whose origin set is that pair
 * alone. It reads only the name already held in the pair and loads nothing.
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

/// A loader providing the native names of the given records, skipping records without one.
@NoArgsConstructor
public class NativeNameBoundFieldsLoader implements Function<Set<RecordIdFondPair>,
        Map<RecordIdFondPair, ? extends ScalarFieldValue<?, ?>>> {

    @Override
    public Map<RecordIdFondPair, StringFieldValue> apply(@NonNull Set<RecordIdFondPair> recordIdentifiers) {
        final Map<RecordIdFondPair, StringFieldValue> recordIdFondPairBindingMap = new HashMap<>();
        for (RecordIdFondPair bindingToLoadRecord : recordIdentifiers) {
            // Pairs with a null native name get no map entry at all, so the result can be smaller
            // than the input set and callers must handle missing keys.
            if (bindingToLoadRecord.nativeName() != null) {
                recordIdFondPairBindingMap.put(bindingToLoadRecord, StringFieldValue.of(bindingToLoadRecord
                        .nativeName(), Set.of(bindingToLoadRecord)));
            }
        }

        return recordIdFondPairBindingMap;
    }
}
