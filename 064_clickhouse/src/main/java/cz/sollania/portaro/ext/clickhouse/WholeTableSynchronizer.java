/*
 * Rebuilds one ClickHouse table from scratch. It looks up the fonds tied to the table name,
 * truncates the table once, and then pages through each fond's records in chunks. Each chunk goes
 * to the record synchronizer. All fonds write into the same emptied table, so the table ends up
 * holding the union of their records.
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

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class WholeTableSynchronizer {

    private final @NonNull DispatchingRecordToExportableRegistrar converter;

    private final @NonNull ChunkLoader<Record, MapBackedParams, RangePaging> detailedRecordChunkLoader;

    private final @NonNull ClickhouseRecordSynchronizer clickhouseRecordSynchronizer;

    private final @NonNull ClickhouseTableCleaner clickhouseTableCleaner;

    public void synchronizeFull(@NonNull String tableName) {
        log.info("Starting full synchronization for table '{}'", tableName);

        // The lookup runs before the truncate, so if it throws, the table is left untouched.
        List<Fond> fondsByTableName = converter.getFondsByTableNameOrThrow(tableName);
        log.info("Found {} fonds for table '{}': {}", fondsByTableName.size(), tableName, fondsByTableName);

        // The table is emptied before any fond is loaded. If a later fond fails, the table keeps
        // only the rows written before the failure.
        clickhouseTableCleaner.clean(tableName);

        for (Fond fond : fondsByTableName) {
            log.info("Synchronizing fond {} (id={}, name='{}')", fond, fond.getId(), fond.getName());
            // The search is restricted to this single fond, so each loop pass fetches only its own
            // records.
            MapBackedParams params = MapBackedParams.build(p -> {
                p.set(RecordConstants.SearchParams.FOND, List.of(fond));
            });

            log.debug("Fetching records for fond id={}...", fond.getId());
            // A lambda cannot reassign a local variable, so the per-fond total is accumulated in
            // an AtomicInteger. For example, chunks of 1000, 1000 and 250 records add up to 2250
            // in the final log line.
            AtomicInteger recordsCount = new AtomicInteger();
            ByChunkLoaderBatchProcessor<Record, MapBackedParams, RangePaging> syncRecordsProcessor = new ByChunkLoaderBatchProcessor<>(
                    detailedRecordChunkLoader,
                    records -> {
                        log.info("Fond id={} returned chuck {} records for synchronization", fond.getId(), records.size());
                        // The fond is passed along with each chunk, so the synchronizer knows
                        // which fond the records came from.
                        clickhouseRecordSynchronizer.batchSynchronization(fond, records);
                        recordsCount.addAndGet(records.size());
                    }
            );
            syncRecordsProcessor.process(params);
            log.info("Finished synchronizing fond id={} ({} records)", fond.getId(), recordsCount.get());
        }

        log.info("Completed full synchronization for table '{}'", tableName);
    }

}
