/*
 * Runs the delegate mapper first, then passes its result, along with the same records, export,
 * authentication and department, to the enhancer. The enhancer therefore always works on the fully
 * mapped DTO list.
 */
package cz.sollania.portaro.record.export.marc;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.IdentifiedValue;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.marcxml.model.StrictRecordMarcDto;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.export.RecordExport;

import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import static java.util.Objects.requireNonNull;

@AllArgsConstructor
public class EnhancingRecordsToMarcRecordsMapper implements RecordsToMarcRecordsMapper {

    @NonNull
    private final RecordsToMarcRecordsMapper delegate;
    @NonNull
    private final MarcRecordsEnhancer enhancer;

    @Override
    public List<IdentifiedValue<UUID, StrictRecordMarcDto>> map(
        @NonNull List<Record> records,
        @NonNull RecordExport recordExport,
        @NonNull UserAuthentication currentAuth,
        @NonNull Department currentDepartment
    ) {
        // A null result from the delegate fails here with a NullPointerException, before the
        // enhancer is reached.
        List<IdentifiedValue<UUID, StrictRecordMarcDto>> original = requireNonNull(
            delegate.map(records, recordExport, currentAuth, currentDepartment)
        );
        return enhancer.enhance(original, records, recordExport, currentAuth, currentDepartment);
    }

}
