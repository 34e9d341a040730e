/*
 * Loads record fields in repeated rounds until nothing more is wanted. Each round asks the
 * loaded-records state which specs are still missing. It widens them with the parent field types
 * of any sub-field specs, fetches them through the field loader, and records both the fields and
 * the specs. load starts with nothing marked as loaded. refresh seeds the state with the record's
 * current fields and marks its whole-record spec as already loaded. Afterwards each requested pair
 * is assembled into an IdentifiedFieldContainer, in input order; the mutable per-call state lives
 * in a fresh Loading instance.
 */
package cz.sollania.portaro.record.load;

import cz.sollania.portaro.commons.object.repo.DataAccessException;
import cz.sollania.portaro.commons.object.repo.DataUtils;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.TimeMeter;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.IdentifiedFieldContainer;
import cz.sollania.portaro.record.detail.spec.FieldSpec;
import cz.sollania.portaro.record.detail.spec.FieldsSpecAccumulator;
import cz.sollania.portaro.record.detail.spec.RecordSpec;
import cz.sollania.portaro.record.detail.spec.RecordSpecSet;
import cz.sollania.portaro.record.detail.spec.RecordSpecsAccumulator;
import cz.sollania.portaro.record.edit.FieldTypesByFondLoader;
import cz.sollania.portaro.record.edit.RecordEntryFieldTypeIdResolver;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@RequiredArgsConstructor
@Slf4j
public class RecursiveRecordFieldsLoader implements RecordFieldsLoader {

    /** Loader, který fieldy načítá opakovaně - po každém načtení zjistí, co je ještě potřeba donačíst
     * (včetně nadřazených fieldů), a pokračuje, dokud nic nezbývá nebo není překročen maximální počet iterací.
     */

    @NonNull
    private final RecordFieldLoader<Field<?>> recordFieldLoader;

    @NonNull
    private final FieldTypesByFondLoader editableFieldTypesByFondLoader;

    @NonNull
    private final RecordEntryFieldTypeIdResolver recordEntryFieldTypeIdResolver;

    @Override
    public List<IdentifiedFieldContainer> load(@NonNull List<RecordIdFondPair> recordIdFondPairs) {
        Loading loading = createForLoad(recordIdFondPairs);

        return loadAndAssemble(recordIdFondPairs, loading);
    }

    @Override
    public IdentifiedFieldContainer refresh(@NonNull Record record) {
        Loading loading = createForRefresh(record);

        // The single pair is wrapped in a list so refresh reuses the same assembly path as load;
        // exactly one container is expected back.
        List<IdentifiedFieldContainer> refresheds = loadAndAssemble(List.of(record.idFondPair()), loading);

        return DataUtils.requireSingle(refresheds, Record.class.getSimpleName(), "refreshed record detail");
    }


    /**
     * Builds one container per requested pair, in the same order and count as the input. Any
     * exception, including the iteration-limit IllegalStateException from Loading, is rethrown as
     * a DataAccessException naming the requested pairs.
     */
    @NonNull
    private static List<IdentifiedFieldContainer> loadAndAssemble(@NonNull List<RecordIdFondPair> recordIdFondPairs, Loading loading) {
        try {
            LoadedRecords loadedRecords = loading.load();

            List<IdentifiedFieldContainer> result = new ArrayList<>(recordIdFondPairs.size());
            for (RecordIdFondPair masterRecordIdFondPair : recordIdFondPairs) {
                var loadedRecord = loadedRecords.getRecord(masterRecordIdFondPair);

                var detail = new RecordDetailAssembler(masterRecordIdFondPair, loadedRecord).assemble();
                result.add(detail);
            }

            return result;
        } catch (Exception e) {
            throw new DataAccessException("Cannot load record fields by %s: %s".formatted(recordIdFondPairs, e.getMessage()), "record fields", e);
        }
    }

    @NonNull
    private Loading createForLoad(@NonNull List<RecordIdFondPair> recordIdFondPairs) {
        // Here originalSpecs is only read for the log message in Loading.load. Loaded specs start
        // empty, so the first round sees nothing as already fetched.
        RecordSpecSet originalSpecs = RecordSpecSet.ofCopyOf(ListUtil.convertStrict(recordIdFondPairs, RecordSpec::ofWholeRecord));
        RecordSpecsAccumulator loadedSpecs = RecordSpecsAccumulator.ofEmpty();
        LoadedRecords loadedRecords = createLoadedRecords(recordIdFondPairs);

        return new Loading(originalSpecs, loadedSpecs, loadedRecords);
    }

    @NonNull
    private Loading createForRefresh(@NonNull Record record) {
        RecordSpecSet originalSpecs = RecordSpecSet.of(RecordSpec.ofWholeRecord(record.idFondPair()));
        // The whole-record spec counts as loaded because the record's current fields are added to
        // the state just below, instead of being fetched again.
        RecordSpecsAccumulator loadedSpecs = RecordSpecsAccumulator.ofCopyOf(originalSpecs);
        LoadedRecords loadedRecords = createLoadedRecords(Set.of(record.idFondPair()));
        loadedRecords.addLoadedFields(record.getFields());

        return new Loading(originalSpecs, loadedSpecs, loadedRecords);
    }

    /**
     * Registers every requested pair as a primary record before any round runs, so the first call
     * to updateLoadedAndGetNextSpecs knows which records the loading is for.
     */
    private LoadedRecords createLoadedRecords(@NonNull Collection<RecordIdFondPair> primaryRecords) {
        LoadedRecords loadedRecords = LoadedRecords.empty(editableFieldTypesByFondLoader, recordEntryFieldTypeIdResolver);

        for (RecordIdFondPair primaryRecord : primaryRecords) {
            loadedRecords.addPrimary(primaryRecord);
        }

        return loadedRecords;
    }

    @RequiredArgsConstructor
    private class Loading {
        /**
         * Limits the number of fetch rounds. After 20 fetches, a 21st non-empty round raises
         * loadingsCount to 21, which is over the limit, and throws before fetching.
         */
        public final static int MAX_ITERATIONS = 20;

        /**
         * Counts only rounds that actually fetched something; it is also reported in the timing
         * log.
         */
        private int loadingsCount = 0;

        /**
         * Holds the specs chosen in the current round; loadWantedSpecs reads them from here rather
         * than taking a parameter.
         */
        @NonNull
        private RecordSpecSet nextWantedSpecs = RecordSpecSet.ofEmptyUnmodifiable();

        @NonNull
        private final RecordSpecSet originalSpecs;

        @NonNull
        private final RecordSpecsAccumulator loadedSpecs;

        @NonNull
        private final LoadedRecords loadedRecords;

        public LoadedRecords load() {
            // The whole recursive load is timed, and the 20 ms and 80 ms durations are passed to
            // TimeMeter along with a message built by a supplier.
            TimeMeter.measureAndLog(this::recursiveLoad, log, () -> "Recursive fields load of %s records in %s iterations (%s)"
                            .formatted(originalSpecs.size(), loadingsCount, originalSpecs),
                    Duration.ofMillis(20), Duration.ofMillis(80));

            return loadedRecords;
        }

        private void recursiveLoad() {
            // Passing every spec loaded so far lets loadedRecords report only what is still
            // missing after the latest fields were added.
            RecordSpecSet poorNextWantedSpecs = loadedRecords.updateLoadedAndGetNextSpecs(loadedSpecs.buildRecordSpecSet());

            nextWantedSpecs = enhanceNextWantedSpecs(poorNextWantedSpecs);
            // An empty set is the normal end of the recursion, including the case where the first
            // round already needs nothing.
            if (nextWantedSpecs.isEmpty()) {
                return;
            }

            loadingsCount++;
            if (loadingsCount > MAX_ITERATIONS) {
                throw new IllegalStateException("Reached maximum of iterations (%s) and some fields still not fully loaded. Residual specs to load = %s".formatted(MAX_ITERATIONS, nextWantedSpecs));
            }

            loadWantedSpecs();

            // Recursion depth is bounded by the iteration limit, since each level either returns
            // or increments loadingsCount.
            recursiveLoad();
        }

        private void loadWantedSpecs() {
            List<Field<?>> fields = recordFieldLoader.getAll(nextWantedSpecs);

            // Specs are marked as loaded only after getAll returns, so a failing fetch leaves them
            // unrecorded and the exception propagates.
            loadedSpecs.addAll(nextWantedSpecs);
            loadedRecords.addLoadedFields(fields);
        }
    }

    /**
     * Specs for the whole record pass through unchanged. Otherwise every field spec is kept, and
     * for a non-root one a spec of its direct parent field type is added. That parent is found
     * from the field type first, else the fieldgroup id, else the field id, so at most one parent
     * is added per spec. The added parent spec is not widened again in this call, so only one
     * level up is covered.
     */
    @NonNull
    public static RecordSpecSet enhanceNextWantedSpecs(RecordSpecSet origRecordSpecs) {
        RecordSpecsAccumulator newRecordSpecs = RecordSpecsAccumulator.ofEmpty();

        for (RecordSpec origRecordSpec : origRecordSpecs) {
            if (origRecordSpec.fieldsSpec().isForAll()) {
                newRecordSpecs.add(origRecordSpec);
                continue;
            }

            FieldsSpecAccumulator newFieldsSpec = FieldsSpecAccumulator.ofEmpty();

            for (FieldSpec origSpec : origRecordSpec.fieldsSpec().existingSpecs()) {
                newFieldsSpec.add(origSpec);

                if (origSpec.isFieldTypeSpecified() && !origSpec.existingFieldType().isRoot()) {
                    newFieldsSpec.add(FieldSpec.ofFieldType(origSpec.existingFieldType().existingParent()));
                    continue;
                }

                if (origSpec.isFieldgroupIdSpecified() && !origSpec.existingFieldgroupId().isRoot()) {
                    // A fieldgroup's parent is a field id, so it is converted to its field type id
                    // for the added spec.
                    newFieldsSpec.add(FieldSpec.ofFieldType(origSpec.existingFieldgroupId().existingParentFieldId().toFieldTypeId()));
                    continue;
                }

                if (origSpec.isFieldIdSpecified() && !origSpec.existingFieldId().isRoot()) {
                    newFieldsSpec.add(FieldSpec.ofFieldType(origSpec.existingFieldId().existingParent().toFieldTypeId()));
                }
            }

            // The record matcher is kept and only the fields spec is replaced by the widened one.
            newRecordSpecs.add(origRecordSpec.withFieldsSpec(newFieldsSpec.build()));
        }

        return newRecordSpecs.buildRecordSpecSet();
    }
}
