/*
 * Looks up the sort bin for a returned exemplar by selecting column kos from the database function
 * sproc_selfcheck_vrat_kos, called with the exemplar id, and runs the generated SQL with its
 * parameter map.
 */
package cz.sollania.portaro.sip2.server.impl.handler;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.Objects;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

@RequiredArgsConstructor
public class SpringDbSortBinNumberLoader implements SortBinNumberLoader {

    @NonNull
    private final NamedParameterJdbcOperations jdbcTemplate;

    @NonNull
    private final QueryFactory queryFactory;

    @Override
    public Optional<Integer> getSortBinNumber(@NonNull Integer returningExemplarId, @NonNull Department department) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select("kos");
        sq.fromFunction("sproc_selfcheck_vrat_kos", returningExemplarId);

        // queryForObject expects exactly one row and throws when the function yields none or
        // several.
        Integer sortBinId = jdbcTemplate.queryForObject(sq.getSql(), sq.getParamMap(), Integer.class);
        // A result of 0 becomes an empty Optional and any other number is returned as the bin, so
        // 0 is never a bin number; a null result throws NullPointerException here.
        if (Objects.requireNonNull(sortBinId) == 0) {
            return Optional.empty();
        } else {
            return Optional.of(sortBinId);
        }
    }

}
