package cz.sollania.portaro.exemplar.exchangesetitem;

import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.Collection;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * Reads items of exchange sets of exemplars (table pol_vymfond: fk_vsoub set, fk_ex exemplar,
 * aktivni whether the exemplar is in the set now).
 */
@RequiredArgsConstructor
public class SpringDbExchangeSetItemEntityLoader {

    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;

    /**
     * Those of the given exemplars which are in an exchange set now.
     */
    public List<Integer> getActiveExemplarIds(@NonNull Collection<Integer> exemplarIds) {
        if (exemplarIds.isEmpty()) {
            return List.of();
        }
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.selectDistinct("fk_ex");
        sq.from("pol_vymfond");
        sq.where().and().in("fk_ex", exemplarIds);
        sq.where().and().eq("aktivni", true);
        return jdbcTemplate.queryForList(sq.getSql(), sq.getParamMap(), Integer.class);
    }
}
