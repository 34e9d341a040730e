/*
 * Runs the added MarcRecordsEnhancer instances as a chain, in the order add was called. Each
 * enhancer receives the previous one's output together with the same records, export,
 * authentication and department. With no enhancers added, the original list is returned unchanged.
 */
package cz.sollania.portaro.record.export.marc;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.IdentifiedValue;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.marcxml.model.StrictRecordMarcDto;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.export.RecordExport;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.NoArgsConstructor;
import lombok.NonNull;

@NoArgsConstructor
public class CompositeMarcRecordsEnhancer implements MarcRecordsEnhancer {

    /**
     * A mutable list that grows with each add call; its order is the order of the chain.
     */
    @NonNull
    private final List<MarcRecordsEnhancer> enhancers = new ArrayList<>();

    public CompositeMarcRecordsEnhancer add(@NonNull MarcRecordsEnhancer enhancer) {
        enhancers.add(enhancer);
        return this;
    }

    @NonNull
    @Override
    public List<IdentifiedValue<UUID, StrictRecordMarcDto>> enhance(
        @NonNull List<IdentifiedValue<UUID, StrictRecordMarcDto>> original,
        @NonNull List<Record> records,
        @NonNull RecordExport recordExport,
        @NonNull UserAuthentication currentAuth,
        @NonNull Department currentDepartment
    ) {
        List<IdentifiedValue<UUID, StrictRecordMarcDto>> result = original;
        for (MarcRecordsEnhancer enhancer : enhancers) {
            // Each step replaces the result, so a later enhancer sees, and can undo, the changes
            // made by earlier ones.
            result = enhancer.enhance(result, records, recordExport, currentAuth, currentDepartment);
        }
        return result;
    }

}
