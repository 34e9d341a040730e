package cz.sollania.portaro.inventory;

import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.sorting.SortingItem;
import org.jspecify.annotations.Nullable;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.database.SelectedColumnRowMapper;
import cz.sollania.portaro.search.AbstractSingleColumnSpringDbSearchLoader;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.Collection;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * Loads ids of rows in hl_revi, optionally limited to given departments.
 */
public class SpringDbInventoryIdSearchLoader extends AbstractSingleColumnSpringDbSearchLoader<MapBackedParams, Integer, RangePaging> {
    public SpringDbInventoryIdSearchLoader(NamedParameterJdbcOperations jdbcTemplate, QueryFactory queryFactory) {
        super(jdbcTemplate, queryFactory, "hl_revi", "id_revi", new SelectedColumnRowMapper(Integer.class, "id_revi"));
    }

    @Override
    protected boolean fillQuery(boolean count, SelectQuery sq, MapBackedParams p, @Nullable SortingItem customSorting) {
        sq.from("hl_revi");
        if (p.has(CoreSearchParams.DEPARTMENT)) {
            // A department filter that is present but empty means nothing can match, so false is
            // returned and the caller skips the query instead of emitting an empty IN list.
            if (!p.hasLength(CoreSearchParams.DEPARTMENT)) {
                return false;
            } else {
                sq.where().and().in("fk_pujc", ListUtil.getListOfIds((Collection) p.get(CoreSearchParams.DEPARTMENT)));
            }
        }

        // Count queries skip ordering; listed ids come out oldest first by creation date.
        if (!count) {
            sq.orderBy().addAsc("datum_zal");
        }
        return true;
    }
}
