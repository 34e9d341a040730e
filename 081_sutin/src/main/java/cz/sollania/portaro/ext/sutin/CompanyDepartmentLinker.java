/*
 * Links a company record to a department by writing the record's id into the department's rid and
 * persisting the department through the injected saver.
 */
package cz.sollania.portaro.ext.sutin;

import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentEntity;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class CompanyDepartmentLinker {

    @NonNull
    private final Saver<Department, DepartmentEntity> departmentSaver;

    public void link(LinkCompanyToDepartmentCommand command) {
        // The rid is set before saving, so the saved department carries the new link.
        command.department().setRid(command.company().getId());
        departmentSaver.save(command.department());
    }
}
