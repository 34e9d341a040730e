/*
 * Answers both directions of the department-location link from def_pujc_lok with one shared query.
 * The query selects the distinct ids of one column where the other column is among the given ids,
 * and the objects are then loaded by those ids. Locations are sorted by their order after loading,
 * with nulls last. Departments are returned as the department loader gives them.
 */
package cz.sollania.portaro.location;

import static cz.sollania.portaro.location.DepartmentLocationRelationDeleter.FK_LOKACE;
import static cz.sollania.portaro.location.DepartmentLocationRelationDeleter.FK_PUJC;
import static cz.sollania.portaro.location.DepartmentLocationRelationDeleter.TABLE;

import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.Comparator;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * Reads def_pujc_lok; the linked departments and locations are loaded by their ids, the locations
 * given in their order (poradi), as the location codebook lists them.
 */
@RequiredArgsConstructor
public class SpringDbDepartmentLocationRelationLoader implements DepartmentLocationRelationLoader {

    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;
    @NonNull private final AllByIdsLoadable<Department, Integer> departmentLoader;
    @NonNull private final AllByIdsLoadable<Location, Integer> locationLoader;

    @Override
    public List<Location> getAllByDepartments(List<Department> departments) {
        // Sorting happens after the batch load, so the result does not depend on the order
        // getAllByIds returns. For example, locations with order 2, null and 1 come out as 1, 2,
        // null.
        return ListUtil.sort(locationLoader.getAllByIds(getLinkedIds(FK_LOKACE, FK_PUJC, ListUtil.convert(departments, Department::getId))),
                Comparator.comparing(Location::getOrder, Comparator.nullsLast(Comparator.naturalOrder())));
    }

    @Override
    public List<Department> getAllByLocations(List<Location> locations) {
        return departmentLoader.getAllByIds(getLinkedIds(FK_PUJC, FK_LOKACE, ListUtil.convert(locations, Location::getId)));
    }

    private List<Integer> getLinkedIds(String selectedColumn, String filteredColumn, List<Integer> filteredIds) {
        // An empty id list returns at once and no query runs, since an IN with no values is not
        // valid SQL.
        if (filteredIds.isEmpty()) {
            return List.of();
        }
        SelectQuery sq = queryFactory.newSelectQuery();
        // Selecting distinct ids returns an id linked to several of the filtered ids only once.
        // The ids are ordered by the selected id itself.
        sq.selectDistinct(selectedColumn);
        sq.from(TABLE);
        sq.where().in(filteredColumn, filteredIds);
        sq.orderBy(selectedColumn);
        return jdbcTemplate.queryForList(sq.getSql(), sq.getParamMap(), Integer.class);
    }
}
