/*
 * Reads every distinct non-null net id from the osoby table in one query, built by the query
 * factory and run through Spring's named-parameter JDBC template as a list of strings.
 */
package cz.sollania.portaro.user;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * Vsechna vyplnena net id osob (osoby.net_id).
 */
@RequiredArgsConstructor
public class SpringDbNetIdLoader implements AllValuesProvider<String> {

    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;

    @Override
    public List<String> getAll() {
        SelectQuery sq = queryFactory.newSelectQuery();
        // Distinct, so an id shared by several persons appears only once. The order is left to the
        // database.
        sq.selectDistinct("net_id");
        sq.from("osoby");
        // Only nulls are left out, so an empty string in net_id is still returned.
        sq.where().isNotNull("net_id");
        return jdbcTemplate.queryForList(sq.getSql(), sq.getParamMap(), String.class);
    }
}
