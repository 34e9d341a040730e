/*
 * Looks up the kinded ID of records, but only for pairs whose fond's document flag matches the
 * configured flag. apply first reduces the pairs to raw UUIDs and loads the matching records in
 * one batch through the record loader. It then keys each result by the loaded record's own id-fond
 * pair, not by the requested pair.
 */
package cz.sollania.portaro.record.detail.binding;

import cz.sollania.portaro.commons.object.IdentifiedRecord;
import cz.sollania.portaro.record.InternalRecordLoader;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.RecordIdentifier;
import cz.sollania.portaro.record.detail.value.ScalarFieldValue;
import cz.sollania.portaro.record.detail.value.StringFieldValue;

import java.beans.ConstructorProperties;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.NonNull;

/// A loader providing the kinded ID ([Record#getKindedId]) of the given records, limited to records whose fond
/// matches the `isDocumented` flag.
@AllArgsConstructor(onConstructor_ = @ConstructorProperties({"internalRecordAllByIdsLoader", "isDocumented"}))
public class KindedIdBoundFieldsLoader implements Function<Set<RecordIdFondPair>,
        Map<RecordIdFondPair, ? extends ScalarFieldValue<?, ?>>> {

    @NonNull private final InternalRecordLoader internalRecordAllByIdsLoader;
    @NonNull private final Boolean isDocumented;

    @Override
    public Map<RecordIdFondPair, StringFieldValue> apply(@NonNull Set<RecordIdFondPair> recordIdentifiers) {
        final List<UUID> recordIds = getRelevantRecordIds(recordIdentifiers);
        // Only the filtered IDs are sent, so pairs of the other fond kind are never loaded and
        // never appear in the result.
        final List<Record> records = internalRecordAllByIdsLoader.getAllByIds(recordIds);

        // Requested records that the loader does not return get no entry, and Collectors.toMap
        // throws IllegalStateException if two loaded records report the same id-fond pair.
        return records.stream()
                .collect(Collectors.toMap(
                        Record::idFondPair, record -> StringFieldValue.of(
                                String.valueOf(record.getKindedId()), Set.of(record.idFondPair()))));
    }

    private List<UUID> getRelevantRecordIds(@NonNull Set<RecordIdFondPair> recordIdFondPairs) {
        // Keeps only pairs whose fond kind equals isDocumented, then unwraps the identifier to its
        // UUID, keeping the input's iteration order.
        return recordIdFondPairs.stream()
                .filter(recordIdFondPair -> recordIdFondPair.fond().isOfDocument() == isDocumented)
                .map(IdentifiedRecord::getId)
                .map(RecordIdentifier::id)
                .toList();
    }
}
