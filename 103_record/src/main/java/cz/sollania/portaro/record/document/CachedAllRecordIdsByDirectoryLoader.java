/*
 * Returns the IDs of all records that belong to a list of directories. The public constructor
 * builds a database loader that skips forbidden record IDs and statuses, and wraps it in a cache
 * keyed by directory ID whose entries are set to last ten seconds. getAllByDirectories asks that
 * cached loader for one group per directory and flattens the groups into a single list. The
 * extractor creates a group for every requested directory, so directories without records still
 * return a group, holding an empty list.
 */
package cz.sollania.portaro.record.document;

import cz.sollania.portaro.commons.cache.GuavaTimedDynamicCache;
import cz.sollania.portaro.commons.cache.SavingDynamicallyCachedAllByIdsLoader;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.database.DbUtils;
import cz.sollania.portaro.file.directory.AllIdsByDirectoryProvider;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.commons.db.QueryUtils.TC;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@AllArgsConstructor
public class CachedAllRecordIdsByDirectoryLoader implements AllIdsByDirectoryProvider {

    /**
     * Cache-backed loader from directory ID to that directory's group of record IDs. It is built
     * by the four-argument constructor, but the Lombok all-args constructor also lets a caller
     * supply one directly.
     */
    @NonNull SavingDynamicallyCachedAllByIdsLoader<DirectoryIdToRecordIds, Integer> cachedLoader;

    public CachedAllRecordIdsByDirectoryLoader(
            @NonNull NamedParameterJdbcOperations jdbcTemplate,
            @NonNull QueryFactory queryFactory,
            @NonNull List<UUID> forbiddenRecordIds,
            @NonNull List<Integer> forbiddenRecordStatuses
    ) {
        final AllByIdsLoadable<DirectoryIdToRecordIds, Integer> directoryIdRecordIdPairLoader =
                new SpringDbDirectoryIdRecordIdPairLoader(jdbcTemplate, queryFactory, forbiddenRecordIds, forbiddenRecordStatuses);

        // Both the cache and the loader take the key from directoryId, so a loaded group is
        // matched to the directory it was requested for.
        cachedLoader = new SavingDynamicallyCachedAllByIdsLoader<>(
                new GuavaTimedDynamicCache<>(
                        DirectoryIdToRecordIds::directoryId,
                        Duration.ofSeconds(10),
                        false
                ),
                directoryIdRecordIdPairLoader,
                DirectoryIdToRecordIds::directoryId
        );
    }

    @Override
    public List<UUID> getAllByDirectories(@NonNull List<Integer> directoryIds) {
        // Returns early so the cached loader and the query are never reached with an empty ID
        // list.
        if(directoryIds.isEmpty()) {
            return List.of();
        }

        final List<DirectoryIdToRecordIds> pairs = cachedLoader.getAllByIds(directoryIds);
        // Groups with empty lists add nothing. For example, directories 3 and 7 holding [a] and []
        // give [a]. The result is an unmodifiable list.
        return pairs.stream()
                .flatMap(pair -> pair.recordIds().stream())
                .toList();
    }

    /**
     * Runs one query for all requested directories and groups the returned rows by directory_id.
     */
    @RequiredArgsConstructor
    public static class SpringDbDirectoryIdRecordIdPairLoader implements AllByIdsLoadable<DirectoryIdToRecordIds, Integer> {

        @NonNull private final NamedParameterJdbcOperations jdbcTemplate;

        @NonNull private final QueryFactory queryFactory;

        @NonNull private final List<UUID> forbiddenRecordIds;

        @NonNull private final List<Integer> forbiddenRecordStatuses;

        @AllArgsConstructor
        @FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
        private static class ListResultSetExtractor implements ResultSetExtractor<List<DirectoryIdToRecordIds>> {

            @NonNull List<Integer> directoryIds;

            @Override
            public List<DirectoryIdToRecordIds> extractData(ResultSet rs) throws SQLException, DataAccessException {
                final Map<Integer, DirectoryIdToRecordIds> map = new HashMap<>();

                // Make sure map contains all we will search for, including zeros.
                for (Integer directoryId : directoryIds) {
                    map.computeIfAbsent(directoryId, dirId -> new DirectoryIdToRecordIds(dirId, new ArrayList<>()));
                }

                while (rs.next()) {
                    final Integer directoryId = DbUtils.getIntegerNotNull(rs, "directory_id");
                    final UUID recordId = DbUtils.uuidNotNull(rs, "id");
                    // map.get finds a group for every row, because the IN clause returns only rows
                    // whose directory_id was requested, and each requested ID was seeded above.
                    map.get(directoryId).recordIds.add(recordId);
                }

                // The result is in HashMap order, not in the order of directoryIds. The outer list
                // is unmodifiable, but each recordIds list is still the mutable ArrayList that was
                // filled above.
                return List.copyOf(map.values());
            }
        }

        @Override
        public List<DirectoryIdToRecordIds> getAllByIds(@NonNull List<Integer> directoryIds) {
            final SelectQuery sq = queryFactory.newSelectQuery();
            sq.select("directory_id", "id");
            sq.from("record");

            sq.where().in("directory_id", directoryIds);

            // Each exclusion is added only when its list has entries, so no empty NOT IN list is
            // generated.
            if (ListUtil.hasLength(forbiddenRecordIds)) {
                sq.where().and().notIn(TC("record", "id"), forbiddenRecordIds);
            }

            if (ListUtil.hasLength(forbiddenRecordStatuses)) {
                sq.where().and().notIn(TC("record", "record_status_id"), forbiddenRecordStatuses);
            }

            return jdbcTemplate.query(
                    sq.getSql(),
                    sq.getParamMap(),
                    new ListResultSetExtractor(directoryIds)
            );
        }
    }

    /**
     * One directory's record IDs. The list is the one the extractor fills while it reads rows.
     */
    public record DirectoryIdToRecordIds(@NonNull Integer directoryId, @NonNull List<UUID> recordIds) {
    }

}
