/*
 * Queries record_collection_item joined to record_collection for pairs of record id and collection
 * id. A pair is kept only where the collection's category is one of the public categories, and
 * optionally only for the records named by the RECORD param. The base search loader drives the
 * query: select and selectCount choose the columns, fillQuery builds the FROM, join and WHERE, and
 * the extractor maps rows to pairs. Without RECORD, every item of every public collection is
 * returned.
 */
package cz.sollania.portaro.record.collection.index;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.record.collection.RecordCollectionConstants;
import cz.sollania.portaro.record.collection.recordcollectioncategory.RecordCollectionCategory;
import cz.sollania.portaro.search.AbstractSpringDbSearchLoader;
import cz.sollania.portaro.search.Chunk;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.database.RangePagingResultSetExtractor;
import cz.sollania.portaro.sorting.Sorting;
import cz.sollania.portaro.sorting.SortingItem;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.commons.database.QueryUtils.COLSEQ;
import static cz.sollania.portaro.commons.database.QueryUtils.TC;

/**
 * Loads pairs of record id and id of a public collection containing the record.
 */
public class SpringDbRecordCollectionIdByRecordIdSearchLoader extends AbstractSpringDbSearchLoader<MapBackedParams, RecordIdCollectionIdPair, RangePaging> {

    private static final String ITEM = "record_collection_item";
    private static final String COLLECTION = "record_collection";

    /**
     * Asked for the public categories on each query, not once at construction.
     */
    @NonNull private final AllValuesProvider<RecordCollectionCategory> publicCategoriesProvider;

    public SpringDbRecordCollectionIdByRecordIdSearchLoader(@NonNull NamedParameterJdbcOperations jdbcTemplate, @NonNull QueryFactory queryFactory, @NonNull AllValuesProvider<RecordCollectionCategory> publicCategoriesProvider) {
        super(jdbcTemplate, queryFactory);
        this.publicCategoriesProvider = publicCategoriesProvider;
    }

    @Override
    protected void select(SelectQuery sq, MapBackedParams params, @Nullable SortingItem customSorting) {
        sq.select(TC(ITEM, "record_id"), TC(ITEM, "record_collection_id"));
    }

    @Override
    protected void selectCount(SelectQuery sq, MapBackedParams params) {
        // Counts item rows, the same rows that become pairs.
        sq.selectCount(TC(ITEM, "id"));
    }

    @Override
    protected Sorting mandatorySorting(@Nullable SortingItem customSorting, MapBackedParams params) {
        // A fixed order by record and then collection keeps range paging stable and makes each
        // record's collection ids come out sorted.
        return Sorting.ofAsc(TC(ITEM, "record_id"), TC(ITEM, "record_collection_id"));
    }

    @Override
    protected boolean fillQuery(boolean count, SelectQuery sq, MapBackedParams params, @Nullable SortingItem customSorting) {
        sq.from(ITEM);
        sq.joins().add(COLLECTION, COLSEQ(TC(ITEM, "record_collection_id"), TC(COLLECTION, "id")));
        // Returning false for an empty category list means nothing matches, so no query with an
        // empty IN list is built.
        List<UUID> publicCategoryIds = ListUtil.getListOfIds(publicCategoriesProvider.getAll());
        if (publicCategoryIds.isEmpty()) {
            return false;
        }
        sq.where().and().in(TC(COLLECTION, "record_collection_category_id"), publicCategoryIds);
        // A present but empty RECORD list matches nothing, while an absent one puts no limit on
        // records.
        if (params.has(RecordCollectionConstants.SearchParams.RECORD)) {
            List<UUID> recordIds = params.get(RecordCollectionConstants.SearchParams.RECORD);
            if (recordIds.isEmpty()) {
                return false;
            }
            sq.where().and().in(TC(ITEM, "record_id"), recordIds);
        }
        return true;
    }

    @Override
    protected ResultSetExtractor<Chunk<RecordIdCollectionIdPair, RangePaging>> createResultSetExtractor(SelectQuery sq, MapBackedParams params, RangePaging paging, Sorting sorting) {
        // Reads the two selected columns by their bare names; the range extractor applies the
        // paging.
        return new RangePagingResultSetExtractor<>((rs, rowNum) -> new RecordIdCollectionIdPair(rs.getObject("record_id", UUID.class), rs.getObject("record_collection_id", UUID.class)), paging);
    }
}
