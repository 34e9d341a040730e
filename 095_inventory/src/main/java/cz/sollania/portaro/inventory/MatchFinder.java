package cz.sollania.portaro.inventory;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * Finds matches (pol_revi) of an exemplar.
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

    private Optional<Match> loadFirst(SelectQuery sq) {
        List<UUID> ids = jdbcTemplate.queryForList(sq.getSql(), sq.getParamMap(), UUID.class);
        return ids.stream().findFirst().map(matchLoader::getById);
    }
}
