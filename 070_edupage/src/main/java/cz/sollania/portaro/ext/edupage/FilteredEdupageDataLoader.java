/*
 * Fetches a department's Edupage base data through the dynamic client and reduces it to
 * EdupageData. Teachers are kept as they are, students without a user name are dropped, and the
 * class rows are passed through unchanged.
 */
package cz.sollania.portaro.ext.edupage;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.edupage.datatypes.EdupageDataResponse;
import cz.sollania.portaro.ext.edupage.datatypes.EdupageStudent;
import cz.sollania.portaro.ext.edupage.datatypes.EdupageTeacher;
import cz.sollania.portaro.ext.edupage.datatypes.EdupageUser;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class FilteredEdupageDataLoader implements ContextualProvider<Department, EdupageData> {

    @NonNull
    private final DynamicContextualEdupageClient dynamicContextualEdupageClient;

    @Override
    public EdupageData getOn(Department ctx) throws ItemNotFoundException {

        var loadedBaseData = dynamicContextualEdupageClient.getBaseData(ctx);

        // Teachers come first, then the filtered students, and that order is the order in which
        // commands are produced.
        List<? extends EdupageUser> edupageUsers = ListUtil.union(
                getTeachers(loadedBaseData),
                getStudents(loadedBaseData));

        // Classes are not filtered, so a dropped student's class still appears.
        return new EdupageData(
                edupageUsers,
                loadedBaseData.getClasses().getRows());
    }

    private static List<EdupageTeacher> getTeachers(EdupageDataResponse loadedBaseData) {
        return loadedBaseData.getTeachers().getRows();
    }

    /**
     * Filters out students that have no userName assigned
     */
    private static List<EdupageStudent> getStudents(EdupageDataResponse loadedBaseData) {
        // Students with an empty or null user name are dropped.
        return ListUtil.filter(loadedBaseData.getStudents().getRows(), s -> StringUtil.hasLength(s.getUserName()));
    }
}
