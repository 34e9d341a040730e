/*
 * Loads the departments a user belongs to from a configurable link table of user and department
 * columns, either for one user or in bulk for a list of user ids. Both paths read only department
 * ids from the table and turn them into Department objects through the department codebook.
 */
package cz.sollania.portaro.user.sec;

import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.UserDepartmentsLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

@RequiredArgsConstructor
public class SpringDbUserDepartmentsLoader implements UserDepartmentsLoader, UserDepartmentsByUserIdsLoader {

    @NonNull
    private final NamedParameterJdbcOperations jdbcTemplate;

    @NonNull
    private final QueryFactory queryFactory;

    @NonNull
    private final Codebook<Department, Integer> departmentLoader;

    @NonNull
    private final String table;

    @NonNull
    private final String departmentColumn;

    @NonNull
    private final String userColumn;

    @Override
    public List<Department> getAllByUser(BasicUser user) {
        // A user that is not evided gets an empty list and no query runs.
        if(!user.isEvided()) return List.of();
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select(departmentColumn);
        sq.from(table);
        sq.where().eq(userColumn, user.getId());

        List<Integer> ids = jdbcTemplate.queryForList(sq.getSql(), sq.getParamMap(), Integer.class);
        List<Department> all = departmentLoader.getAll();
        // The result is built from the codebook's full department list, filtered by the ids just
        // loaded.
        return ListUtil.filterAndSortByRule(all, ids);
    }

    @Override
    public Map<Integer, List<Department>> getAllByUserIds(List<Integer> userIds) {
        // An empty id list returns an empty map without querying.
        if(userIds.isEmpty()) return Map.of();

        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select(userColumn, departmentColumn);
        sq.from(table);
        sq.where().in(userColumn, userIds);

        // Users with no rows are left out of the map rather than mapped to an empty list.
        return jdbcTemplate.query(sq.getSql(), sq.getParamMap(), rs -> {
            Map<Integer, List<Department>> result = new HashMap<>();

            while (rs.next()) {
                int userId = rs.getInt(userColumn);
                int depId = rs.getInt(departmentColumn);
                Department department = departmentLoader.getById(depId);

                // Rows (5,1), (5,2) and (7,1) give {5=[dep 1, dep 2], 7=[dep 1]}.
                result.computeIfAbsent(userId, key -> new ArrayList<>()).add(department);
            }

            return result;
        });
    }
}
