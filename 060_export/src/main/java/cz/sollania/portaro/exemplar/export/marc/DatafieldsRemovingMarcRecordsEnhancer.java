/*
 * Export enhancer that removes from every exported MARC record each datafield whose tag, resolved
 * through the source record's fond, gives the configured excluded field type. Each mapped record
 * is paired with its source record by id; the export, authentication and department arguments are
 * not used.
 */
package cz.sollania.portaro.exemplar.export.marc;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.IdentifiedValue;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.marcxml.model.StrictRecordMarcDto;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.detail.FieldHelper;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.export.RecordExport;
import cz.sollania.portaro.record.export.marc.MarcRecordsEnhancer;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class DatafieldsRemovingMarcRecordsEnhancer implements MarcRecordsEnhancer {
    @NonNull private final FieldTypeId excludedFieldType;

    @Override
    public @NonNull List<IdentifiedValue<UUID, StrictRecordMarcDto>> enhance(
            @NonNull List<IdentifiedValue<UUID, StrictRecordMarcDto>> mappedRecords,
            @NonNull List<Record> records,
            @NonNull RecordExport recordExport,
            @NonNull UserAuthentication currentAuth,
            @NonNull Department ctx
    ) {
        // ListUtil.convert produces the result list; Record.getByRecordId finds the source record
        // for the mapped record's id, and the supplier builds the message used when none is found.
        return ListUtil.convert(mappedRecords, mappedRecord ->
                mappedRecord.mapValue(marcRecord -> enhanceSingleRecord(Record.getByRecordId(records, mappedRecord.id(), false, () -> "Exported MARC record %s has no source record".formatted(mappedRecord.id())), marcRecord))
        );
    }

    private StrictRecordMarcDto enhanceSingleRecord(@NonNull Record record, @NonNull StrictRecordMarcDto marcRecord) {
        return marcRecord.withFilteredDatafields(datafield -> {
            // The three-character tag is turned into a field type id of the record's fond, so the
            // comparison is made on that fond's field types rather than on raw tags.
            final var fieldTypeId = record.getFond().createFieldTypeId(FieldHelper.fromNumber3Char(datafield.tag()));
            // Returning true keeps the datafield, so only fields of the excluded type are removed.
            return !excludedFieldType.equals(fieldTypeId);
        });
    }
}
