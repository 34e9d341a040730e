/*
 * Reads the names of all setting sections from ini_sekce in one unfiltered query and returns them
 * as strings.
 */
package cz.sollania.portaro.setting;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * Names of setting sections (table ini_sekce), in their order.
 */
@RequiredArgsConstructor
public class SpringDbSettingSectionLoader implements AllValuesProvider<String> {

    public static final String TABLE = "ini_sekce";
    public static final String ID_SEKCE = "id_sekce";
    public static final String PORADI = "poradi";

    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;

    @Override
    public List<String> getAll() {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select(ID_SEKCE);
        sq.from(TABLE);
        // Sorts by poradi, and the section id breaks ties, so sections with the same position
        // still come in a fixed order.
        sq.orderBy().addAsc(PORADI, ID_SEKCE);
        return jdbcTemplate.queryForList(sq.getSql(), sq.getParamMap(), String.class);
    }
}
