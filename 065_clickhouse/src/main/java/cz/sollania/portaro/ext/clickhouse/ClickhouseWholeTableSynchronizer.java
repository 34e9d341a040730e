/*
 * Rebuilds one ClickHouse table from scratch: it resolves the fonds mapped to the table, truncates
 * the table once, then for each fond loads its records chunk by chunk and sends every chunk to the
 * record synchronizer's batch path. The cleaner and synchronizer must run in this order, or old
 * rows would remain beside the new ones. A failure in truncation or in any chunk propagates and
 * ends the run.
 */
package cz.sollania.portaro.ext.clickhouse;

import cz.sollania.portaro.batch.ByChunkLoaderBatchProcessor;
import cz.sollania.portaro.batch.ChunkLoader;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.record.export.exportable.DispatchingRecordToExportableRegistrar;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.RangePaging;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@AllArgsConstructor
@Slf4j
public class ClickhouseWholeTableSynchronizer {

    @NonNull private final DispatchingRecordToExportableRegistrar converter;
    @NonNull private final ChunkLoader<Record, MapBackedParams, RangePaging> detailedRecordChunkLoader;
    @NonNull private final ClickhouseRecordSynchronizer clickhouseRecordSynchronizer;
    @NonNull private final ClickhouseTableCleaner clickhouseTableCleaner;

    public void synchronizeFull(@NonNull String tableName) {
        log.info("Starting full synchronization for table '{}'", tableName);
        List<Fond> fondsByTableName = converter.getFondsByTableNameOrThrow(tableName);
        log.info("Found {} fonds for table '{}': {}", fondsByTableName.size(), tableName, fondsByTableName);
        // Truncated once before the loop, not per fond, because several fonds can feed the same
        // table.
        clickhouseTableCleaner.clean(tableName);
        for (Fond fond : fondsByTableName) {
            log.info("Synchronizing fond {} (id={}, name='{}')", fond, fond.getId(), fond.getName());
            // Search parameters limited to the current fond, so each chunk holds records of that
            // fond only.
            MapBackedParams params = MapBackedParams.build(p -> p.set(RecordConstants.SearchParams.FOND, List.of(fond)));
            log.debug("Fetching records for fond id={}...", fond.getId());

            // An AtomicInteger because a plain local cannot be changed from inside the lambda.
            AtomicInteger recordsCount = new AtomicInteger();
            // Each loaded chunk is handed to the lambda; batchSynchronization receives the loop's
            // fond, matching the fond filter above.
            ByChunkLoaderBatchProcessor<Record, MapBackedParams, RangePaging> syncRecordsProcessor = new ByChunkLoaderBatchProcessor<>(
                    detailedRecordChunkLoader,
                    (List<Record> it) -> {
                        log.info("Fond id={} returned chuck {} records for synchronization", fond.getId(), it.size());
                        clickhouseRecordSynchronizer.batchSynchronization(fond, it);
                        recordsCount.addAndGet(it.size());
                    }
            );
            // Runs the chunk loading and processing for this fond before the next fond starts.
            syncRecordsProcessor.process(params);

            log.info("Finished synchronizing fond id={} ({} records)", fond.getId(), recordsCount.get());
        }
        log.info("Completed full synchronization for table '{}'", tableName);
    }


}
