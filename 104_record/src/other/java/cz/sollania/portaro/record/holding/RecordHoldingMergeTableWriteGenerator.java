/*
 * Builds the table writes that fold a source record's holdings into a target record during a
 * record merge; it only returns the writes and does not run them. generateWrites loads the
 * holdings of both records and pairs each source holding with the first target holding in the same
 * department. A moved holding is then re-pointed at the target record. A replaced holding has its
 * sources merged by type into the target holding and is then deleted. All writes come back in one
 * list, in the order they were produced.
 */
package cz.sollania.portaro.record.holding;

import cz.sollania.portaro.appserver.dml.TableWrite;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.merge.ItemMerge;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import static cz.sollania.portaro.record.merge.ItemMerge.ItemMergingWay.MOVE;
import static cz.sollania.portaro.record.merge.ItemMerge.ItemMergingWay.REPLACE;
import static cz.sollania.portaro.record.merge.ItemMerge.byInsert;
import static cz.sollania.portaro.record.merge.ItemMerge.byReplace;
import static java.util.stream.Collectors.toList;
import static java.util.stream.Stream.concat;

@RequiredArgsConstructor
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
public class RecordHoldingMergeTableWriteGenerator {

    @NonNull
    RecordHoldingLoader recordHoldingLoader;

    @NonNull
    RecordHoldingSourceLoader recordHoldingSourceLoader;

    /**
     * Returns an empty list when the source record has no holdings. Source loading runs twice for
     * every replaced holding, so the number of queries grows with the number of replaced holdings.
     */
    public List<TableWrite> generateWrites(Record sourceRecord, Record targetRecord) {
        var sourceRecordHoldings = recordHoldingLoader.getAllByRecordId(sourceRecord.getId());
        var targetRecordHoldings = recordHoldingLoader.getAllByRecordId(targetRecord.getId());

        var sourceToTargetHoldingMerges = getSourceHoldingMerges(sourceRecordHoldings, targetRecordHoldings);

        return sourceToTargetHoldingMerges.stream().flatMap(merge -> {
            if (merge.getWay() == MOVE) {
                return getMoveHoldingWrites(merge.getItem(), targetRecord);
            } else if (merge.getWay() == REPLACE) {
                // A REPLACE merge must carry its target holding; requireNonNull turns a missing
                // one into an immediate NullPointerException.
                var replacementHolding = Objects.requireNonNull(merge.getReplacement());

                List<RecordHoldingSource> sourceHoldingSources = recordHoldingSourceLoader.getAllByRecordHoldingId(merge.getItem().getId());
                List<RecordHoldingSource> targetHoldingSources = recordHoldingSourceLoader.getAllByRecordHoldingId(replacementHolding.getId());

                // Sources are matched by type alone, because every target source already belongs
                // to the replacement holding. For example, a source holding with CREATION and
                // ADOPTION against a target holding with only CREATION gives a replace pair for
                // CREATION and a byInsert merge for ADOPTION.
                var holdingSourceWrites = getSourceHoldingSourceMerges(sourceHoldingSources, targetHoldingSources)
                        .stream().flatMap(holdingSourceMerge -> {
                            if (holdingSourceMerge.getWay() == MOVE) {
                                return getMoveHoldingSourceWrites(holdingSourceMerge.getItem(), replacementHolding);
                            } else if (holdingSourceMerge.getWay() == REPLACE) {
                                return getDeleteHoldingSourceWrites(holdingSourceMerge.getItem());
                            } else {
                                // A source merge with any way other than MOVE or REPLACE is
                                // rejected.
                                throw new IllegalStateException();
                            }
                        });

                var holdingWrites = getDeleteHoldingWrites(merge.getItem());

                // The source writes must come first. Moved sources get their new record_holding_id
                // before the bulk delete of the old holding's sources runs, so those sources
                // survive the delete.
                return concat(holdingSourceWrites, holdingWrites);
            } else {
                // A holding merge with any way other than MOVE or REPLACE is rejected.
                throw new IllegalStateException();
            }
        }).collect(toList());
    }

    /**
     * One UPDATE that re-points the holding row at the target record. Its source rows need no
     * write of their own because they refer to the holding by id.
     */
    private Stream<TableWrite> getMoveHoldingWrites(@NonNull RecordHolding recordHolding, @NonNull Record targetRecord) {
        return Stream.of(TableWrite.createUpdate("record_holding")
                .addWhereCol("id", recordHolding.getId())
                .addCol("record_id", targetRecord.getId()));
    }

    /**
     * Two DELETEs, with the source rows removed before the holding row, so no
     * record_holding_source row is left referring to a deleted holding.
     */
    private Stream<TableWrite> getDeleteHoldingWrites(@NonNull RecordHolding recordHolding) {
        return Stream.of(
                TableWrite.createDelete("record_holding_source").addWhereCol("record_holding_id", recordHolding.getId()),
                TableWrite.createDelete("record_holding").addWhereCol("id", recordHolding.getId())
        );
    }

    /**
     * One UPDATE that moves a single source row to the target holding by changing its
     * record_holding_id.
     */
    private Stream<TableWrite> getMoveHoldingSourceWrites(@NonNull RecordHoldingSource holdingSource, @NonNull RecordHolding targetRecordHolding) {
        return Stream.of(TableWrite.createUpdate("record_holding_source")
                .addWhereCol("id", holdingSource.getId())
                .addCol("record_holding_id", targetRecordHolding.getId()));
    }

    private Stream<TableWrite> getDeleteHoldingSourceWrites(@NonNull RecordHoldingSource holdingSource) {
        return Stream.of(TableWrite.createDelete("record_holding_source").addWhereCol("record_holding_id", holdingSource.getId()));
    }

    /**
     * Wraps each source holding with byReplace when a target holding shares its department, and
     * with byInsert otherwise. Only the first matching target is used, and several source holdings
     * may pair with the same target. The result keeps the order of sourceHoldings.
     */
    private List<ItemMerge<RecordHolding>> getSourceHoldingMerges(List<RecordHolding> sourceHoldings, List<RecordHolding> targetHoldings) {
        var merges = new ArrayList<ItemMerge<RecordHolding>>();

        for (RecordHolding sourceRecordHolding : sourceHoldings) {
            targetHoldings.stream()
                    .filter(sourceRecordHolding::isOfSameDepartment)
                    .findFirst()
                    .ifPresentOrElse(
                            targetHolding -> merges.add(byReplace(sourceRecordHolding, targetHolding)),
                            () -> merges.add(byInsert(sourceRecordHolding))
                    );
        }

        return merges;
    }

    /**
     * Builds the same pairing as for holdings, but matches by source type rather than by
     * department. Only the first target source of that type is used, and the result keeps the
     * order of sourceHoldingSources.
     */
    private List<ItemMerge<RecordHoldingSource>> getSourceHoldingSourceMerges(List<RecordHoldingSource> sourceHoldingSources, List<RecordHoldingSource> targetHoldingSources) {
        var merges = new ArrayList<ItemMerge<RecordHoldingSource>>();

        for (RecordHoldingSource sourceHoldingSource : sourceHoldingSources) {
            targetHoldingSources.stream()
                    .filter(sourceHoldingSource::isOfSameType)
                    .findFirst()
                    .ifPresentOrElse(
                            targetHoldingSource -> merges.add(byReplace(sourceHoldingSource, targetHoldingSource)),
                            () -> merges.add(byInsert(sourceHoldingSource))
                    );
        }

        return merges;
    }

}
