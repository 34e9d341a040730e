/*
 * Reads every row of def_group with one query each time getAll is called, with no caching, and
 * maps each row to a LibrarianGroup. The list is sorted by ascending id, so callers receive a
 * stable order.
 */
package cz.sollania.portaro.user.role.editor;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.database.DbUtils;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * All librarian groups (table def_group, referenced by def_uziv.fk_group), ordered by id.
 */
@RequiredArgsConstructor
public class SpringDbLibrarianGroupLoader implements AllValuesProvider<LibrarianGroup> {

    public static final String TABLE = "def_group";
    public static final String ID_GROUP = "id_group";
    public static final String NAZEV = "nazev";

    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;

    @Override
    public List<LibrarianGroup> getAll() {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select(ID_GROUP, NAZEV);
        sq.from(TABLE);
        sq.orderBy().addAsc(ID_GROUP);
        // The name is trimmed, so a padded stored value such as "Katalog   " becomes "Katalog".
        // Both columns are read with the DbUtils not-null getters.
        return jdbcTemplate.query(sq.getSql(), sq.getParamMap(), (rs, rowNum) -> new LibrarianGroup(
                DbUtils.getIntegerNotNull(rs, ID_GROUP),
                DbUtils.getStringNotNull(rs, NAZEV).trim()));
    }
}
