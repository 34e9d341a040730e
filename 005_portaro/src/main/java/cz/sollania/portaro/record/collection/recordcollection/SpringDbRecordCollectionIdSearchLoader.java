/*
 * Builds the SQL for searching collection ids. The single-column base loader selects
 * record_collection.id, and fillQuery names the table and delegates to fillCollectionConditions.
 * An ancestor param is resolved beforehand by a separate recursive query for the subtree.
 * fillCollectionConditions is static and takes the column to restrict, so the same filters can
 * restrict the collection id column of an item search (forItems). Each param adds an AND
 * condition, mostly as an IN subquery on record_collection.
 */
package cz.sollania.portaro.record.collection.recordcollection;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.database.SelectedColumnRowMapper;
import cz.sollania.portaro.record.collection.RecordCollectionConstants;
import cz.sollania.portaro.record.collection.utils.ShowableRecordCollectionsSearchParameter;
import cz.sollania.portaro.search.AbstractSingleColumnSpringDbSearchLoader;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.sorting.Sorting;
import cz.sollania.portaro.sorting.SortingItem;
import cz.sollania.portaro.sql.generator.Brackets;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.commons.database.QueryUtils.TC;

/**
 * Loads ids of record collections (record_collection) matching the search params, in collection
 * order, collections of the same order by name in the Czech alphabet (as record.sorting_key).
 */
public class SpringDbRecordCollectionIdSearchLoader extends AbstractSingleColumnSpringDbSearchLoader<MapBackedParams, UUID, RangePaging> {

    public static final String TABLE = "record_collection";

    /**
     * Recursive CTE that starts at the root row and adds children of rows already found. UNION
     * rather than UNION ALL drops duplicates, which also stops a parent cycle from recursing
     * forever. A root id with no row gives an empty result.
     */
    private static final String SUBTREE_SQL = "with recursive subtree(id) as (select id from record_collection where id = :rootId"
            + " union select rc.id from record_collection rc join subtree s on rc.parent_id = s.id) select id from subtree";

    public SpringDbRecordCollectionIdSearchLoader(@NonNull NamedParameterJdbcOperations jdbcTemplate, @NonNull QueryFactory queryFactory) {
        super(jdbcTemplate, queryFactory, TABLE, "id", new SelectedColumnRowMapper<>(UUID.class, "id"));
    }

    /**
     * Ids of the given collection and all its descendants.
     */
    public static List<UUID> loadSubtreeIds(@NonNull NamedParameterJdbcOperations jdbcTemplate, @NonNull UUID rootId) {
        // Runs at once, outside the query being built, and its result is put into that query as a
        // plain id list.
        return jdbcTemplate.queryForList(SUBTREE_SQL, Map.of("rootId", rootId), UUID.class);
    }

    @Override
    protected Sorting mandatorySorting(@Nullable SortingItem customSorting, MapBackedParams params) {
        // The collation is appended as raw SQL to the name column, so the cs-CZ ICU collation has
        // to exist in the database.
        return Sorting.ofAsc(TC(TABLE, "order_number"), TC(TABLE, "name") + " collate \"cs-CZ-x-icu\"");
    }

    @Override
    protected boolean fillQuery(boolean count, SelectQuery sq, MapBackedParams params, @Nullable SortingItem customSorting) {
        sq.from(TABLE);
        // forItems is false here, so RECORD restricts collections through the item table.
        return fillCollectionConditions(jdbcTemplate, sq, TC(TABLE, "id"), params, false);
    }

    /**
     * Restricts the given collection id column by the collection params.
     *
     * @param forItems true when searching items, where RECORD restricts the item's record directly
     * @return false when the params match nothing
     */
    public static boolean fillCollectionConditions(NamedParameterJdbcOperations jdbcTemplate, SelectQuery sq, String collectionIdColumn, MapBackedParams params, boolean forItems) {
        // Returning false early ends the search with nothing found and keeps empty IN lists out of
        // the SQL.
        if (params.has(RecordCollectionConstants.SearchParams.RECORD_COLLECTION)) {
            sq.where().and().eq(collectionIdColumn, params.get(RecordCollectionConstants.SearchParams.RECORD_COLLECTION));
        }
        if (params.has(RecordCollectionConstants.SearchParams.RECORD_COLLECTION_ANCESTOR)) {
            // This condition costs an extra query on every search that uses it; an unknown
            // ancestor id yields no ids and ends the search with no results.
            List<UUID> subtreeIds = loadSubtreeIds(jdbcTemplate, params.get(RecordCollectionConstants.SearchParams.RECORD_COLLECTION_ANCESTOR));
            if (subtreeIds.isEmpty()) {
                return false;
            }
            sq.where().and().in(collectionIdColumn, subtreeIds);
        }
        if (params.has(RecordCollectionConstants.SearchParams.RECORD_COLLECTION_PARENT)) {
            UUID parentId = params.get(RecordCollectionConstants.SearchParams.RECORD_COLLECTION_PARENT);
            // Conditions go through subqueries on record_collection rather than direct columns, so
            // they work whatever table collectionIdColumn belongs to.
            sq.where().and().in(collectionIdColumn, sub -> sub.select(TC(TABLE, "id")).from(TABLE).where().eq(TC(TABLE, "parent_id"), parentId));
        }
        if (params.has(RecordCollectionConstants.SearchParams.ROOT_RECORD_COLLECTIONS) && Boolean.TRUE.equals(params.get(RecordCollectionConstants.SearchParams.ROOT_RECORD_COLLECTIONS))) {
            sq.where().and().in(collectionIdColumn, sub -> sub.select(TC(TABLE, "id")).from(TABLE).where().isNull(TC(TABLE, "parent_id")));
        }
        if (params.has(RecordCollectionConstants.SearchParams.RECORD_COLLECTION_OWNER)) {
            List<Integer> ownerIds = params.get(RecordCollectionConstants.SearchParams.RECORD_COLLECTION_OWNER);
            // Owners come from user_record_collection, not from record_collection itself.
            if (ownerIds.isEmpty()) {
                return false;
            }
            sq.where().and().in(collectionIdColumn, sub -> sub.select(TC("user_record_collection", "record_collection_id")).from("user_record_collection").where().in(TC("user_record_collection", "user_id"), ownerIds));
        }
        if (params.has(RecordCollectionConstants.SearchParams.RECORD_COLLECTION_CATEGORY)) {
            List<UUID> categoryIds = ListUtil.getListOfIds(params.get(RecordCollectionConstants.SearchParams.RECORD_COLLECTION_CATEGORY));
            if (categoryIds.isEmpty()) {
                return false;
            }
            sq.where().and().in(collectionIdColumn, sub -> sub.select(TC(TABLE, "id")).from(TABLE).where().in(TC(TABLE, "record_collection_category_id"), categoryIds));
        }
        // Without forItems, a collection matches when at least one of its items holds one of the
        // records; for example, records [r1] keeps every collection containing r1.
        if (params.has(RecordCollectionConstants.SearchParams.RECORD) && !forItems) {
            List<UUID> recordIds = params.get(RecordCollectionConstants.SearchParams.RECORD);
            if (recordIds.isEmpty()) {
                return false;
            }
            sq.where().and().in(collectionIdColumn, sub -> sub.select(TC("record_collection_item", "record_collection_id")).from("record_collection_item").where().in(TC("record_collection_item", "record_id"), recordIds));
        }
        if (params.has(RecordCollectionConstants.SearchParams.SHOWABLE_RECORD_COLLECTIONS_SEARCH_PARAMETER)) {
            ShowableRecordCollectionsSearchParameter showable = params.get(RecordCollectionConstants.SearchParams.SHOWABLE_RECORD_COLLECTIONS_SEARCH_PARAMETER);
            List<UUID> privateCategoryIds = ListUtil.getListOfIds(showable.getPrivateCategories());
            List<UUID> publicCategoryIds = ListUtil.getListOfIds(showable.getPublicCategories());
            List<Integer> departmentIds = ListUtil.getListOfIds(showable.getDepartments());
            // A collection is showable when it falls in the owned bracket (a private category, and
            // owned by the user through user_record_collection) or in the published bracket (a
            // public category, and one of the given departments). The two brackets are ORed inside
            // this one subquery, so the whole test is still ANDed with the other params.
            sq.where().and().in(collectionIdColumn, sub -> {
                sub.select(TC(TABLE, "id")).from(TABLE);
                Brackets owned = sub.where().brackets();
                owned.in(TC(TABLE, "record_collection_category_id"), privateCategoryIds)
                        .and().in(TC(TABLE, "id"), ownerSub -> ownerSub.select(TC("user_record_collection", "record_collection_id")).from("user_record_collection").where().eq(TC("user_record_collection", "user_id"), showable.getUser().getId()));
                // With no departments, the published bracket is left out and only the user's own
                // private collections qualify.
                if (!departmentIds.isEmpty()) {
                    Brackets published = sub.where().or().brackets();
                    published.in(TC(TABLE, "record_collection_category_id"), publicCategoryIds)
                            .and().in(TC(TABLE, "department_id"), departmentIds);
                }
            });
        }
        // Reached when no param ruled the search out.
        return true;
    }
}
