/*
 * Serves some field types from per-type binding functions instead of the delegate loader. For each
 * record spec matched by record identifier, the bound types it wants are collected per record and
 * removed from the spec passed on to the delegate. Whole-record specs trigger every binding for
 * their record and go to the delegate unchanged. Specs with other matchers go to the delegate as
 * they are. Each binding function then runs once with all records that need its type, and its
 * values become topfields added after the delegate's fields.
 */
package cz.sollania.portaro.record.load;

import cz.sollania.portaro.id.UuidGenerator;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.spec.FieldSpec;
import cz.sollania.portaro.record.detail.spec.FieldedRecordSpec;
import cz.sollania.portaro.record.detail.spec.FieldgroupId;
import cz.sollania.portaro.record.detail.spec.FieldsSpec;
import cz.sollania.portaro.record.detail.spec.RecordIdentifierRecordMatcher;
import cz.sollania.portaro.record.detail.spec.RecordSpec;
import cz.sollania.portaro.record.detail.spec.RecordSpecSet;
import cz.sollania.portaro.record.detail.spec.RecordSpecsAccumulator;
import cz.sollania.portaro.record.detail.value.FieldPayload;
import cz.sollania.portaro.record.detail.value.ScalarFieldValue;
import cz.sollania.portaro.record.edit.EditableFieldType;
import cz.sollania.portaro.record.edit.FieldTypesByFondLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@RequiredArgsConstructor
@Slf4j
public class StaticBoundRecordFieldLoader implements RecordFieldLoader<Field<?>> {
    /** Loader, který lze zaregistrovat pro typy fields, které mají být dynamicky navázány na record mimo jeho storage. */

    @NonNull
    private final RecordFieldLoader<Field<?>> delegate;

    @NonNull
    private final FieldTypesByFondLoader editableFieldTypesByFondLoader;

    /**
     * Each function receives the set of records needing that field type and returns a value per
     * record. A record absent from the map, or mapped to null, gets no field.
     */
    @NonNull
    private final Map<FieldTypeId, Function<Set<RecordIdFondPair>, Map<RecordIdFondPair, ? extends ScalarFieldValue<?, ?>>>> bindingLoaders;

    @Override
    public List<Field<?>> getAll(@NonNull RecordSpecSet specs) {

        // An empty request returns at once, without calling the delegate or any binding.
        if (specs.isEmpty()) {
            return List.of();
        }

        RecordSpecsAccumulator delegatingSpecs = RecordSpecsAccumulator.ofEmpty();

        Map<FieldTypeId, Set<RecordIdFondPair>> fieldTypeToLoadingRecordsMap = new HashMap<>();

        for (RecordSpec recordSpec : specs) {
            if (recordSpec.recordMatcher() instanceof RecordIdentifierRecordMatcher identifierRecordMatcher) {
                if (recordSpec instanceof FieldedRecordSpec) {
                    for (FieldTypeId boundFieldTypeId : bindingLoaders.keySet()) {
                        // A bound type counts as wanted only if the spec covers the root
                        // fieldgroup of that type, which is the whole topfield.
                        var boundFieldWanted = recordSpec.fieldsSpec().covers(FieldsSpec.of(FieldSpec.ofFieldgroup(FieldgroupId.ofRoot(boundFieldTypeId))));
                        if (boundFieldWanted) {
                            fieldTypeToLoadingRecordsMap.computeIfAbsent(boundFieldTypeId, id -> new HashSet<>()).add(identifierRecordMatcher.recordIdFondPair());
                            // Reassigning recordSpec means later bound types in this loop test and
                            // subtract from the already reduced spec, and that reduced spec is
                            // what the delegate receives.
                            recordSpec = ((FieldedRecordSpec) recordSpec).minus(FieldsSpec.of(FieldSpec.ofFieldgroup(FieldgroupId.ofRoot(boundFieldTypeId))));
                        }
                    }
                } else { // wholerecord třeba odpálí zároveň všechny bindingy
                    for (FieldTypeId boundFieldTypeId : bindingLoaders.keySet()) {
                        fieldTypeToLoadingRecordsMap.computeIfAbsent(boundFieldTypeId, id -> new HashSet<>()).add(identifierRecordMatcher.recordIdFondPair());
                    }
                }
            }
            // Every spec is passed on, reduced or not, so the delegate is called even when only
            // bound fields were asked for.
            delegatingSpecs.add(recordSpec);
        }

        // The delegate's result is copied into a new list so the bound fields can be appended to
        // it.
        List<Field<?>> result = new ArrayList<>(delegate.getAll(delegatingSpecs.buildRecordSpecSet()));

        for (var fieldTypeToLoadingRecords : fieldTypeToLoadingRecordsMap.entrySet()) {
            FieldTypeId boundFieldTypeId = fieldTypeToLoadingRecords.getKey();
            Set<RecordIdFondPair> loadingRecords = fieldTypeToLoadingRecords.getValue();
            // The raw Map bridges the wildcard value type of the stored function to the generic
            // value type used by createFields.
            Map recordIdBindingMap = load(boundFieldTypeId, loadingRecords);

            result.addAll(createFields(boundFieldTypeId, loadingRecords, recordIdBindingMap));
        }

        return result;
    }

    @NonNull
    private <VH extends ScalarFieldValue<VH, ?>> Map<RecordIdFondPair, VH> load(@NonNull FieldTypeId boundFieldTypeId, @NonNull Set<RecordIdFondPair> loadingRecords) {
        // The raw cast lets the stored wildcard function be applied with the caller's value type
        // VH.
        Function<Set<RecordIdFondPair>, Map<RecordIdFondPair, VH>> typedLoader = (Function) bindingLoaders.get(boundFieldTypeId);

        return typedLoader.apply(loadingRecords);
    }

    @NonNull
    private <VH extends ScalarFieldValue<VH, VALUE>, VALUE> List<Field<VH>> createFields(@NonNull FieldTypeId boundFieldTypeId, @NonNull Set<RecordIdFondPair> loadingRecordIdFondPairs, @NonNull Map<RecordIdFondPair, VH> recordBindingMap) {
        List<Field<VH>> result = new ArrayList<>();

        for (RecordIdFondPair loadingRecord : loadingRecordIdFondPairs) {
            VH binding = recordBindingMap.get(loadingRecord);

            if (binding != null) {
                // The field type is looked up for this record's fond, then cast to the binding
                // value's type.
                EditableFieldType<VH> fieldType = (EditableFieldType<VH>) editableFieldTypesByFondLoader.getTopfieldTypeByFondAndIdOrUnknown(loadingRecord.fond(), boundFieldTypeId);

                // Each bound value becomes one topfield with the first index at every level of its
                // id, carrying the binding value as its payload.
                Field<VH> topfield = fieldType.createField(loadingRecord, boundFieldTypeId.toFieldIdWithAllFirstIndices(), UuidGenerator.forIdentifier(), FieldPayload.of(binding));

                result.add(topfield);
            }
        }

        return result;
    }


}
