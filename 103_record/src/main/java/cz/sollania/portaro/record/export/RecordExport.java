package cz.sollania.portaro.record.export;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.fond.Fond;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.Value;

import org.jspecify.annotations.Nullable;

/**
 * One record export (OAI set, row of record_export_filter).
 */
@Value
public class RecordExport implements Identified<UUID> {

    @NonNull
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

}
