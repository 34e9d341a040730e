package cz.sollania.portaro.record.export;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.ContextHierarchySelection;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Departments searched for an export: the departments of the context department's family, narrowed
 * to the subtrees of the export's root departments when the export names any.
 */
@RequiredArgsConstructor
public class ExportedDepartmentSearchHelper {

    @NonNull private final DepartmentAccessor departmentAccessor;

    public List<Department> getDepartments(@NonNull Department ctx, @NonNull RecordExport recordExport) {
        List<Department> departments = departmentAccessor.getAllByMode(ctx, ContextHierarchySelection.FAMILY);
        if (recordExport.getRootDepartments() != null) {
            departments = ListUtil.intersection(departments, departmentAccessor.getAllSubdepartmentsIncludingThese(recordExport.getRootDepartments()));
        }
        return departments;
    }
}
