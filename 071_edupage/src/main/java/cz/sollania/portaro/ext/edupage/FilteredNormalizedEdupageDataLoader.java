/*
 * Loads one department's Edupage base data and reshapes it into a single user list plus the class
 * rows. Teachers are kept as returned, and students are filtered first. The two lists are merged
 * with ListUtil.union and wrapped in NormalizedEdupageData together with the unchanged class rows,
 * so callers get teachers and students as one list of EdupageUser.
 */
package cz.sollania.portaro.ext.edupage;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.edupage.datatypes.EdupageDataResponse;
import cz.sollania.portaro.ext.edupage.datatypes.EdupageStudent;
import cz.sollania.portaro.ext.edupage.datatypes.EdupageTeacher;
import cz.sollania.portaro.ext.edupage.datatypes.EdupageUser;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class FilteredNormalizedEdupageDataLoader implements ContextualProvider<Department, NormalizedEdupageData> {

    @NonNull
    private final DynamicDepartmentedEdupageClient dynamicDepartmentedEdupageClient;

    @Override
    public NormalizedEdupageData getOn(Department ctx) throws ItemNotFoundException {

        var loadedBaseData = dynamicDepartmentedEdupageClient.getBaseData(ctx);

        // The wildcard element type lets teachers and students share one list, and callers tell
        // them apart later with instanceof checks.
        List<? extends EdupageUser> edupageUsers = ListUtil.union(getTeachers(loadedBaseData), getStudents(loadedBaseData));

        return new NormalizedEdupageData(edupageUsers, loadedBaseData.getClasses().getRows());
    }

    private static List<EdupageTeacher> getTeachers(EdupageDataResponse loadedBaseData) {
        return loadedBaseData.getTeachers().getRows();
    }

    private static List<EdupageStudent> getStudents(EdupageDataResponse loadedBaseData) {
        // A student is kept only when getUserName() returns a non-empty string, so a student row
        // with user name "" never reaches the combined list.
        return ListUtil.filter(loadedBaseData.getStudents().getRows(), edupageStudent -> !edupageStudent.getUserName().isEmpty());
    }
}
