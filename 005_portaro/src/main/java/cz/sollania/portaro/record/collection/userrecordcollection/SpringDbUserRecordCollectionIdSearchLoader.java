/*
 * Builds the query for link ids in the link table, for the single-column base loader that runs it
 * with the id row mapper. The collection and owner parameters each add an AND condition.
 */
package cz.sollania.portaro.record.collection.userrecordcollection;

import cz.sollania.portaro.database.SelectedColumnRowMapper;
import cz.sollania.portaro.record.collection.RecordCollectionConstants;
import cz.sollania.portaro.search.AbstractSingleColumnSpringDbSearchLoader;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.RangePaging;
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
 * Loads ids of user-collection links (user_record_collection).
 */
public class SpringDbUserRecordCollectionIdSearchLoader extends AbstractSingleColumnSpringDbSearchLoader<MapBackedParams, UUID, RangePaging> {

    private static final String TABLE = "user_record_collection";

    public SpringDbUserRecordCollectionIdSearchLoader(@NonNull NamedParameterJdbcOperations jdbcTemplate, @NonNull QueryFactory queryFactory) {
        super(jdbcTemplate, queryFactory, TABLE, "id", new SelectedColumnRowMapper<>(UUID.class, "id"));
    }

    @Override
    protected boolean fillQuery(boolean count, SelectQuery sq, MapBackedParams params, @Nullable SortingItem customSorting) {
        sq.from(TABLE);
        // Matches a single collection id by equality.
        if (params.has(RecordCollectionConstants.SearchParams.RECORD_COLLECTION)) {
            sq.where().and().eq(TC(TABLE, "record_collection_id"), params.get(RecordCollectionConstants.SearchParams.RECORD_COLLECTION));
        }
        if (params.has(RecordCollectionConstants.SearchParams.RECORD_COLLECTION_OWNER)) {
            List<Integer> ownerIds = params.get(RecordCollectionConstants.SearchParams.RECORD_COLLECTION_OWNER);
            // An empty owner list matches no link, so the method returns false instead of writing
            // an empty IN condition.
            if (ownerIds.isEmpty()) {
                return false;
            }
            // The owner parameter is matched against the link's user id column.
            sq.where().and().in(TC(TABLE, "user_id"), ownerIds);
        }
        // Reached once the conditions are added, or when no parameter applied.
        return true;
    }
}
