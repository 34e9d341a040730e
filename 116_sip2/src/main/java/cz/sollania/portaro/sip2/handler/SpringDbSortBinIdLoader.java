package cz.sollania.portaro.sip2.handler;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static java.util.Objects.requireNonNull;

/**
 * Loads sort bin ID (knihovni oznaceni) using the NamedParameterJdbcOperations
 * scalar capability; a sort bin ID of 0 means no sort bin
 * <p>
 * TODO consider charging department to knihovni oznaceni for multitenancy
 */
@AllArgsConstructor
public class SpringDbSortBinIdLoader implements SortBinIdLoader {

    @NonNull
    private final NamedParameterJdbcOperations jdbcTemplate;

    @NonNull
    private final QueryFactory queryFactory;

    @Override
    public Optional<Integer> getSortBinId(@NonNull Integer returningExemplarId, @NonNull Department department) {
        // The bin id comes from column kos of the stored function, which is called with the
        // exemplar id only; the department is not used.
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select("kos");
        sq.fromFunction("sproc_selfcheck_vrat_kos", returningExemplarId);
        // The query must return exactly one non-null row, otherwise it throws.
        var sortBinId = requireNonNull(jdbcTemplate.queryForObject(sq.getSql(), sq.getParamMap(), Integer.class));
        // 0 is the "no bin" marker, so a stored value of 0 becomes Optional.empty() and never
        // Optional.of(0).
        if (sortBinId == 0) {
            return Optional.empty();
        } else {
            return Optional.of(sortBinId);
        }
    }
}
