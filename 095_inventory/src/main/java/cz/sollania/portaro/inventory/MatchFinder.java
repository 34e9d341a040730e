package cz.sollania.portaro.inventory;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * Finds matches (pol_revi) of an exemplar, and keeps the previous inventory that its later matches name in step.
 */
@RequiredArgsConstructor
public class MatchFinder {

    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;
    @NonNull private final ByIdLoadable<Match, UUID> matchLoader;

    /**
     * The match of the exemplar in the inventory.
     */
    public Optional<Match> find(@NonNull Inventory inventory, @NonNull Integer exemplarId) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select("id");
        sq.from("pol_revi");
        sq.where().and().eq("fk_revi", inventory.getId());
        sq.where().and().eq("cis_ex", exemplarId);
        return loadFirst(sq);
    }

    /**
     * The match of the exemplar in the latest earlier inventory in which the exemplar was not found.
     */
    public Optional<Match> findLastNotFoundBefore(@NonNull Inventory inventory, @NonNull Integer exemplarId) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select("id");
        sq.from("pol_revi");
        sq.where().and().lt("fk_revi", inventory.getId());
        sq.where().and().eq("cis_ex", exemplarId);
        sq.where().and().eq("stav_revi", MatchState.NOT_FOUND.getId());
        sq.orderBy().addDesc("fk_revi");
        sq.limit(1);
        return loadFirst(sq);
    }

    /**
     * The not found matches of later inventories name the latest earlier inventory in which their exemplar was not found
     * (posl_revi, none: 0), as the execution names it: those of the exemplars not found in the inventory name it in place
     * of an older one (or none); those of the other exemplars, naming the inventory, name its previous one.
     */
    public void renameAsPreviousInLaterMatches(@NonNull Inventory inventory) {
        Map<String, Object> params = Map.of("inventory", inventory.getId(), "notFound", MatchState.NOT_FOUND.getId());
        String notFoundInInventory = "EXISTS (SELECT 1 FROM pol_revi m WHERE m.fk_revi = :inventory AND m.cis_ex = pol_revi.cis_ex AND m.stav_revi = :notFound)";
        jdbcTemplate.update("UPDATE pol_revi SET posl_revi = :inventory WHERE fk_revi > :inventory AND stav_revi = :notFound AND coalesce(posl_revi, 0) < :inventory AND "
                + notFoundInInventory, params);
        jdbcTemplate.update("UPDATE pol_revi SET posl_revi = coalesce((SELECT max(p.fk_revi) FROM pol_revi p WHERE p.cis_ex = pol_revi.cis_ex AND p.fk_revi < :inventory AND p.stav_revi = :notFound), 0)"
                + " WHERE posl_revi = :inventory AND stav_revi = :notFound AND NOT " + notFoundInInventory, params);
    }

    private Optional<Match> loadFirst(SelectQuery sq) {
        List<UUID> ids = jdbcTemplate.queryForList(sq.getSql(), sq.getParamMap(), UUID.class);
        return ids.stream().findFirst().map(matchLoader::getById);
    }
}
