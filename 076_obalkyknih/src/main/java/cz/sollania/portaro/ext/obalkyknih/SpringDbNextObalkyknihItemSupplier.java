/*
 * Picks which cover records to process next by querying the database in five categories:
 * priority-flagged, not found, errored, skipped and due for rescan. Each category has its own
 * query method, bound to a fixed batch size by mkFetcher and wrapped in a ListBackingoffFetcher
 * with its own duration. fillStack asks every category's fetcher on each call but only appends a
 * list when that fetcher yields one. Results go onto the caller's list in a fixed order with
 * priority covers last, and each batch is reversed.
 */
package cz.sollania.portaro.ext.obalkyknih;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.util.TimeMeter;
import cz.sollania.portaro.ext.obalkyknih.db.Obalkyknih;
import cz.sollania.portaro.ext.obalkyknih.db.ObalkyknihConstants;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.sorting.SortingItem;

import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jetbrains.annotations.Unmodifiable;

@Slf4j
@RequiredArgsConstructor
public class SpringDbNextObalkyknihItemSupplier implements NextObalkyknihItemSupplier {

    /**
     * Batch sizes per category: priority gets the largest page, the three retry categories share a
     * small one, and old covers sit between them.
     */
    private static final int PRIORITY_FETCH_COUNT = 150;
    private static final int OTHER_FETCH_COUNT = 15;
    private static final int OLD_FETCH_COUNT = 70;

    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, Obalkyknih> obalkyknihSearchLoader;
    @NonNull
    private final Provider<@NonNull Duration> obalkyknihRescanIntervalProvider;

    /**
     * The method references capture this, but the query methods and the rescan provider only run
     * when a fetcher runs, so building these fetchers in field initializers, before the
     * constructor assigns the loader, reads no unset field.
     */
    private final BackingoffFetcher<@Unmodifiable List<Obalkyknih>> priorityCovers = new ListBackingoffFetcher<>(Duration.ofMinutes(1), mkFetcher(this::priorityCovers, PRIORITY_FETCH_COUNT));

    private final BackingoffFetcher<@Unmodifiable List<Obalkyknih>> notFoundCovers = new ListBackingoffFetcher<>(Duration.ofHours(1), mkFetcher(this::notFoundCovers, OTHER_FETCH_COUNT));

    private final BackingoffFetcher<@Unmodifiable List<Obalkyknih>> erroredCovers = new ListBackingoffFetcher<>(Duration.ofDays(1), mkFetcher(this::erroredCovers, OTHER_FETCH_COUNT));

    private final BackingoffFetcher<@Unmodifiable List<Obalkyknih>> skippedCovers = new ListBackingoffFetcher<>(Duration.ofDays(1), mkFetcher(this::skippedCovers, OTHER_FETCH_COUNT));

    /**
     * Unlike the other fetchers, this one is also given a processed-count threshold equal to its
     * own batch size of 70.
     */
    private final BackingoffFetcher<@Unmodifiable List<Obalkyknih>> oldCovers = new ListBackingoffFetcher<>(Duration.ofMinutes(1), mkFetcher(this::oldCovers, OLD_FETCH_COUNT))
            .withBackoffAfterCountProcessed(OLD_FETCH_COUNT);

    @Override
    public int getRecommendedStackSize() {
        // Sum of every category's batch size, 150 + 70 + 3 * 15 = 265, which is the most one
        // fillStack call can append if each page holds at most its requested count.
        return PRIORITY_FETCH_COUNT + OLD_FETCH_COUNT + 3 * OTHER_FETCH_COUNT;
    }

    @Override
    public void fillStack(@NonNull List<Obalkyknih> stack) {
        // The meter is only created when debug logging is on, which is why the log line below
        // checks it for null.
        TimeMeter tm = log.isDebugEnabled() ? TimeMeter.start() : null;

        // Each page comes sorted descending by cas_hledani, so reversing it puts the first row of
        // each batch at the end; since priority covers are appended last, they end up closest to
        // the end of the list.
        oldCovers.tryFetch().ifPresent(list -> stack.addAll(list.reversed()));
        skippedCovers.tryFetch().ifPresent(list -> stack.addAll(list.reversed()));
        erroredCovers.tryFetch().ifPresent(list -> stack.addAll(list.reversed()));
        notFoundCovers.tryFetch().ifPresent(list -> stack.addAll(list.reversed()));
        priorityCovers.tryFetch().ifPresent(list -> stack.addAll(list.reversed()));

        if (tm != null) log.debug("Obalkyknih DB fetch time: {}", tm.elapsedTimeString());
    }

    private @Unmodifiable List<Obalkyknih> priorityCovers(final int maxFetchCount) {
        MapBackedParams params = MapBackedParams.build(
                StaticParamsModifier.of(
                        ObalkyknihConstants.SearchParams.DOWNLOAD_STATE, List.of(Obalkyknih.State.PRIORITY_FLAG),
                        ObalkyknihConstants.SearchParams.INCLUDE_PRESENT_DATA, true,
                        ObalkyknihConstants.SearchParams.INCLUDE_MISSING_DATA, true));

        // Counting the matching rows is an extra query, run only when debug logging is enabled.
        if (log.isDebugEnabled()) log.debug("Priority covers to process: {}", obalkyknihSearchLoader.getTotalElements(params));
        return obalkyknihSearchLoader.getPage(
                RangePaging.forFirstPage(maxFetchCount),
                SortingItem.ofSimpleDesc("cas_hledani"),
                params).getItems();
    }

    /// Not found covers are delayed by at least one day.
    private @Unmodifiable List<Obalkyknih> notFoundCovers(final int maxFetchCount) {
        var yesterday = Instant.now().minus(Duration.ofDays(1));
        // Differs from the errored and skipped queries only by state OK and by excluding entries
        // with present data.
        MapBackedParams params = MapBackedParams.build(
                StaticParamsModifier.of(
                        ObalkyknihConstants.SearchParams.DOWNLOAD_STATE, List.of(Obalkyknih.State.OK),
                        ObalkyknihConstants.SearchParams.INCLUDE_PRESENT_DATA, false,
                        ObalkyknihConstants.SearchParams.INCLUDE_MISSING_DATA, true,
                        CoreSearchParams.TO_DATE, yesterday));

        if (log.isDebugEnabled()) log.debug("Not found covers to process: {}", obalkyknihSearchLoader.getTotalElements(params));
        return obalkyknihSearchLoader.getPage(
                RangePaging.forFirstPage(maxFetchCount),
                SortingItem.ofSimpleDesc("cas_hledani"),
                params).getItems();
    }

    /// Errored covers are delayed by at least one day.
    private @Unmodifiable List<Obalkyknih> erroredCovers(final int maxFetchCount) {
        var yesterday = Instant.now().minus(Duration.ofDays(1));
        MapBackedParams params = MapBackedParams.build(
                StaticParamsModifier.of(
                        ObalkyknihConstants.SearchParams.DOWNLOAD_STATE, List.of(Obalkyknih.State.ERROR),
                        ObalkyknihConstants.SearchParams.INCLUDE_PRESENT_DATA, true,
                        ObalkyknihConstants.SearchParams.INCLUDE_MISSING_DATA, true,
                        CoreSearchParams.TO_DATE, yesterday));

        if (log.isDebugEnabled()) log.debug("Errored covers to process: {}", obalkyknihSearchLoader.getTotalElements(params));
        return obalkyknihSearchLoader.getPage(
                RangePaging.forFirstPage(maxFetchCount),
                SortingItem.ofSimpleDesc("cas_hledani"),
                params).getItems();
    }

    /// Skipped covers are delayed by at least one day.
    private @Unmodifiable List<Obalkyknih> skippedCovers(final int maxFetchCount) {
        var yesterday = Instant.now().minus(Duration.ofDays(1));
        MapBackedParams params = MapBackedParams.build(
                StaticParamsModifier.of(
                        ObalkyknihConstants.SearchParams.DOWNLOAD_STATE, List.of(Obalkyknih.State.SKIPPED),
                        ObalkyknihConstants.SearchParams.INCLUDE_PRESENT_DATA, true,
                        ObalkyknihConstants.SearchParams.INCLUDE_MISSING_DATA, true,
                        CoreSearchParams.TO_DATE, yesterday));

        if (log.isDebugEnabled()) log.debug("Skipped covers to process: {}", obalkyknihSearchLoader.getTotalElements(params));
        return obalkyknihSearchLoader.getPage(
                RangePaging.forFirstPage(maxFetchCount),
                SortingItem.ofSimpleDesc("cas_hledani"),
                params).getItems();
    }

    private @Unmodifiable List<Obalkyknih> oldCovers(final int maxFetchCount) {
        // The interval is read from the provider on every call, so a changed setting applies on
        // the next fetch; for example, a 30-day interval sets TO_DATE to 30 days before now.
        var rescanUpTo = Instant.now().minus(obalkyknihRescanIntervalProvider.get());
        // Both OK and NO_METADATA covers are rescanned once older than the rescan interval
        MapBackedParams params = MapBackedParams.build(
                StaticParamsModifier.of(
                        ObalkyknihConstants.SearchParams.DOWNLOAD_STATE, List.of(Obalkyknih.State.OK, Obalkyknih.State.NO_METADATA),
                        ObalkyknihConstants.SearchParams.INCLUDE_PRESENT_DATA, true,
                        ObalkyknihConstants.SearchParams.INCLUDE_MISSING_DATA, false,
                        CoreSearchParams.TO_DATE, rescanUpTo));

        if (log.isDebugEnabled()) log.debug("Old covers to process: {}", obalkyknihSearchLoader.getTotalElements(params));
        return obalkyknihSearchLoader.getPage(
                RangePaging.forFirstPage(maxFetchCount),
                SortingItem.ofSimpleDesc("cas_hledani"),
                params).getItems();
    }

    /**
     * Binds the batch size into a no-argument Supplier, the form ListBackingoffFetcher takes, so
     * each get runs the query with that fixed count.
     */
    private <R> Supplier<R> mkFetcher(final Function<Integer, R> fetcherMaxCount, final int maxFetchCount) {
        return () -> fetcherMaxCount.apply(maxFetchCount);
    }

}
