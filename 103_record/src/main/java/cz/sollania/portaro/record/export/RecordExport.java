package cz.sollania.portaro.record.export;

import cz.sollania.portaro.commons.object.IdSettable;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.operation.RecordOperationType;

import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Setter;
import lombok.Value;
import lombok.experimental.NonFinal;

import org.jspecify.annotations.Nullable;

/**
 * One record export (OAI set, row of record_export_filter).
 */
@Value
@AllArgsConstructor
public class RecordExport implements Identified<UUID>, IdSettable<UUID> {

    /**
     * Set by the saver to the id the saved row got.
     */
    @NonNull
    @NonFinal
    @Setter
    UUID id;

    @NonNull
    String oaiSetId;

    @NonNull
    String oaiSetName;

    /**
     * Departments whose subtrees limit the export; null means no limit.
     */
    @Nullable
    List<Department> rootDepartments;

    /**
     * Fonds the export is limited to (fond_ids); null means all fonds.
     */
    @Nullable
    List<Fond> fonds;

    /**
     * Operation types exported (record_operation_type_ids); null means all types.
     */
    @Nullable
    List<RecordOperationType> recordOperationTypes;

    @NonNull
    Boolean withPerio;

    @NonNull
    Boolean withNonperio;

    @NonNull
    Boolean withNonexemplared;

    @Nullable
    List<UUID> forbiddenRecordIds;

    @Nullable
    String sqlClause;

    /**
     * record_export_filter holds no kind limit: every export takes authorities and documents.
     */
    public Boolean getWithAuthorities() {
        return true;
    }

    public Boolean getWithDocuments() {
        return true;
    }

    public RecordExport(@NonNull UUID id, @NonNull String oaiSetId, @NonNull String oaiSetName, @Nullable List<Department> rootDepartments, @Nullable List<Fond> fonds) {
        this(id, oaiSetId, oaiSetName, rootDepartments, fonds, null, true, true, true, null, null);
    }

}
