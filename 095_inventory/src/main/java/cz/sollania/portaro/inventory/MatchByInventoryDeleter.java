package cz.sollania.portaro.inventory;

import cz.sollania.portaro.sql.generator.DeleteQuery;
import cz.sollania.portaro.sql.generator.QueryFactory;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * Deletes all rows of pol_revi belonging to one inventory (column fk_revi).
 */
@RequiredArgsConstructor
public class MatchByInventoryDeleter {

    @NonNull
    private final QueryFactory queryFactory;
    @NonNull
    private final NamedParameterJdbcOperations jdbcTemplate;

    public void delete(@NonNull Inventory inventory) {
        DeleteQuery deleteQuery = queryFactory.newDeleteQuery();
        deleteQuery.delete("pol_revi");
        deleteQuery.where().and().eq("fk_revi", inventory.getId());
        jdbcTemplate.update(deleteQuery.getSql(), deleteQuery.getParamMap());
    }
}
