/*
 * Builds OAI record headers for a list of updated record ids. It batch-loads the records, then
 * batch-loads their holdings, limited to the current department's family of departments. Finally
 * it maps each id, in input order, to a header with the OAI identifier, the update time, an
 * optional deleted status and the export's set id. The deletion rules sit in a public static
 * method that can be called without an instance.
 */
package cz.sollania.portaro.oai.provider.impl.record;

import cz.sollania.portaro.commons.object.BasicIdentified;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.BatchFiller;
import cz.sollania.portaro.commons.object.repo.DataUtils;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.ContextHierarchySelection;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.HierarchyContextsByModeLoader;
import cz.sollania.portaro.oai.model.HeaderResponse;
import cz.sollania.portaro.oai.model.Status;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.export.RecordExport;
import cz.sollania.portaro.record.holding.RecordHolding;
import cz.sollania.portaro.record.holding.RecordHoldingLoader;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class UpdatedRecordIdsToOaiHeadersConverter {

    private final @NonNull AllByIdsLoadable<Record, UUID> nonDetailedRichRecordLoader;
    private final @NonNull RecordHoldingLoader recordHoldingLoader;
    private final @NonNull Converter<Record, String> nonDetailedRecordToOaiRecordIdConverter;
    private final @NonNull HierarchyContextsByModeLoader<Department> hierarchyContextsByModeLoader;

    public List<HeaderResponse> convert(
            @NonNull List<? extends UpdatedRecordId> updatedRecordIds,
            @NonNull RecordExport recordExport,
            @NonNull Department currentDepartment
    ) {
        // All records are loaded in one batch instead of one query per id. The map is keyed by the
        // UpdatedRecordId objects themselves.
        Map<? extends UpdatedRecordId, @NonNull Record> updatedRecordIdToRecordMap = BatchFiller
                .of(nonDetailedRichRecordLoader)
                .load(updatedRecordIds, BasicIdentified::getId);

        // Holdings for all loaded records are fetched in one call and grouped back to their
        // records by record id.
        Map<Record, List<RecordHolding>> recordToRecordHoldingsMap = DataUtils.batchLoadDtoValues(
                new ArrayList<>(updatedRecordIdToRecordMap.values()),
                Record::getId,
                RecordHolding::getRecordId,
                recordIds -> this.getRecordHoldings(recordIds, currentDepartment),
                false
        );

        // Iterating the original ids makes headers come out in request order, not map order.
        return ListUtil.convert(updatedRecordIds, updatedRecordId -> {
            Record record = updatedRecordIdToRecordMap.get(updatedRecordId);
            List<RecordHolding> recordHoldings = recordToRecordHoldingsMap.get(record);

            return getHeaderResponse(record, recordHoldings, updatedRecordId, recordExport);
        });
    }

    private HeaderResponse getHeaderResponse(
            @NonNull Record record,
            @NonNull List<RecordHolding> recordHoldings,
            @NonNull UpdatedRecordId updatedRecordId,
            @NonNull RecordExport recordExport
    ) {
        // A null identifier from the converter throws NullPointerException instead of producing a
        // header without one.
        String identifier = Objects.requireNonNull(nonDetailedRecordToOaiRecordIdConverter.convert(record));
        Instant updateDate = updatedRecordId.getUpdateDate();
        // An empty status becomes null, which marks a record that is not deleted.
        Status status = getOaiStatus(record, recordHoldings, recordExport).orElse(null);
        List<String> setSpecs = List.of(recordExport.getOaiSetId());

        return new HeaderResponse(identifier, updateDate, status, setSpecs);
    }

    private List<RecordHolding> getRecordHoldings(List<UUID> recordIds, Department currentDepartment) {
        // Only holdings in the current department's family count, so the same record can look
        // deleted from one department and present from another.
        List<Department> familyDepartments = hierarchyContextsByModeLoader.getAllByMode(
                currentDepartment,
                ContextHierarchySelection.FAMILY
        );
        return recordHoldingLoader.getAllByRecordIdsAndDepartments(
                recordIds,
                familyDepartments
        );
    }

    public static Optional<Status> getOaiStatus(
            @NonNull Record record,
            @NonNull List<RecordHolding> recordHoldings,
            @NonNull RecordExport recordExport)
    {
        // An inactive or deleted record is reported deleted before its holdings are considered.
        if (!record.isActive() || record.isDeleted()) {
            return Optional.of(Status.DELETED);
        }

        // allMatch is true on an empty stream, so a record with no holdings in the family
        // departments is reported deleted. So is a record whose holdings are all discarded or
        // deleted, while a single live holding keeps it.
        if (recordHoldings.stream().allMatch(RecordHolding::isDiscardedOrDeleted)) {
            return Optional.of(Status.DELETED);
        }

        // A null fonds list means no restriction. Otherwise a record whose fond is outside the
        // list is reported deleted, for example fond 5 when the export lists 1 and 2.
        if (recordExport.getFonds() != null && !recordExport.getFonds().contains(record.getFond())) {
            return Optional.of(Status.DELETED);
        }

        return Optional.empty();
    }
}
