/*
 * Loads records by UUID through an internal loader, optionally filling in each record's detail
 * through a detail loader, and runs every load inside a striped locker keyed by the requested IDs.
 * The single-id and list methods without a detail flag use the loadDetail setting given at
 * construction. List loads compare the result count with the request and log a diagnostic message
 * instead of failing on a mismatch. They then reorder the results to follow the requested ID
 * order. A scheduled task warns when the locker tracks many entries.
 */
package cz.sollania.portaro.record;

import cz.sollania.portaro.commons.concurrent.SizedMultiLocker;
import cz.sollania.portaro.commons.concurrent.StripedLocker;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.util.ComparatorForExplicitIdSorting;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.TimeMeter;
import cz.sollania.portaro.logging.ExecutionTimeLogged;
import cz.sollania.portaro.record.detail.IdentifiedFieldContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.util.Assert;

@Slf4j
@RequiredArgsConstructor
public class DelegatingRichRecordsByIdsLoader implements RichRecordLoader {

    private final @NonNull AllByIdsLoadable<IdentifiedFieldContainer, Record> recordDetailLoader;
    private final @NonNull InternalRecordLoader internalRecordAllByIdsLoader;
    private final boolean loadDetail;
    /**
     * Shared by all calls on this instance: each load runs inside the locker for its ID or IDs, so
     * concurrent loads touching the same IDs are coordinated through it, and logCurrentState
     * watches its size.
     */
    private final @NonNull SizedMultiLocker<UUID> locker = new StripedLocker<>();

    @Override
    public Record getDetailed(Record basic) {
        // Both branches return the argument itself; a missing detail is loaded into that same
        // instance rather than into a new record.
        if (basic.getDetail() != null)
            return basic;
        RichRecordLoader.loadRecordDetailsIfMissing(recordDetailLoader, List.of(basic));
        return basic;
    }

    @Override
    public Record getById(@NonNull UUID id) {
        return getById(id, loadDetail);
    }

    @ExecutionTimeLogged
    @Override
    public Record getById(@NonNull UUID id, boolean withDetail) {
        // The fetch and the optional detail load both run inside the lock for this id, and the two
        // log lines bracket them with the elapsed time.
        return locker.lock(id, () -> {
            final var tm = TimeMeter.start();
            log.info("Loading record {} - started", id);
            var r = internalRecordAllByIdsLoader.getById(id);
            if (withDetail) {
                RichRecordLoader.loadRecordDetailsIfMissing(recordDetailLoader, List.of(r));
            }
            // The guard avoids building the elapsed-time string when info logging is off.
            if (log.isInfoEnabled())
                log.info("Loading record {} - finished ({})", id, tm.elapsedTimeString());
            return r;
        });
    }

    @Override
    public List<Record> getAllByIds(List<UUID> ids, boolean withDetail) {
        // Null or empty input returns an immutable empty list without touching the locker or the
        // internal loader.
        if (ListUtil.isNullOrEmpty(ids))
            return List.of();
        var loadedOrCachedRecords = locker.lock(ids, () -> {
            var result = internalRecordAllByIdsLoader.getAllByIds(ids);
            if (withDetail)
                RichRecordLoader.loadRecordDetailsIfMissing(recordDetailLoader,  result);
            return result;
        });
        try {
            // The message supplier runs only when the counts differ, and the IllegalStateException
            // is caught below and logged, so a mismatched result is still sorted and returned.
            // Example: ids [a, b, a] with loaded [a, b] gives 3 against 2, nothing missing, and
            // the message "Didn't load all records! Duplicates in input IDs: {a=2}".
            Assert.state(
                    ids.size() == loadedOrCachedRecords.size(),
                    () -> {
                        var notFound = new ArrayList<>();
                        var idCounts = new HashMap<Object, Integer>();
                        for (UUID id : ids) {
                            idCounts.merge(id, 1, Integer::sum);
                            // A linear scan of the result for each requested id, paid only when
                            // building the failure message.
                            boolean found = loadedOrCachedRecords.stream()
                                    .map(Record::getId)
                                    .anyMatch(foundId -> foundId.equals(id));
                            if (!found) {
                                notFound.add(id);
                            }
                        }
                        LinkedHashMap<Object, Integer> duplicates = idCounts.entrySet().stream()                                    .filter(entry -> entry.getValue() > 1) // Keep only those found more than once
                                .collect(Collectors.toMap(
                                        Map.Entry::getKey,
                                        Map.Entry::getValue,
                                        (a, b) -> a,
                                        LinkedHashMap::new
                                ));

                        // Counts can differ with every ID found and none duplicated, e.g. ids [a,
                        // b] with loaded [a, b, b]; that case gets the generic message.
                        if (notFound.isEmpty() && duplicates.isEmpty()) {
                            return "Unexpected mismatch in record count.";
                        } else {
                            StringBuilder message = new StringBuilder("Didn't load all records!");
                            if (!notFound.isEmpty()) {
                                message.append(" Missing: ").append(notFound);
                            }
                            if (!duplicates.isEmpty()) {
                                message.append(" Duplicates in input IDs: ").append(duplicates);
                            }
                            return message.toString();
                        }
                    });
        } catch (IllegalStateException e) {
            log.error("Record loading assertion failed. Details: {}", e.getMessage(), e);
        }
        // Sorts in place into the caller's ID order, so the list returned by the internal loader
        // must be mutable.
        loadedOrCachedRecords.sort(new ComparatorForExplicitIdSorting<>(ids, item -> item.getId()));
        return loadedOrCachedRecords;
    }

    @ExecutionTimeLogged
    @Override
    public List<Record> getAllByIds(@NonNull List<UUID> ids) {
        return getAllByIds(ids, loadDetail);
    }

    /**
     * Runs 10 seconds after startup and then 10 seconds after each previous run ends, warning only
     * when the locker holds more than 200 entries.
     */
    @Scheduled(fixedDelay = 1000 * 10, initialDelay = 1000 * 10)
    public void logCurrentState() {
        if (locker.size() > 200)
            log.warn("Record loader locks size is {} (loader {})", locker.size(), this);
    }
}
