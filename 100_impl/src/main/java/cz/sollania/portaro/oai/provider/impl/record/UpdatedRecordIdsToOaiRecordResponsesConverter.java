/*
 * Turns a batch of updated record ids into OAI-PMH record responses, one per id and in input
 * order. Detailed records are loaded in one batch, then their holdings within the current
 * department's family, then metadata is mapped in one call for the records not reported as
 * deleted. Each response then gets a header, plus metadata only when the header status is not
 * deleted. The filter and the header status both come from
 * UpdatedRecordIdsToOaiHeadersConverter.getOaiStatus with the same record, holdings and export, so
 * they always agree.
 */
package cz.sollania.portaro.oai.provider.impl.record;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.BasicIdentified;
import cz.sollania.portaro.commons.object.IdentifiedValue;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.BatchFiller;
import cz.sollania.portaro.commons.object.repo.DataUtils;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.ContextHierarchySelection;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.HierarchyContextsByModeLoader;
import cz.sollania.portaro.oai.model.HeaderResponse;
import cz.sollania.portaro.oai.model.MetadataContainer;
import cz.sollania.portaro.oai.model.RecordResponse;
import cz.sollania.portaro.oai.model.Status;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.export.RecordExport;
import cz.sollania.portaro.record.holding.RecordHolding;
import cz.sollania.portaro.record.holding.RecordHoldingLoader;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

import static java.util.Objects.requireNonNull;

@RequiredArgsConstructor
public class UpdatedRecordIdsToOaiRecordResponsesConverter {

    @NonNull
    private final AllByIdsLoadable<Record, UUID> detailedRecordLoader;

    @NonNull
    private final RecordHoldingLoader recordHoldingLoader;

    @NonNull
    private final RecordsToOaiMetadataMapper recordsToOaiMetadataMapper;

    @NonNull
    private final Converter<Record, String> nonDetailedRecordToOaiRecordIdConverter;

    @NonNull
    private final HierarchyContextsByModeLoader<Department> hierarchyContextsByModeLoader;

    public List<RecordResponse> convert(
            @NonNull List<? extends UpdatedRecordId> updatedRecordIds, @NonNull RecordExport recordExport,
            @NonNull UserAuthentication currentAuth, @NonNull Department currentDepartment) {
        // Each id is matched to its record by getId, and the map is keyed by the given id objects
        // so the loop below can look records up per input item.
        Map<? extends UpdatedRecordId, @NonNull Record> updatedRecordIdToRecordMap = BatchFiller.of(detailedRecordLoader)
                .load(updatedRecordIds, BasicIdentified::getId);

        // Holdings are fetched in one query for all loaded records and grouped back to each record
        // by RecordHolding::getRecordId.
        Map<Record, List<RecordHolding>> recordToRecordHoldingsMap = DataUtils.batchLoadDtoValues(
                new ArrayList<>(updatedRecordIdToRecordMap.values()), Record::getId, RecordHolding::getRecordId,
                recordIds -> getRecordHoldings(recordIds, currentDepartment), false
        );

        // Metadata is mapped once for all records and matched back by record id below, so its
        // order need not match the input. Only the records answered with metadata are mapped: a
        // deleted one goes by its header alone, and may lack what its metadata needs (a draft has no name).
        List<IdentifiedValue<UUID, ? extends MetadataContainer>> identifiedMetadatas = recordsToOaiMetadataMapper.mapRecords(
                ListUtil.filter(updatedRecordIdToRecordMap.values(), record -> UpdatedRecordIdsToOaiHeadersConverter.getOaiStatus(
                        record, recordToRecordHoldingsMap.get(record), recordExport).isEmpty()),
                recordExport, currentAuth, currentDepartment
        );

        // Responses follow the order of updatedRecordIds, not the order of the maps above.
        return ListUtil.convert(updatedRecordIds, updatedRecordId -> {
            Record record = updatedRecordIdToRecordMap.get(updatedRecordId);
            List<RecordHolding> recordHoldings = recordToRecordHoldingsMap.get(record);
            HeaderResponse header = getHeaderResponse(record, recordHoldings, updatedRecordId, recordExport);
            // A deleted record is given by its header alone, without metadata (OAI-PMH).
            if (header.getStatus() == Status.DELETED) {
                return RecordResponse.ofDeleted(header);
            }
            // An empty getOaiStatus gives a null header status here, the same case the metadata
            // filter kept, so a metadata entry should exist for this record id; getByIdOrThrow
            // throws if it does not.
            return RecordResponse.ofActive(header, ListUtil.getByIdOrThrow(identifiedMetadatas, record.getId()).value());
        });
    }

    /**
     * Holdings are limited to the departments in the current department's FAMILY hierarchy. The
     * batch loader above calls this with the ids of the loaded records.
     */
    private List<RecordHolding> getRecordHoldings(@NonNull List<UUID> recordIds, @NonNull Department currentDepartment) {
        List<Department> familyDepartments = hierarchyContextsByModeLoader.getAllByMode(
                currentDepartment, ContextHierarchySelection.FAMILY);
        return recordHoldingLoader.getAllByRecordIdsAndDepartments(recordIds, familyDepartments);
    }

    private HeaderResponse getHeaderResponse(@NonNull Record record,
            @NonNull List<RecordHolding> recordHoldings,
            @NonNull UpdatedRecordId updatedRecordId, @NonNull RecordExport recordExport) {
        // requireNonNull makes a null identifier fail at once with a NullPointerException rather
        // than produce a header without an identifier.
        String identifier = requireNonNull(nonDetailedRecordToOaiRecordIdConverter.convert(record));

        // The datestamp comes from the updated id itself, not from the loaded record.
        Instant updateDate = updatedRecordId.getUpdateDate();

        // An empty status becomes null, which marks an active record.
        Status status = UpdatedRecordIdsToOaiHeadersConverter.getOaiStatus(
                record, recordHoldings, recordExport
        ).orElse(null);

        // Every header carries exactly one set spec: the OAI set id of the export.
        List<String> setSpecs = List.of(recordExport.getOaiSetId());

        return new HeaderResponse(identifier, updateDate, status, setSpecs);
    }

}
