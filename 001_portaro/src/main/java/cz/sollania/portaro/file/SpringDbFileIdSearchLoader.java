package cz.sollania.portaro.file;

import cz.sollania.portaro.database.SelectedColumnRowMapper;
import cz.sollania.portaro.search.AbstractSingleColumnSpringDbSearchLoader;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.sorting.Sorting;
import cz.sollania.portaro.sorting.SortingItem;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.commons.database.QueryUtils.TC;

/**
 * Ids of stored files (fulltext_soubory) that are not deleted, in the order of their ids.
 */
public class SpringDbFileIdSearchLoader extends AbstractSingleColumnSpringDbSearchLoader<MapBackedParams, Long, RangePaging> {

    private static final String TABLE = SpringDbFileDataStreamer.TABLE;
    private static final String PROCESSING_STATE = "stav_zpracovani";

    public SpringDbFileIdSearchLoader(@NonNull NamedParameterJdbcOperations jdbcTemplate, @NonNull QueryFactory queryFactory) {
        super(jdbcTemplate, queryFactory, TABLE, SpringDbFileDataStreamer.ID_FULLTEXT, new SelectedColumnRowMapper<>(Long.class, SpringDbFileDataStreamer.ID_FULLTEXT));
    }

    @Override
    protected boolean fillQuery(boolean count, SelectQuery sq, MapBackedParams params, @Nullable SortingItem customSorting) {
        sq.from(TABLE);
        sq.where().and().brackets()
                .isNull(TC(TABLE, PROCESSING_STATE))
                .or()
                .notEq(TC(TABLE, PROCESSING_STATE), FileProcessingState.DELETED.getId());
        if (params.has(FileSearchParams.DIRECTORY)) {
            if (!params.hasLength(FileSearchParams.DIRECTORY)) {
                return false;
            }
            sq.where().and().in(TC(TABLE, "fk_fulltext_skupiny"), params.get(FileSearchParams.DIRECTORY));
        }
        if (params.hasNotNull(FileSearchParams.FILE_CATEGORY)) {
            sq.where().and().in(TC(TABLE, "fk_typ_fulltext"), params.get(FileSearchParams.FILE_CATEGORY));
        }
        return true;
    }

    @Override
    protected Sorting mandatorySorting(@Nullable SortingItem customSorting, MapBackedParams params) {
        return Sorting.ofAsc(TC(TABLE, SpringDbFileDataStreamer.ID_FULLTEXT));
    }
}
