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

import lombok.NonNull;

/**
 * Vylepšovač marc záznamů <br/>
 *
 */
public interface MarcRecordsEnhancer {

    /**
     * Rozšíří původní marc záznamy
     * @param original Původní marc zázan
     * @param records Katalogizační záznamy
     * @param recordExport Export
     * @param currentAuth Aktuální uživatel
     * @param currentDepartment Aktuální department
     * @return Rozšířené marc záznamy
     */
    @NonNull List<IdentifiedValue<UUID, StrictRecordMarcDto>> enhance(@NonNull List<IdentifiedValue<UUID, StrictRecordMarcDto>> original,
                                                                @NonNull List<Record> records,
                                                                @NonNull RecordExport recordExport,
                                                                @NonNull UserAuthentication currentAuth,
                                                                @NonNull Department currentDepartment);

    /**
     * Wraps this enhancer so it runs only when the provider answers true for the department; the
     * wrapped instance is this one.
     */
    default ConditionalMarcRecordsEnhancer enabledOnlyIf(@NonNull ContextualProvider<Department, @NonNull Boolean> enabledProvider) {
        return new ConditionalMarcRecordsEnhancer(this, enabledProvider);
    }
}
