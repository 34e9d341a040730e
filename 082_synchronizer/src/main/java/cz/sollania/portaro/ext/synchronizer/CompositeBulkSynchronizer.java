/*
 * Runs each wrapped synchronizer, logs each result at info level and merges all results into one.
 */
package cz.sollania.portaro.ext.synchronizer;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.ext.synchronizer.result.BulkSyncResult;

import java.util.Collection;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@RequiredArgsConstructor
@Slf4j
public class CompositeBulkSynchronizer<E> implements BulkSynchronizer<E> {

    @NonNull
    private final Collection<BulkSynchronizer<E>> concreteBulkSynchronizers;


    @Override
    public BulkSyncResult<E> synchronizeAll() {

        log.info("Scheduled foreign system synchronization started.");

        // All results are collected into a list before any is logged, so the logging happens only
        // after every synchronizer has returned.
        List<BulkSyncResult<E>> results = ListUtil.convert(concreteBulkSynchronizers, BulkSynchronizer::synchronizeAll);
        results.forEach(report -> log.info(report.toString()));
        return BulkSyncResult.ofMerged(results);
    }

}
