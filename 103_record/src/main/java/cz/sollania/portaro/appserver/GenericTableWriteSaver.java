/*
 * Generic Saver that turns an object into table writes through its TableWriteGenerator and
 * executes them in a single DmlAppserverService call with a response handler. Any id that handler
 * returns is passed back to the object, and then the caches are cleaned. The first two factories
 * use a no-op handler with an id consumer that discards the id, and only the third takes both from
 * the caller. In save, the id is set before the cache is deleted, so the deleter sees the object
 * with its id.
 */
package cz.sollania.portaro.appserver;

import cz.sollania.portaro.appserver.dml.DmlAppserverService;
import cz.sollania.portaro.appserver.dml.TableWriteGenerator;
import cz.sollania.portaro.appserver.mapping.AppserverResponseHandler;
import cz.sollania.portaro.appserver.mapping.NoOpAppserverResponseHandler;
import cz.sollania.portaro.commons.cache.AllCacheObjectIgnoringCleanerAdapter;
import cz.sollania.portaro.commons.cache.CacheCleaner;
import cz.sollania.portaro.commons.cache.CacheDeletableByObject;
import cz.sollania.portaro.commons.object.repo.Saver;

import java.util.List;
import java.util.function.BiConsumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Saves an object by sending its table writes to the appserver in one call; an id returned by the
 * appserver (e.g. generated on insert) is set back on the object, then the caches are cleaned.
 */
@RequiredArgsConstructor
public class GenericTableWriteSaver<E, ID> implements Saver<E, E> {

    @NonNull private final TableWriteGenerator<E> tableWriteGenerator;
    @NonNull private final DmlAppserverService dmlAppserverService;
    /**
     * Reads the appserver response into an ID. A null result means there is no id, and the
     * consumer is skipped.
     */
    @NonNull private final AppserverResponseHandler<ID> idResponseHandler;
    /**
     * Called with the saved object and the non-null id that the handler produced.
     */
    @NonNull private final BiConsumer<E, ID> returnedIdConsumer;
    /**
     * Deletes cached entries for the saved object after every successful write.
     */
    @NonNull private final CacheDeletableByObject<E> cacheDeleter;

    public static <E> GenericTableWriteSaver<E, Object> of(@NonNull TableWriteGenerator<E> tableWriteGenerator, @NonNull DmlAppserverService dmlAppserverService, @NonNull CacheCleaner... cacheCleaners) {
        // The varargs cleaners are wrapped in AllCacheObjectIgnoringCleanerAdapter to act as the
        // object's cache deleter.
        return new GenericTableWriteSaver<>(tableWriteGenerator, dmlAppserverService, NoOpAppserverResponseHandler.create(), (e, id) -> {}, new AllCacheObjectIgnoringCleanerAdapter<>(cacheCleaners));
    }

    public static <E> GenericTableWriteSaver<E, Object> of(@NonNull TableWriteGenerator<E> tableWriteGenerator, @NonNull DmlAppserverService dmlAppserverService, @NonNull CacheDeletableByObject<E> cacheDeleter) {
        // For callers that clean caches per object. The id type is Object, and any id is
        // discarded.
        return new GenericTableWriteSaver<>(tableWriteGenerator, dmlAppserverService, NoOpAppserverResponseHandler.create(), (e, id) -> {}, cacheDeleter);
    }

    public static <E, ID> GenericTableWriteSaver<E, ID> of(@NonNull TableWriteGenerator<E> tableWriteGenerator,
                                                          @NonNull DmlAppserverService dmlAppserverService,
                                                          @NonNull AppserverResponseHandler<ID> idResponseHandler,
                                                          @NonNull BiConsumer<E, ID> returnedIdConsumer,
                                                          @NonNull List<CacheCleaner> cacheCleaners) {
        // The only factory that keeps the id: the caller's handler parses it and the consumer
        // stores it on the object.
        return new GenericTableWriteSaver<>(tableWriteGenerator, dmlAppserverService, idResponseHandler, returnedIdConsumer, new AllCacheObjectIgnoringCleanerAdapter<>(cacheCleaners));
    }

    @Override
    public @NonNull E save(@NonNull E object) {
        // One executeStatement call carries every write generated for the object. A failure there
        // propagates before any id or cache change.
        ID id = dmlAppserverService.executeStatement(tableWriteGenerator.generateWrites(object), idResponseHandler);
        if (id != null) {
            returnedIdConsumer.accept(object, id);
        }
        // Runs only after the write has succeeded and after any id has been set on the object.
        cacheDeleter.deleteCached(object);
        // Returns the same instance, now possibly carrying its id, rather than a copy.
        return object;
    }
}
