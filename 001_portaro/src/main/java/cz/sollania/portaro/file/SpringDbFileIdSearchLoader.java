/*
 * Builds the SQL for a search of stored file ids. fillQuery adds one condition for each parameter
 * present, all joined by AND. It returns false as soon as a directory or root-directory parameter
 * is present but empty. A root-directory filter first runs a separate recursive query that
 * collects the whole directory tree and then filters by those ids. The sorting is fixed regardless
 * of any custom sorting.
 */
package cz.sollania.portaro.file;

import cz.sollania.portaro.database.SelectedColumnRowMapper;
import cz.sollania.portaro.search.AbstractSingleColumnSpringDbSearchLoader;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.sorting.Sorting;
import cz.sollania.portaro.sorting.SortingItem;
import cz.sollania.portaro.sql.generator.Brackets;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.List;
import java.util.Map;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.commons.database.QueryUtils.FN;
import static cz.sollania.portaro.commons.database.QueryUtils.TC;

/**
 * Ids of stored files (fulltext_soubory) that are not deleted, by directory (also with its
 * subdirectories), category (also out of forbidden ones), name, file name (also by its extension) and
 * minimal size, in their order in the directory (files without one last), then in the order of their ids.
 */
public class SpringDbFileIdSearchLoader extends AbstractSingleColumnSpringDbSearchLoader<MapBackedParams, Long, RangePaging> {

    private static final String TABLE = SpringDbFileDataStreamer.TABLE;
    private static final String PROCESSING_STATE = "stav_zpracovani";
    /**
     * Recursive query: it starts from the given root directories and keeps adding directories
     * whose parent (fk_nadr) is already in the set. UNION drops duplicates, so a cycle in the
     * parent links ends instead of looping. Example: roots {1}, with 2 under 1 and 3 under 2,
     * gives {1, 2, 3}.
     */
    private static final String DIRECTORY_SUBTREES_SQL = "with recursive subtree(id) as (select id_fulltext_skupiny from fulltext_skupiny where id_fulltext_skupiny in (:rootIds)"
            + " union select d.id_fulltext_skupiny from fulltext_skupiny d join subtree s on d.fk_nadr = s.id) select id from subtree";

    public SpringDbFileIdSearchLoader(@NonNull NamedParameterJdbcOperations jdbcTemplate, @NonNull QueryFactory queryFactory) {
        super(jdbcTemplate, queryFactory, TABLE, SpringDbFileDataStreamer.ID_FULLTEXT, new SelectedColumnRowMapper<>(Long.class, SpringDbFileDataStreamer.ID_FULLTEXT));
    }

    @Override
    protected boolean fillQuery(boolean count, SelectQuery sq, MapBackedParams params, @Nullable SortingItem customSorting) {
        sq.from(TABLE);
        // Rows with no processing state count as not deleted. A plain notEq alone would drop them,
        // because comparing NULL yields unknown.
        sq.where().and().brackets()
                .isNull(TC(TABLE, PROCESSING_STATE))
                .or()
                .notEq(TC(TABLE, PROCESSING_STATE), FileProcessingState.DELETED.getId());
        // A present but empty directory list can match no file, so the method returns false rather
        // than building an empty IN list. An absent parameter adds no restriction.
        if (params.has(FileSearchParams.DIRECTORY)) {
            if (!params.hasLength(FileSearchParams.DIRECTORY)) {
                return false;
            }
            sq.where().and().in(TC(TABLE, "fk_fulltext_skupiny"), params.get(FileSearchParams.DIRECTORY));
        }
        if (params.hasNotNull(FileSearchParams.FILE_CATEGORY)) {
            sq.where().and().in(TC(TABLE, "fk_typ_fulltext"), params.get(FileSearchParams.FILE_CATEGORY));
        }
        // Files with no category are kept. NOT IN against a NULL column is unknown, so the null
        // check in the same brackets is needed.
        if (params.hasLength(FileSearchParams.FORBIDDEN_FILE_CATEGORY)) {
            sq.where().and().brackets()
                    .isNull(TC(TABLE, "fk_typ_fulltext"))
                    .or()
                    .notIn(TC(TABLE, "fk_typ_fulltext"), params.get(FileSearchParams.FORBIDDEN_FILE_CATEGORY));
        }
        if (params.has(FileSearchParams.ROOT_DIRECTORY)) {
            if (!params.hasLength(FileSearchParams.ROOT_DIRECTORY)) {
                return false;
            }
            // The directory ids are fetched right now, before the main query runs, and they
            // include the roots themselves.
            List<Integer> directories = jdbcTemplate.queryForList(DIRECTORY_SUBTREES_SQL, Map.of("rootIds", params.get(FileSearchParams.ROOT_DIRECTORY)), Integer.class);
            sq.where().and().in(TC(TABLE, "fk_fulltext_skupiny"), directories);
        }
        if (params.hasLength(FileSearchParams.FORBIDDEN_FILE)) {
            sq.where().and().notIn(TC(TABLE, SpringDbFileDataStreamer.ID_FULLTEXT), params.get(FileSearchParams.FORBIDDEN_FILE));
        }
        // the texts of the file search form are looked for anywhere in the file's name or file name, ignoring case
        if (params.hasNotNull(CoreSearchParams.Q)) {
            sq.where().and().like(FN("LOWER", TC(TABLE, "nazev")), params.get(CoreSearchParams.Q).toLowerCase(), true, true);
        }
        if (params.hasNotNull(FileSearchParams.FILENAME)) {
            sq.where().and().like(FN("LOWER", TC(TABLE, "filename")), params.get(FileSearchParams.FILENAME).toLowerCase(), true, true);
        }
        if (params.hasLength(FileSearchParams.FILENAME_EXTENSION)) {
            Brackets extensions = sq.where().and().brackets();
            // Each extension is lowercased and prefixed with a dot, e.g. PDF becomes .pdf. The
            // alternatives are ORed in one bracket group, so a file name has to match only one of
            // them.
            params.get(FileSearchParams.FILENAME_EXTENSION).forEach(extension -> extensions.or().like(FN("LOWER", TC(TABLE, "filename")), "." + extension.toLowerCase(), true, false));
        }
        if (params.hasNotNull(FileSearchParams.MINIMAL_FILE_SIZE_KB)) {
            // Kilobytes become bytes in long arithmetic, e.g. 5 gives a lower bound of 5120 bytes.
            // The 1024L keeps large values from overflowing int.
            sq.where().and().gtEq(TC(TABLE, "velikost"), params.get(FileSearchParams.MINIMAL_FILE_SIZE_KB) * 1024L);
        }
        return true;
    }

    @Override
    protected Sorting mandatorySorting(@Nullable SortingItem customSorting, MapBackedParams params) {
        // This sorting is used whatever custom sorting is requested. The id comes after the
        // directory order as a tie-breaker, which keeps the order stable.
        return Sorting.ofAsc(TC(TABLE, "poradi"), TC(TABLE, SpringDbFileDataStreamer.ID_FULLTEXT));
    }
}
