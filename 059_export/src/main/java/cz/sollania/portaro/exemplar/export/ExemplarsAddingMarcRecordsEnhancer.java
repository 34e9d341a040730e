/*
 * Adds exemplar datafields to exported MARC records. It loads the exemplars of all exported
 * records in one batch through ExportedExemplarsLoader and groups them back to their RichRecord.
 * Each MARC record in original is then mapped to a copy carrying the datafields that the injected
 * generator builds from that record's exemplars.
 */
package cz.sollania.portaro.exemplar.export;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.IdentifiedValue;
import cz.sollania.portaro.commons.object.repo.DataUtils;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.marcxml.model.DatafieldMarcDto;
import cz.sollania.portaro.marcxml.model.RecordMarcDto;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RichRecord;
import cz.sollania.portaro.record.export.RecordExport;
import cz.sollania.portaro.record.export.marc.MarcRecordsEnhancer;
import cz.sollania.portaro.record.export.marc.MultipleDatafieldsMarcGenerator;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class ExemplarsAddingMarcRecordsEnhancer implements MarcRecordsEnhancer {
    @NonNull
    private final ExportedExemplarsLoader exportedExemplarsLoader;
    @NonNull
    private final MultipleDatafieldsMarcGenerator<Exemplar> exemplarDatafieldsMarcGenerator;

    @Override
    public @NonNull List<IdentifiedValue<UUID, RecordMarcDto>> enhance(
            @NonNull List<IdentifiedValue<UUID, RecordMarcDto>> original,
            @NonNull List<RichRecord> records,
            @NonNull RecordExport recordExport,
            @NonNull UserAuthentication currentAuth,
            @NonNull Department currentDepartment
    ) {

        // Exemplars are looked up once for the whole batch, not per record. The record ids come
        // from RichRecord::getId, the loader is called with them, and each returned exemplar is
        // grouped back to its RichRecord by matching Exemplar::getRecordId against that id.
        Map<RichRecord, List<Exemplar>> recordToExemplarsMap = DataUtils.batchLoadDtoValues(
                records,
                RichRecord::getId,
                Exemplar::getRecordId,
                recordIds -> getExemplarsForDocuments(recordIds, recordExport, currentAuth, currentDepartment),
                false
        );

        return ListUtil.convert(original,
                identifiedMarcRecord -> {
                    // The MARC record carries only the record UUID, so the matching RichRecord is
                    // found in records by that id. That same object is then the key into the
                    // exemplar map.
                    RichRecord record = RichRecord.getByRecordId(records, identifiedMarcRecord.id());
                    List<Exemplar> exemplars = recordToExemplarsMap.get(record);
                    // Only the MARC payload is replaced here; the identifying UUID of the value
                    // stays the same.
                    return identifiedMarcRecord.map(marcRecord -> {
                        return enhanceRecordMarcDto(record, exemplars, marcRecord, currentDepartment);
                    });
                }
        );
    }

    private List<Exemplar> getExemplarsForDocuments(List<UUID> recordIds, @NonNull RecordExport recordExport, UserAuthentication currentAuth, Department currentDepartment) {
        // The current department is passed twice. It serves as the root whose department family
        // bounds the search, and as the context for exportable statuses and the export permission
        // check.
        return exportedExemplarsLoader.loadExemplarsOfDocuments(recordIds, currentAuth, recordExport, currentDepartment, currentDepartment);
    }

    private RecordMarcDto enhanceRecordMarcDto(
            @NonNull Record record,
            @NonNull List<Exemplar> exemplars,
            @NonNull RecordMarcDto marcRecord,
            @NonNull Department currentDepartment
    ) {
        // The generator gets the department so its sub-generators can apply department-scoped
        // settings. The datafields it returns are added to the MARC record's existing datafields.
        List<DatafieldMarcDto> exemplarDatafields = exemplarDatafieldsMarcGenerator.generate(record, exemplars, currentDepartment);
        return marcRecord.withAddedDatafields(exemplarDatafields);
    }
}
