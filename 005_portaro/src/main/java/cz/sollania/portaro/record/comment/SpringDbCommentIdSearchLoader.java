/*
 * Builds the SQL for searching comment ids in the comment table. It can filter by record ids, and
 * it hides soft-deleted rows unless deleted rows are asked for. Results are always sorted by
 * creation date, oldest first, whatever custom sorting is given.
 */
package cz.sollania.portaro.record.comment;

import cz.sollania.portaro.database.SelectedColumnRowMapper;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.search.AbstractSingleColumnSpringDbSearchLoader;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.sorting.Sorting;
import cz.sollania.portaro.sorting.SortingItem;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * Searches comments (table opac_komentare) and returns only their ids, oldest first.
 */
public class SpringDbCommentIdSearchLoader extends AbstractSingleColumnSpringDbSearchLoader<MapBackedParams, String, RangePaging> {

    /**
     * The row mapper reads only the id column as a String.
     */
    public SpringDbCommentIdSearchLoader(NamedParameterJdbcOperations jdbcTemplate, QueryFactory queryFactory) {
        super(jdbcTemplate, queryFactory, "opac_komentare", "id_opac_komentare", new SelectedColumnRowMapper<>(String.class, "id_opac_komentare"));
    }

    @Override
    protected boolean fillQuery(boolean count, @NonNull SelectQuery sq, @NonNull MapBackedParams p, @Nullable SortingItem customSorting) {
        sq.from("opac_komentare");

        // A record param that is present but empty returns false instead of building an empty in
        // clause. A missing or null param adds no record filter.
        if (p.hasNotNull(RecordConstants.SearchParams.RECORD)) {
            if (p.hasLength(RecordConstants.SearchParams.RECORD)) {
                sq.where().and().in("record_id", p.get(RecordConstants.SearchParams.RECORD));
            } else {
                return false;
            }
        }

        // When the include-deleted flag is absent or false, only rows with no delete date are
        // kept.
        if (p.isEmptyOrFalse(CoreSearchParams.INCLUDE_DELETED)) {
            sq.where().and().isNull("datum_smazani");
        }

        return true;
    }

    @Override
    protected Sorting mandatorySorting(@Nullable SortingItem customSorting, @NonNull MapBackedParams p) {
        // The custom sorting is ignored, and every result is ordered by datum ascending.
        return Sorting.ofAsc("datum");
    }
}
