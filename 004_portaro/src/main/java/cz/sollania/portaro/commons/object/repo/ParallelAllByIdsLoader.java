/*
 * Loads a list of ids in parallel by submitting one task per id to the given executor, with each
 * task asking the delegate loader for just that id, and then collects the results item by item. An
 * interruption, a failed task or a wait over 30 seconds stops the collection with a
 * DataAccessException that names the loaded type, the id and the future.
 */
package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.util.ListUtil;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Konumator pro loadery pouzivajici paralelismus (ForkJoin) pro bulk loading instanci ze vstupni kolekce.
 */
@Slf4j
@RequiredArgsConstructor
public class ParallelAllByIdsLoader<E, ID> implements AllByIdsLoadable<E, ID> {

    @NonNull
    private final AllByIdsLoadable<E, ID> delegate;

    @NonNull
    private final ExecutorService executorService;

    @NonNull
    private final Class<E> loadedType;

    @Override
    public List<E> getAllByIds(@NonNull List<ID> ids) throws DataAccessException {
        // Skupina vlaken pro forkJoin
        var futureLoadedDetails = ListUtil.convert(ids, id -> new Pair<>(id, executorService.submit(new SingleItemLoading<>(delegate, id))));

        // Sber vysledku, na kazdou polozku ceka nejvyse 30 s
        return ListUtil.convert(futureLoadedDetails, pair -> {
            try {
                // The 30-second limit starts when waiting on this item begins, and items are
                // waited on in turn, so the whole call can take longer than 30 seconds.
                return pair.second().get(30, TimeUnit.SECONDS);
            } catch (InterruptedException | ExecutionException | TimeoutException ex) {
                throw new DataAccessException(
                        "Error while fork-join loading of %s %s (%s)".formatted(
                                loadedType.getSimpleName(),
                                pair.first(),
                                pair.second()
                        ),
                        loadedType.getSimpleName(),
                        ex
                );
            }
        });
    }

    /**
     * Keeps each id next to its future so that an error can name the id that failed.
     */
    private record Pair<S, T>(@NonNull S first, @NonNull T second) {
    }


    @RequiredArgsConstructor
    private static class SingleItemLoading<E, ID> implements Callable<E> {

        @NonNull
        private final AllByIdsLoadable<E, ID> recordDetailLoader;
        @NonNull
        private final ID id;

        @Override
        public E call() {
            final List<E> singleItemList = recordDetailLoader.getAllByIds(List.of(id));
            // If the delegate returns an empty list, orElseThrow fails here. The future then
            // reports this as an ExecutionException, which the collecting step turns into a
            // DataAccessException.
            return singleItemList.stream().findFirst().orElseThrow();
        }

        @Override
        public String toString() {
            return "Loading of record detail %s".formatted(id);
        }
    }

}
