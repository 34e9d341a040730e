/*
 * Supplies all Edookit users known for one department. It makes two requests through
 * DynamicDepartmentedEdookitClient and merges the teachers and students with ListUtil.union into
 * one list of EdookitUser.
 */
package cz.sollania.portaro.ext.edookit;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.edookit.datatypes.EdookitStudentDataResponse;
import cz.sollania.portaro.ext.edookit.datatypes.EdookitTeacherDataResponse;
import cz.sollania.portaro.ext.edookit.datatypes.EdookitUser;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class EdookitExternalUserLoader implements ContextualProvider<Department, List<? extends EdookitUser>> {

    @NonNull
    private final DynamicDepartmentedEdookitClient dynamicDepartmentedEdookitClient;

    @Override
    public List<? extends EdookitUser> getOn(Department ctx) throws ItemNotFoundException {
        // The employee request runs first, and each request builds its own client. If it throws,
        // the student list is never requested.
        EdookitTeacherDataResponse loadedEmployeeData = dynamicDepartmentedEdookitClient.getEmployeeData(ctx);
        EdookitStudentDataResponse loadedStudentsData = dynamicDepartmentedEdookitClient.getStudentsData(ctx);

        // Teachers are passed as the first argument to union, students as the second.
        return ListUtil.union(loadedEmployeeData.getTeachers(), loadedStudentsData.getStudents());
    }

}
