/*
 * Runs each synchronizer of a collection in turn, logs each of their results and merges them into
 * a single result.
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
public class CompositeForeignSystemSynchronizer<E> implements ForeignSystemSynchronizer<E> {

    @NonNull
    private final Collection<ForeignSystemSynchronizer<E>> concreteForeignSystemSynchronizers;

    @Override
    public BulkSyncResult<E> synchronizeAll() {
        log.info("Scheduled foreign system synchronization started.");
        // ListUtil.convert calls synchronizeAll on each synchronizer in the collection's iteration
        // order; an exception from one stops the remaining ones, and no merged result is returned.
        List<BulkSyncResult<E>> results = ListUtil.convert(concreteForeignSystemSynchronizers, ForeignSystemSynchronizer::synchronizeAll);
        results.forEach(report -> log.info(report.toString()));
        return BulkSyncResult.ofMerged(results);
    }
}
