/*
 * Produces the table writes that merge the holdings of a source record into a target record.
 * Holdings of both records are loaded, and each source holding is paired with the first target
 * holding of the same department. Each merge becomes either an update that repoints the holding at
 * the target record or, for a replacement, writes that move or delete its holding sources and then
 * delete the holding. The generator only builds TableWrite objects for the record_holding and
 * record_holding_source tables; it executes nothing.
 */
package cz.sollania.portaro.record.holding;

import cz.sollania.portaro.appserver.dml.TableWrite;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.merge.ItemMerge;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import static java.util.Objects.requireNonNull;

@RequiredArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class RecordHoldingMergeTableWriteGenerator {

    @NonNull
    RecordHoldingLoader recordHoldingLoader;
    @NonNull
    RecordHoldingSourceLoader recordHoldingSourceLoader;

    public List<TableWrite> generateWrites(Record sourceRecord, Record targetRecord) {
        var sourceRecordHoldings = recordHoldingLoader.getAllByRecordId(sourceRecord.getId());
        var targetRecordHoldings = recordHoldingLoader.getAllByRecordId(targetRecord.getId());
        var sourceToTargetHoldingMerges = getSourceHoldingMerges(sourceRecordHoldings, targetRecordHoldings);
        // Only MOVE and REPLACE merges produce writes; any other merging way raises
        // IllegalStateException.
        return sourceToTargetHoldingMerges.stream()
                .flatMap(merge -> {
                    // A moved holding keeps its id, department and sources; only its record_id
                    // changes to the target record.
                    if (merge.getWay() == ItemMerge.ItemMergingWay.MOVE) {
                        return getMoveHoldingWrites(merge.getItem(), targetRecord);
                    } else if (merge.getWay() == ItemMerge.ItemMergingWay.REPLACE) {
                        // getSourceHoldingMerges builds REPLACE merges with the matching target
                        // holding as replacement; requireNonNull guards that this is set.
                        var replacementHolding = requireNonNull(merge.getReplacement());
                        var sourceHoldingSources = recordHoldingSourceLoader.getAllByRecordHoldingId(
                                merge.getItem().getId()
                        );

                        var targetHoldingSources = recordHoldingSourceLoader.getAllByRecordHoldingId(
                                replacementHolding.getId()
                        );

                        // Holding sources of the replaced holding are merged against the
                        // replacement's sources. A source whose type the replacement already has
                        // gets a REPLACE merge and is deleted, while MOVE merges repoint the
                        // source to the replacement holding.
                        var holdingSourceWrites = getSourceHoldingSourceMerges(
                                sourceHoldingSources, targetHoldingSources
                        ).stream()
                                .flatMap(holdingSourceMerge -> {
                                    if (holdingSourceMerge.getWay() == ItemMerge.ItemMergingWay.MOVE) {
                                        return getMoveHoldingSourceWrites(
                                                holdingSourceMerge.getItem(), replacementHolding
                                        );
                                    } else if (holdingSourceMerge.getWay() == ItemMerge.ItemMergingWay.REPLACE) {
                                        return getDeleteHoldingSourceWrites(holdingSourceMerge.getItem());
                                    } else {
                                        throw new IllegalStateException();
                                    }
                                });

                        // These writes follow the source moves and delete the remaining
                        // record_holding_source rows of the replaced holding before the holding
                        // row itself. When applied in list order, sources already repointed to the
                        // replacement are not caught by this delete.
                        var holdingWrites = getDeleteHoldingWrites(merge.getItem());

                        return Stream.concat(holdingSourceWrites, holdingWrites);
                    } else {
                        throw new IllegalStateException();
                    }
                })
                .collect(Collectors.toList());
    }

    private Stream<TableWrite> getMoveHoldingWrites(@NonNull RecordHolding recordHolding, @NonNull Record targetRecord) {
        return Stream.of(
                TableWrite.createUpdate("record_holding")
                        .addWhereCol("id", recordHolding.getId())
                        .addCol("record_id", targetRecord.getId())
        );
    }

    private Stream<TableWrite> getDeleteHoldingWrites(@NonNull RecordHolding recordHolding) {
        return Stream.of(
                TableWrite.createDelete("record_holding_source")
                        .addWhereCol("record_holding_id", recordHolding.getId()),
                TableWrite.createDelete("record_holding")
                        .addWhereCol("id", recordHolding.getId())
        );
    }

    private Stream<TableWrite> getMoveHoldingSourceWrites(
            @NonNull RecordHoldingSource holdingSource, @NonNull RecordHolding targetRecordHolding
    ) {
        return Stream.of(
                TableWrite.createUpdate("record_holding_source")
                        .addWhereCol("id", holdingSource.getId())
                        .addCol("record_holding_id", targetRecordHolding.getId())
        );
    }

    private Stream<TableWrite> getDeleteHoldingSourceWrites(@NonNull RecordHoldingSource holdingSource) {
        return Stream.of(
                TableWrite.createDelete("record_holding_source")
                        .addWhereCol("id", holdingSource.getId())
        );
    }

    /**
     * Pairs by department only, taking the first same-department target holding in list order, so
     * two source holdings in one department would both be paired with that same target. Example:
     * with source holdings in departments A and B and a target holding in A, source A gets a
     * replace merge with target A and source B an insert merge.
     */
    private List<ItemMerge<RecordHolding>> getSourceHoldingMerges(
            List<RecordHolding> sourceHoldings, List<RecordHolding> targetHoldings
    ) {
        List<ItemMerge<RecordHolding>> merges = new ArrayList<>();
        for (RecordHolding sourceRecordHolding : sourceHoldings) {
            targetHoldings.stream()
                    .filter(sourceRecordHolding::isOfSameDepartment)
                    .findFirst()
                    .ifPresentOrElse(
                            targetHolding -> merges.add(ItemMerge.byReplace(sourceRecordHolding, targetHolding)),
                            () -> merges.add(ItemMerge.byInsert(sourceRecordHolding))
                    );
        }
        return merges;
    }

    /**
     * Same pairing as for holdings, but by holding source type, checked against the replacement
     * holding's sources.
     */
    private List<ItemMerge<RecordHoldingSource>> getSourceHoldingSourceMerges(
            List<RecordHoldingSource> sourceHoldingSources, List<RecordHoldingSource> targetHoldingSources
    ) {
        List<ItemMerge<RecordHoldingSource>> merges = new ArrayList<>();
        for (RecordHoldingSource sourceHoldingSource : sourceHoldingSources) {
            targetHoldingSources.stream()
                    .filter(sourceHoldingSource::isOfSameType)
                    .findFirst()
                    .ifPresentOrElse(
                            targetHoldingSource -> merges.add(ItemMerge.byReplace(sourceHoldingSource, targetHoldingSource)),
                            () -> merges.add(ItemMerge.byInsert(sourceHoldingSource))
                    );
        }
        return merges;
    }

}
