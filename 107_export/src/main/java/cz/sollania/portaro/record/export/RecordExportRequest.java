package cz.sollania.portaro.record.export;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.operation.RecordOperationType;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * Form of an export (create or edit); the defaulter fills what the form left empty.
 */
public interface RecordExportRequest {

    UUID id();

    String oaiSetId();

    String oaiSetName();

    List<RecordOperationType> recordOperationTypes();

    List<Fond> fonds();

    List<Department> rootDepartments();

    Boolean withPerio();

    Boolean withNonperio();

    Boolean withNonexemplared();

    List<UUID> forbiddenRecordIds();

    String sqlClause();

    RecordExportRequest withId(UUID id);

    RecordExportRequest withWithPerio(Boolean withPerio);

    RecordExportRequest withWithNonperio(Boolean withNonperio);

    RecordExportRequest withWithNonexemplared(Boolean withNonexemplared);

    /**
     * Flags left empty export everything, as the defaulter fills them in the form.
     */
    default RecordExport toRecordExport() {
        return new RecordExport(id(), oaiSetId(), oaiSetName(), rootDepartments(), fonds(), recordOperationTypes(),
                Objects.requireNonNullElse(withPerio(), true), Objects.requireNonNullElse(withNonperio(), true),
                Objects.requireNonNullElse(withNonexemplared(), true), forbiddenRecordIds(), sqlClause());
    }
}
