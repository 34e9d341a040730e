/*
 * Wraps an enhancer with a per-department switch. When enabledProvider returns false for the
 * current department, the original list is returned as is and the delegate is never called.
 */
package cz.sollania.portaro.record.export.marc;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.IdentifiedValue;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.marcxml.model.StrictRecordMarcDto;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.export.RecordExport;

import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class ConditionalMarcRecordsEnhancer implements MarcRecordsEnhancer {

    @NonNull
    private final MarcRecordsEnhancer delegate;
    /**
     * Evaluated once per enhance call, so the switch can differ from one department to another.
     */
    @NonNull
    private final ContextualProvider<Department, @NonNull Boolean> enabledProvider;

    @NonNull
    @Override
    public List<IdentifiedValue<UUID, StrictRecordMarcDto>> enhance(
        @NonNull List<IdentifiedValue<UUID, StrictRecordMarcDto>> original,
        @NonNull List<Record> records,
        @NonNull RecordExport recordExport,
        @NonNull UserAuthentication currentAuth,
        @NonNull Department currentDepartment
    ) {
        // A disabled enhancer leaves the list untouched rather than emptying it, so later steps in
        // a chain still receive the records.
        if (!enabledProvider.getOn(currentDepartment)) {
            return original;
        }
        return delegate.enhance(original, records, recordExport, currentAuth, currentDepartment);
    }

}
