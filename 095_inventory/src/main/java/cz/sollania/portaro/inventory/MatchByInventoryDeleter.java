package cz.sollania.portaro.inventory;

import cz.sollania.portaro.sql.generator.DeleteQuery;
import cz.sollania.portaro.sql.generator.QueryFactory;

import java.util.Map;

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

    /**
     * Deletes the rows of the inventory but those of the exemplars which its discardion discarded (decreased, still
     * discarded), which the execution takes no more.
     */
    public void deleteButDiscarded(@NonNull Inventory inventory) {
        jdbcTemplate.update("DELETE FROM pol_revi WHERE fk_revi = :inventory AND NOT (stav_revi = :decreased AND cis_ex IN (SELECT id_ex FROM kat1_5 WHERE fk_ubytek IS NOT NULL))",
                Map.of("inventory", inventory.getId(), "decreased", MatchState.DECREASED.getId()));
    }

    /**
     * The matches of later inventories naming the inventory as the previous one (posl_revi: in which their exemplar
     * was not found too) name its previous one for the exemplar instead (none: 0); called before the inventory and
     * its matches are deleted, as a match whose previous inventory is no more cannot be loaded.
     */
    public void replaceAsPrevious(@NonNull Inventory inventory) {
        jdbcTemplate.update("UPDATE pol_revi SET posl_revi = coalesce((SELECT p.posl_revi FROM pol_revi p WHERE p.fk_revi = :inventory AND p.cis_ex = pol_revi.cis_ex), 0) WHERE posl_revi = :inventory",
                Map.of("inventory", inventory.getId()));
    }
}
