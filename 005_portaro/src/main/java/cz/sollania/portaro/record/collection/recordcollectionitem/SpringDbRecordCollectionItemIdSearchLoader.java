/*
 * Builds the SQL that searches item ids in the item table, for the single-column base loader that
 * runs it with the id row mapper. The record parameter is handled here. Every collection-related
 * parameter goes to the collection id loader's shared condition builder, which is applied to the
 * item table's collection id column.
 */
package cz.sollania.portaro.record.collection.recordcollectionitem;

import cz.sollania.portaro.database.SelectedColumnRowMapper;
import cz.sollania.portaro.record.collection.RecordCollectionConstants;
import cz.sollania.portaro.record.collection.recordcollection.SpringDbRecordCollectionIdSearchLoader;
import cz.sollania.portaro.search.AbstractSingleColumnSpringDbSearchLoader;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.sorting.Sorting;
import cz.sollania.portaro.sorting.SortingItem;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.commons.database.QueryUtils.TC;

/**
 * Loads ids of record collection items (record_collection_item), in item order.
 */
public class SpringDbRecordCollectionItemIdSearchLoader extends AbstractSingleColumnSpringDbSearchLoader<MapBackedParams, UUID, RangePaging> {

    public static final String TABLE = "record_collection_item";

    public SpringDbRecordCollectionItemIdSearchLoader(@NonNull NamedParameterJdbcOperations jdbcTemplate, @NonNull QueryFactory queryFactory) {
        super(jdbcTemplate, queryFactory, TABLE, "id", new SelectedColumnRowMapper<>(UUID.class, "id"));
    }

    @Override
    protected Sorting mandatorySorting(@Nullable SortingItem customSorting, MapBackedParams params) {
        // The custom sorting argument is ignored, and rows sort by collection id, then by order
        // number, so each collection's items stay together in their order; (c1, 2), (c2, 1), (c1,
        // 1) becomes (c1, 1), (c1, 2), (c2, 1).
        return Sorting.ofAsc(TC(TABLE, "record_collection_id"), TC(TABLE, "order_number"));
    }

    @Override
    protected boolean fillQuery(boolean count, SelectQuery sq, MapBackedParams params, @Nullable SortingItem customSorting) {
        sq.from(TABLE);
        if (params.has(RecordCollectionConstants.SearchParams.RECORD)) {
            List<UUID> recordIds = params.get(RecordCollectionConstants.SearchParams.RECORD);
            // An empty list can match no item, so the method reports false instead of writing an
            // empty IN condition.
            if (recordIds.isEmpty()) {
                return false;
            }
            sq.where().and().in(TC(TABLE, "record_id"), recordIds);
        }
        // The shared builder's result becomes this method's result.
        return SpringDbRecordCollectionIdSearchLoader.fillCollectionConditions(jdbcTemplate, sq, TC(TABLE, "record_collection_id"), params, true);
    }
}
