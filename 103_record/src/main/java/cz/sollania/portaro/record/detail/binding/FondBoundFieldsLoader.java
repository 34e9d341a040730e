/*
 * Maps each given record pair to its own fond as an acceptable-value field value whose origin set
 * is that pair alone. Nothing is loaded, because the fond already travels inside the pair.
 */
package cz.sollania.portaro.record.detail.binding;

import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.detail.value.AcceptableValueFieldValue;
import cz.sollania.portaro.record.detail.value.ScalarFieldValue;
import cz.sollania.portaro.record.fond.Fond;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import lombok.NoArgsConstructor;
import lombok.NonNull;

/// A loader providing the fonds of the given records as field values.
@NoArgsConstructor
public class FondBoundFieldsLoader implements Function<Set<RecordIdFondPair>,
        Map<RecordIdFondPair, ? extends ScalarFieldValue<?, ?>>> {

    @Override
    public Map<RecordIdFondPair, AcceptableValueFieldValue<Fond>> apply(@NonNull Set<RecordIdFondPair> recordIdentifiers) {
        final Map<RecordIdFondPair, AcceptableValueFieldValue<Fond>> recordIdFondPairBindingMap = new HashMap<>();

        for (RecordIdFondPair bindingToLoadRecord : recordIdentifiers) {
            // The input is a Set, so each pair gets exactly one entry and no key is overwritten;
            // an empty input yields an empty map.
            recordIdFondPairBindingMap.put(bindingToLoadRecord, AcceptableValueFieldValue.ofGeneric(
                            bindingToLoadRecord.fond(), Set.of(bindingToLoadRecord)));
        }

        return recordIdFondPairBindingMap;
    }
}
