/*
 * Builds the query that selects inventory ids from hl_revi, where each filter parameter that is
 * present adds one AND condition to the same where clause. A filter that is given but has no
 * values makes fillQuery return false before any condition is added for it. The base loader gets
 * the table, the id column and an Integer row mapper at construction and runs the query. Count and
 * list calls share the same filters and differ only in ordering.
 */
package cz.sollania.portaro.inventory;

import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.sorting.SortingItem;
import org.jspecify.annotations.Nullable;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.database.SelectedColumnRowMapper;
import cz.sollania.portaro.exemplar.ExemplarConstants;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.search.AbstractSingleColumnSpringDbSearchLoader;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.sql.generator.Brackets;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.Collection;
import java.util.List;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * Loads ids of rows in hl_revi, optionally limited to given departments, fonds, locations and states.
 */
public class SpringDbInventoryIdSearchLoader extends AbstractSingleColumnSpringDbSearchLoader<MapBackedParams, Integer, RangePaging> {
    public SpringDbInventoryIdSearchLoader(NamedParameterJdbcOperations jdbcTemplate, QueryFactory queryFactory) {
        super(jdbcTemplate, queryFactory, "hl_revi", "id_revi", new SelectedColumnRowMapper(Integer.class, "id_revi"));
    }

    @Override
    protected boolean fillQuery(boolean count, SelectQuery sq, MapBackedParams p, @Nullable SortingItem customSorting) {
        sq.from("hl_revi");
        if (p.has(CoreSearchParams.DEPARTMENT)) {
            // A department filter that is present but empty stops here, so an IN over an empty
            // list is never built.
            if (!p.hasLength(CoreSearchParams.DEPARTMENT)) {
                return false;
            } else {
                // Department objects are reduced to their ids and compared with fk_pujc.
                sq.where().and().in("fk_pujc", ListUtil.getListOfIds((Collection) p.get(CoreSearchParams.DEPARTMENT)));
            }
        }

        if (p.has(RecordConstants.SearchParams.FOND)) {
            if (!p.hasLength(RecordConstants.SearchParams.FOND)) {
                return false;
            }
            sq.where().and().in("fk_dokfond", ListUtil.getListOfIds(p.get(RecordConstants.SearchParams.FOND)));
        }
        if (p.has(ExemplarConstants.SearchParams.LOCATION)) {
            if (!p.hasLength(ExemplarConstants.SearchParams.LOCATION)) {
                return false;
            }
            // revi_lokace holds the location ids joined by ";" (or "|", as EntitiesToInventoriesConverter splits it)
            List<String> locationIds = ListUtil.convert(p.get(ExemplarConstants.SearchParams.LOCATION), location -> String.valueOf(location.getId()));
            // The column is brought to one separator, split into a text array and tested with the
            // PostgreSQL overlap operator against the bound ids: revi_lokace '3|5' becomes {3,5},
            // which overlaps ['5'] and matches.
            sq.where().and().addStringCondition("string_to_array(translate(revi_lokace, '|', ';'), ';') && array[" + sq.nextParamPlaceholder(locationIds) + "]::text[]");
        }
        if (p.has(InventoryConstants.SearchParams.INVENTORY_STATE)) {
            if (!p.hasLength(InventoryConstants.SearchParams.INVENTORY_STATE)) {
                return false;
            }
            // the state as Inventory.getState takes it from the close and create dates
            Brackets states = sq.where().and().brackets();
            for (InventoryState state : p.get(InventoryConstants.SearchParams.INVENTORY_STATE)) {
                states.or().addStringCondition(switch (state) {
                    // now() is the database clock, so a row moves between states as its dates
                    // pass, without being updated.
                    case CLOSED -> "datum_zavr < now()";
                    case OPENED -> "(datum_zavr is null or datum_zavr >= now()) and datum_zal < now()";
                    case CREATED -> "(datum_zavr is null or datum_zavr >= now()) and (datum_zal is null or datum_zal >= now())";
                });
            }
        }

        // Count queries skip ordering; listed ids come out oldest first by creation date, then by id.
        if (!count) {
            sq.orderBy().addAsc("datum_zal", "id_revi");
        }
        return true;
    }
}
