/*
 * Deletes an object by having the generator turn it into table writes and sending them in one call
 * to the appserver's DML service, then runs each registered cache cleaner in turn. Caches are
 * cleared only after executeStatement returns, so a write that throws leaves every cache
 * untouched.
 */
package cz.sollania.portaro.appserver;

import cz.sollania.portaro.appserver.dml.DmlAppserverService;
import cz.sollania.portaro.appserver.dml.TableWriteGenerator;
import cz.sollania.portaro.commons.cache.CacheCleaner;
import cz.sollania.portaro.commons.object.repo.Deleter;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Smaze objekt odeslanim jeho (mazacich) zapisu do tabulek na appserver; pote vycisti cache.
 */
@RequiredArgsConstructor
public class SimpleHardDeleterAppserver<E> implements Deleter<E> {

    @NonNull private final TableWriteGenerator<E> tableWriteGenerator;
    @NonNull private final DmlAppserverService dmlAppserverService;
    /**
     * Filled only through withCacheCleaners, which appends, so two calls keep the cleaners of both
     * lists in the order given.
     */
    @NonNull private final List<CacheCleaner> cacheCleaners = new ArrayList<>();

    public SimpleHardDeleterAppserver<E> withCacheCleaners(@NonNull List<? extends CacheCleaner> cacheCleaners) {
        this.cacheCleaners.addAll(cacheCleaners);
        return this;
    }

    @Override
    public void delete(@NonNull E object) {
        dmlAppserverService.executeStatement(tableWriteGenerator.generateWrites(object));
        cacheCleaners.forEach(CacheCleaner::clearCache);
    }
}
