/*
 * Builds the query that selects match ids (UUIDs) from pol_revi. It ANDs one condition for each of
 * the inventory, match-state and location filters that is present, and returns false for a filter
 * that is given empty. fillQuery adds no ordering of its own. mandatorySorting maps the asked sort
 * field to a column and appends the id.
 */
package cz.sollania.portaro.inventory;

import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.sorting.Sorting;
import cz.sollania.portaro.sorting.SortingItem;
import org.jspecify.annotations.Nullable;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.database.SelectedColumnRowMapper;
import cz.sollania.portaro.exemplar.ExemplarConstants;
import cz.sollania.portaro.exemplar.SpringDbExemplarIdSearchLoader;
import cz.sollania.portaro.search.AbstractSingleColumnSpringDbSearchLoader;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.Collection;
import java.util.UUID;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

public class SpringDbMatchIdSearchLoader extends AbstractSingleColumnSpringDbSearchLoader<MapBackedParams, UUID, RangePaging> {
    public SpringDbMatchIdSearchLoader(NamedParameterJdbcOperations jdbcTemplate, QueryFactory queryFactory) {
        super(jdbcTemplate, queryFactory, "pol_revi", "id", new SelectedColumnRowMapper(UUID.class, "id"));
    }

    @Override
    protected boolean fillQuery(boolean count, SelectQuery sq, MapBackedParams p, @Nullable SortingItem customSorting) {
        sq.from("pol_revi");
        if (p.has(InventoryConstants.SearchParams.INVENTORY)) {
            if (!p.hasLength(InventoryConstants.SearchParams.INVENTORY)) {
                return false;
            } else {
                // Inventory values go into the IN list as they are, not through getListOfIds like
                // the other filters, so they must already be fk_revi ids.
                sq.where().and().in("fk_revi", (Collection) p.get(InventoryConstants.SearchParams.INVENTORY));
            }
        }
        if (p.has(InventoryConstants.SearchParams.MATCH_STATE)) {
            if (!p.hasLength(InventoryConstants.SearchParams.MATCH_STATE)) {
                return false;
            } else {
                // Match states are reduced to their ids before they are compared with stav_revi.
                sq.where().and().in("stav_revi", ListUtil.getListOfIds((Collection) p.get(InventoryConstants.SearchParams.MATCH_STATE)));
            }
        }
        if (p.has(ExemplarConstants.SearchParams.LOCATION)) {
            if (!p.hasLength(ExemplarConstants.SearchParams.LOCATION)) {
                return false;
            } else {
                // Each row holds a single cis_lokace id, so a plain IN is enough here, unlike the
                // joined list that the inventory loader splits.
                sq.where().and().in("cis_lokace", ListUtil.getListOfIds((Collection) p.get(ExemplarConstants.SearchParams.LOCATION)));
            }
        }
        return true;
    }

    /**
     * The asked sorting of the match search (SearchConfig's matchSearchSortingLoader): access number and signature
     * by their sort keys, as the exemplar search sorts them, bar code as it is; then the match id, so that matches
     * of equal values come in one order on every page.
     */
    @Override
    protected Sorting mandatorySorting(@Nullable SortingItem customSorting, MapBackedParams p) {
        // No custom sorting, or a field outside the three known ones, leaves column null.
        String column = customSorting == null ? null : switch (customSorting.field()) {
            case "accessNumber" -> SpringDbExemplarIdSearchLoader.sortKeyOf("pol_revi.prir_cislo");
            case "signature" -> SpringDbExemplarIdSearchLoader.sortKeyOf("pol_revi.signatura");
            case "barCode" -> "pol_revi.bar_cod";
            default -> null;
        };
        Sorting byId = Sorting.ofAsc("pol_revi.id");
        // For example, barCode descending gives pol_revi.bar_cod desc, then pol_revi.id asc; when
        // column is null, only the id order is returned.
        return column == null ? byId : Sorting.of(SortingItem.ofSimpleFieldAndOrder(column, customSorting.asc())).append(byId);
    }
}
