/*
 * Maps records to MARC DTOs by handing them straight to a list converter; the export, the user and
 * the department play no part in the result.
 */
package cz.sollania.portaro.record.export.marc;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.IdentifiedValue;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.marcxml.model.StrictRecordMarcDto;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.export.RecordExport;

import java.beans.ConstructorProperties;
import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * The constructor parameter is exposed under the name "converter" for name-based wiring.
 */
@RequiredArgsConstructor(onConstructor_ = @ConstructorProperties("converter"))
public class SimpleConverterRecordsToMarcRecordsMapper implements RecordsToMarcRecordsMapper {

    /**
     * Does all the work; this mapper adds nothing around it.
     */
    @NonNull
    private final RecordsToMarcDtosConverter converter;

    /**
     * recordExport, currentAuth and currentDepartment are accepted to fit the interface but unused
     * here.
     */
    @Override
    public List<IdentifiedValue<UUID, StrictRecordMarcDto>> map(@NonNull List<Record> records,
                                                          @NonNull RecordExport recordExport,
                                                          @NonNull UserAuthentication currentAuth,
                                                          @NonNull Department currentDepartment) {
        // The converter's result is returned as is, with no enhancement step.
        return converter.convert(records);
    }
}
