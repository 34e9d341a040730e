/*
 * Runs an ad hoc SQL string for a department through AdhocQueryer. It returns rows for queries and
 * an affected-row count for any other statement.
 */
package cz.sollania.portaro.util.database;

import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.database.AdhocQueryer;
import cz.sollania.portaro.department.Department;

import java.util.List;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class SqlRunner implements ContextualFunction<String, Department, Object> {

    private final @NonNull AdhocQueryer<Department> adhocQueryer;

    @Override
    public Object getOn(@NonNull String sql, Department ctx) {
        return adhocQueryer.select(ctx, jdbc -> {
            String trimmedSql = sql.trim();
            // Only the case-insensitive prefix decides the branch. For example, "  SELECT Id FROM
            // x" is trimmed, matches, and yields rows keyed "id", while any other statement runs
            // as an update and returns affectedRows.
            if (trimmedSql.toLowerCase().startsWith("select")) {
                List<Map<String, Object>> result = jdbc.queryForList(trimmedSql, Map.of());
                return ListUtil.convertStrict(result, row -> ListUtil.convertMapKeys(row, String::toLowerCase));
            } else {
                return Map.of("affectedRows", jdbc.update(trimmedSql, Map.of()));
            }
        });
    }

}
