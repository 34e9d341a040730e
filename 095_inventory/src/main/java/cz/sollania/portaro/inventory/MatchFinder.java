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

import org.jspecify.annotations.Nullable;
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
     * The not found matches of the exemplar in later inventories name the latest earlier inventory in which it was not
     * found (posl_revi, none: 0), as the execution names it: once its match in the inventory is set not found, those
     * naming an older one (or none) name the inventory; once set found, those naming the inventory name its previous one.
     */
    public void renameAsPreviousInLaterMatches(@NonNull Inventory inventory, @NonNull Integer exemplarId, boolean notFound, @Nullable Inventory previous) {
        Map<String, Object> params = Map.of("inventory", inventory.getId(), "exemplar", exemplarId, "notFound", MatchState.NOT_FOUND.getId(),
                "previous", previous == null ? 0 : previous.getId());
        jdbcTemplate.update(notFound
                ? "UPDATE pol_revi SET posl_revi = :inventory WHERE cis_ex = :exemplar AND stav_revi = :notFound AND fk_revi > :inventory AND coalesce(posl_revi, 0) < :inventory"
                : "UPDATE pol_revi SET posl_revi = :previous WHERE cis_ex = :exemplar AND stav_revi = :notFound AND posl_revi = :inventory", params);
    }

    private Optional<Match> loadFirst(SelectQuery sq) {
        List<UUID> ids = jdbcTemplate.queryForList(sq.getSql(), sq.getParamMap(), UUID.class);
        return ids.stream().findFirst().map(matchLoader::getById);
    }
}
