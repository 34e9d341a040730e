/*
 * Invalidates records and queues them for regeneration, either for an explicit list of record IDs
 * with their dependents or for every dependent of the records in given fonds. All work of one
 * command runs in a single transaction, so a runtime exception from any step rolls back the
 * invalidations already done. Each batch goes through invalidateAndRequestRegenerate, which
 * invalidates the IDs first and then saves the same IDs to the task queue.
 */
package cz.sollania.portaro.record.util;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.web.PlaceholderTemplate;
import cz.sollania.portaro.database.DbSpecifics;
import cz.sollania.portaro.record.DependentRecordFieldDbProcInvalidator;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.transaction.support.TransactionTemplate;

@RequiredArgsConstructor
public class RecordRefresher {

    @NonNull
    private final DbSpecifics dbSpecifics;
    @NonNull
    private final Provider<@NonNull Integer> maxResultsetSizeProvider;
    @NonNull
    private final NamedParameterJdbcOperations jdbc;
    @NonNull
    private final TransactionTemplate transactionTemplate;
    @NonNull
    private final DependentRecordFieldDbProcInvalidator dbProcInvalidator;
    /**
     * Receives every invalidated batch as a regeneration request; the list it returns is ignored.
     */
    @NonNull
    private final Saver<List<UUID>, List<UUID>> taskQueueRecorIdsSaver;

    /**
     * Invalidates given records (specified by IDs or by their fond IDs) together with
     * their dependent records and requests their regeneration. Dependent records of
     * given fonds are fetched on multiple pages.
     */
    public void process(@NonNull RecordsRefreshCommand cmd) {
        transactionTemplate.executeWithoutResult(status -> {
            // recordIds takes precedence: when both lists are set, fondIds is ignored, and when
            // both are null the command is rejected inside the transaction.
            if (cmd.recordIds() != null) {
                // only given record IDs include their dependent records
                for (UUID recordId : cmd.recordIds()) {
                    // IDs are not deduplicated across iterations, so a record found among the
                    // dependents of two given IDs is invalidated and queued twice.
                    List<UUID> recordsToInvalidate = dbProcInvalidator.getDependentRecordsWithSelf(recordId);
                    invalidateAndRequestRegenerate(recordsToInvalidate);
                }
            } else if (cmd.fondIds() != null) {
                // all dependent records of given fond IDs
                int maxResultsetSize = maxResultsetSizeProvider.get();
                // Placeholders are filled in before execution, while :fondIds stays a named
                // parameter that Spring expands into the IN list. Distinct with order by gives
                // each dependent one stable position, which page-based fetching needs so that
                // pages neither skip nor repeat IDs.
                String queryDependentIds = new PlaceholderTemplate("""
                    select distinct f.dependents from {table_record}
                    cross join lateral {procedure_name}(record.id, true) f(dependents)
                    where {table_record}.{fk_fond} in (:fondIds)
                    order by f.dependents
                    """
                )
                    .withParameter("table_record", "record")
                    .withParameter("procedure_name", "SPROC_DEPENDENT_RECORDS")
                    .withParameter("fk_fond", "fk_fond")
                    .build();
                int currPage = 1;
                int loaded;
                // Pages start at 1 and stop at the first page shorter than maxResultsetSize. With
                // size 500 and 1200 dependents, pages 1 and 2 return 500 and page 3 returns 200.
                // With exactly 1000 dependents, a third, empty page is fetched and still passed
                // on.
                do {
                    String paginatedQuery = dbSpecifics.getPaginatedQuery(queryDependentIds, currPage++, maxResultsetSize);
                    List<UUID> allFondDependentIds = jdbc.queryForList(paginatedQuery, new MapSqlParameterSource("fondIds", cmd.fondIds()), UUID.class);
                    loaded = allFondDependentIds.size();
                    invalidateAndRequestRegenerate(allFondDependentIds);
                } while (loaded == maxResultsetSize);
            } else {
                throw new IllegalStateException("Unsupported command " + cmd);
            }
        });
    }

    private void invalidateAndRequestRegenerate(List<UUID> recordsToInvalidate) {
        dbProcInvalidator.invalidate(recordsToInvalidate);
        taskQueueRecorIdsSaver.save(recordsToInvalidate);
    }

}
