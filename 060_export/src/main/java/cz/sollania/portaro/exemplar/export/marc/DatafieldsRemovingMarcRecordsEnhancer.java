package cz.sollania.portaro.exemplar.export.marc;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.marcxml.model.StrictRecordMarcDto;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.detail.FieldHelper;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.export.RecordExport;
import cz.sollania.portaro.record.export.marc.MappedRecord;
import cz.sollania.portaro.record.export.marc.MarcRecordsEnhancer;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class DatafieldsRemovingMarcRecordsEnhancer implements MarcRecordsEnhancer {
    @NonNull private final FieldTypeId excludedFieldType;

    @Override
    public List<MappedRecord> enhance(
            @NonNull List<MappedRecord> mappedRecords,
            @NonNull RecordExport recordExport,
            @NonNull UserAuthentication currentAuth,
            @NonNull Department ctx
    ) {
        // Every record is mapped, and records without the excluded field come back with the same
        // datafields.
        return ListUtil.convert(mappedRecords, mappedRecord ->
                mappedRecord.mapValue(marcRecord -> enhanceSingleRecord(mappedRecord.record(), mappedRecord.marcRecord()))
        );
    }

    private StrictRecordMarcDto enhanceSingleRecord(@NonNull Record record, @NonNull StrictRecordMarcDto marcRecord) {
        return marcRecord.withFilteredDatafields(datafield -> {
            // Each datafield's numeric tag is turned into a field type id of the record's own
            // fond, so the same excluded type is matched per fond.
            final var fieldTypeId = record.getFond().createFieldTypeId(FieldHelper.fromNumber3Char(datafield.tag()));
            return !excludedFieldType.equals(fieldTypeId);
        });
    }
}
