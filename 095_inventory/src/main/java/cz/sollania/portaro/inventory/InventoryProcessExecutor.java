/*
 * Runs an inventory on a background thread. start refuses to run while an execution or discardion
 * is running. It then builds exemplar search parameters from the inventory's scope, counts the
 * exemplars, saves a status with that total and submits execute; stop cancels the task through the
 * execution processes manager. execute drops the inventory's earlier matches except those of
 * discarded exemplars and sums the captured quantities. It then walks the exemplars chunk by
 * chunk, writing a match for each one that is neither discarded nor outside the signature range.
 * Finally it relinks later not found matches to this inventory and saves the inventory with its
 * date set to now.
 */
package cz.sollania.portaro.inventory;

import cz.sollania.portaro.batch.ChunkLoader;
import cz.sollania.portaro.commons.async.AsyncProcessStatus;
import cz.sollania.portaro.commons.async.AsyncProcessesManager;
import cz.sollania.portaro.commons.cache.CacheDeleter;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdOptLoadableRepository;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.util.SorterStringBuilder;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.exemplar.ExemplarConstants;
import cz.sollania.portaro.exemplar.ExemplarType;
import cz.sollania.portaro.exemplar.exchangesetitem.SpringDbExchangeSetItemEntityLoader;
import cz.sollania.portaro.exemplar.exemplarstatus.ExemplarStatus;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.search.Chunk;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.RangePaging;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jspecify.annotations.Nullable;

/**
 * Runs an inventory: compares the exemplars in the scope of the inventory with its captures and
 * writes one match per exemplar (found, lent, in exchange fond or not found), keeping those of the
 * exemplars its discardion discarded, and the not found matches of later inventories name it as
 * their execution would now. Runs asynchronously;
 * its progress is kept in the execution process status under the inventory id.
 */
@Slf4j
@RequiredArgsConstructor
public class InventoryProcessExecutor {

    @NonNull private final ParameterizedSearchLoader<MapBackedParams, Exemplar> exemplarSearchLoader;
    /**
     * Loads the same parameters that exemplarSearchLoader counts, one chunk at a time, following
     * the cursor each chunk returns.
     */
    @NonNull private final ChunkLoader<Exemplar, MapBackedParams, RangePaging> exemplarChunkLoader;
    @NonNull private final Codebook<ExemplarStatus, Integer> exemplarStatusLoader;
    @NonNull private final MatchByInventoryDeleter matchByInventoryDeleter;
    @NonNull private final IdAndIdsLoadable<Record, UUID> nonDetailedDocumentLoader;
    @NonNull private final ParameterizedSearchLoader<MapBackedParams, Capture> captureSearchLoader;
    /**
     * Gives a per-exemplar sum of loan changes; a positive sum makes an uncaptured exemplar LENDED
     * and adds to the match's delta.
     */
    @NonNull private final QuantumLoansChangesSumByExemplarLoader quantumLoansChangesSumByExemplarLoader;
    @NonNull private final SpringDbExchangeSetItemEntityLoader exchangeSetItemEntityLoader;
    @NonNull private final Saver<Match, Match> matchSaver;
    @NonNull private final MatchFinder matchFinder;
    @NonNull private final Saver<Inventory, InventoryEntity> inventorySaver;
    @NonNull private final ByIdOptLoadableRepository<AsyncProcessStatus<Integer>, Integer> executionProcessStatusRepository;
    @NonNull private final ExecutorService executorService;
    @NonNull private final Provider<@NonNull ZoneId> defaultTimeZoneProvider;
    @NonNull private final AsyncProcessesManager<Integer> executionProcessesManager;
    @NonNull private final AsyncProcessesManager<Integer> discardionProcessesManager;
    /**
     * After a match is saved, the record it names is removed from this cache.
     */
    @NonNull private final CacheDeleter<Record> recordCache;

    /**
     * The total counts every exemplar the parameters select, including those processChunk later
     * skips, because progress also counts them.
     */
    public AsyncProcessStatus<Integer> start(@NonNull Inventory inventory) {
        InventoryRunningProcessesChecker.assertNoneRunning(inventory, executionProcessesManager, discardionProcessesManager);
        // The parameters are built once and shared by the count and the submitted task.
        MapBackedParams params = createExemplarParams(inventory);
        long total = exemplarSearchLoader.getTotalElements(params);
        // The status is saved before submission so that the task's findById finds it and can write
        // progress.
        AsyncProcessStatus<Integer> status = executionProcessStatusRepository.save(new AsyncProcessStatus<>(inventory.getId(), total, 0L, null));
        Future<Void> future = executorService.submit(() -> {
            execute(inventory, params);
            return null;
        });
        return executionProcessStatusRepository.save(status.withAsyncTaskFuture(future));
    }

    public void stop(@NonNull Inventory inventory) {
        executionProcessesManager.cancelRunningTask(inventory.getId());
    }

    /**
     * Only scope conditions that are set are added, so an inventory without department, locations,
     * fond or access numbers searches all non-deleted exemplars of the allowed types. The status
     * filter is always the full list from the status codebook.
     */
    private MapBackedParams createExemplarParams(Inventory inventory) {
        MapBackedParams params = MapBackedParams.createEmpty();
        params.set(CoreSearchParams.INCLUDE_DELETED, false);
        params.set(ExemplarConstants.SearchParams.EXEMPLAR_STATUS, exemplarStatusLoader.getAll());
        if (inventory.getDepartment() != null) {
            params.set(CoreSearchParams.DEPARTMENT, List.of(inventory.getDepartment()));
        }
        if (inventory.getLocations() != null && !inventory.getLocations().isEmpty()) {
            params.set(ExemplarConstants.SearchParams.LOCATION, inventory.getLocations());
        }
        if (inventory.getFond() != null) {
            params.set(RecordConstants.SearchParams.FOND, List.of(inventory.getFond()));
        }
        // A null includeIssues counts as false: then only EXEMPLAR and BINDING types are searched.
        // Only an explicit true drops the type filter.
        if (!Boolean.TRUE.equals(inventory.getIncludeIssues())) {
            params.set(ExemplarConstants.SearchParams.EXEMPLAR_TYPE, List.of(ExemplarType.EXEMPLAR, ExemplarType.BINDING));
        }
        setIfPresent(params, ExemplarConstants.SearchParams.ACCESS_NUMBER_START, inventory.getFirstAccessNumber());
        setIfPresent(params, ExemplarConstants.SearchParams.ACCESS_NUMBER_END, inventory.getLastAccessNumber());
        return params;
    }

    /**
     * A null or whitespace-only bound adds no condition, instead of filtering by that text.
     */
    private static void setIfPresent(MapBackedParams params, cz.sollania.portaro.property.JavatypedDatatypedProperty<String> property, @Nullable String value) {
        if (value != null && !value.isBlank()) {
            params.set(property, value);
        }
    }

    private void execute(Inventory inventory, MapBackedParams params) {
        log.info("Executing inventory {}", inventory.getId());
        // Matches from an earlier run are removed first, so a rerun does not double them. Matches
        // of discarded exemplars are kept, because processChunk writes no new match for a
        // discarded exemplar.
        matchByInventoryDeleter.deleteButDiscarded(inventory);

        // captured pieces per exemplar id, and per identifier for captures which did not resolve to an exemplar
        List<Capture> captures = captureSearchLoader.getContent(RangePaging.forAll(), p -> p.set(InventoryConstants.SearchParams.INVENTORY, List.of(inventory.getId())));
        Map<Integer, Integer> capturedByExemplarId = new HashMap<>();
        Map<String, Integer> capturedByIdentifier = new HashMap<>();
        // Quantities of captures that share a key are added up. For example, two captures of
        // exemplar 7 with quantities 1 and 2 give 7 → 3.
        for (Capture capture : captures) {
            if (capture.getExemplar().isPresent()) {
                capturedByExemplarId.merge(capture.getExemplar().get().getId(), capture.getQuantity(), Integer::sum);
            } else {
                // Unresolved captures are keyed by the normalized identifier, so " AB12 " and
                // "ab12" share an entry. A null identifier shares the key of a blank one, which
                // capturedByIdentifier never looks up.
                capturedByIdentifier.merge(normalize(capture.getIdentifier()), capture.getQuantity(), Integer::sum);
            }
        }

        long processed = 0;
        Chunk<Exemplar, RangePaging> chunk = exemplarChunkLoader.loadFirst(params);
        while (true) {
            // The interrupt flag is checked before each chunk. A stop keeps the matches already
            // written but skips relinking later matches and saving the new date.
            if (Thread.currentThread().isInterrupted()) {
                log.info("Execution of inventory {} stopped after {} exemplars", inventory.getId(), processed);
                return;
            }
            processChunk(inventory, chunk.getItems(), capturedByExemplarId, capturedByIdentifier);
            // Every loaded exemplar is counted, filtered or not, so that the count can reach the
            // total counted in start.
            processed += chunk.size();
            long processedCount = processed;
            executionProcessStatusRepository.findById(inventory.getId())
                    .ifPresent(status -> executionProcessStatusRepository.save(status.withProcessedUnitsCount(processedCount)));
            // The loop ends on an empty chunk or on one without a next cursor. An empty chunk has
            // already been passed to processChunk, which returns at once for it.
            if (chunk.isEmpty() || chunk.getOptionalNextChunkCursor().isEmpty()) {
                break;
            }
            chunk = exemplarChunkLoader.loadNext(params, chunk.getNextChunkCursor());
        }
        // Runs only after all of this inventory's matches exist, so later inventories' not found
        // matches can be pointed at it.
        matchFinder.renameAsPreviousInLaterMatches(inventory);

        // The inventory is saved with its date replaced by the current instant and the other
        // fields copied; a null includeIssues is stored as false.
        inventorySaver.save(new Inventory(
                inventory.getId(),
                inventory.getName(),
                inventory.getLocations(),
                inventory.getFond(),
                inventory.getDepartment(),
                inventory.getInventoryStatusId(),
                ZonedDateTime.now(defaultTimeZoneProvider.get()).toInstant(),
                inventory.getCreateDate(),
                inventory.getCloseDate(),
                inventory.getCreator(),
                inventory.getLastEditor(),
                Boolean.TRUE.equals(inventory.getIncludeIssues()),
                inventory.getSignaturePrefix(),
                inventory.getLastSignature(),
                inventory.getFirstAccessNumber(),
                inventory.getLastAccessNumber()
        ));
        log.info("Inventory {} executed, {} exemplars matched", inventory.getId(), processed);
    }

    private void processChunk(Inventory inventory, List<Exemplar> exemplars, Map<Integer, Integer> capturedByExemplarId, Map<String, Integer> capturedByIdentifier) {
        // Discarded exemplars and those outside the signature range get no match at all and are
        // not looked up further.
        List<Exemplar> present = exemplars.stream().filter(exemplar -> !exemplar.isDiscarded() && isInSignatureScope(inventory, exemplar.getSignature())).toList();
        if (present.isEmpty()) {
            return;
        }
        // Records are loaded in one call per chunk, and duplicates keep the first. An exemplar
        // whose record is not returned gets a match with a null record and causes no cache
        // deletion.
        Map<UUID, Record> records = nonDetailedDocumentLoader.getAllByIds(present.stream().map(Exemplar::getRecordId).distinct().toList()).stream()
                .collect(Collectors.toMap(Record::getId, Function.identity(), (a, b) -> a));
        // Exchange-fond membership is fetched once per chunk for all present exemplars and kept as
        // a set for lookups.
        Set<Integer> inExchangeSet = new HashSet<>(exchangeSetItemEntityLoader.getActiveExemplarIds(present.stream().map(Exemplar::getId).toList()));

        for (Exemplar exemplar : present) {
            // A null quantity counts as one piece.
            int quantity = exemplar.getQuantity() == null ? 1 : exemplar.getQuantity();
            // Captured pieces add up from three sources: captures resolved to this exemplar, scans
            // of its bar code and scans of its access number. For example, a resolved capture of
            // quantity 1 plus a bar-code scan of quantity 1 gives 2.
            int captured = capturedByExemplarId.getOrDefault(exemplar.getId(), 0)
                    + capturedByIdentifier(capturedByIdentifier, exemplar.getBarCode())
                    + capturedByAccessNumber(capturedByIdentifier, exemplar);
            // The loan sum is queried once for every present exemplar.
            int lent = quantumLoansChangesSumByExemplarLoader.getSum(exemplar.getId());

            // The order sets priority: captured wins over lent, lent over exchange fond, and only
            // an exemplar matching none of them is NOT_FOUND.
            MatchState state;
            if (captured > 0) {
                state = MatchState.FOUND;
            } else if (lent > 0) {
                state = MatchState.LENDED;
            } else if (inExchangeSet.contains(exemplar.getId())) {
                state = MatchState.IN_EXCHANGE_FOND;
            } else {
                state = MatchState.NOT_FOUND;
            }
            // Only NOT_FOUND matches look up the last earlier inventory where this exemplar was
            // also not found. The discarder's "only twice not found" setting relies on this field.
            Inventory previousInventory = state == MatchState.NOT_FOUND
                    ? matchFinder.findLastNotFoundBefore(inventory, exemplar.getId()).map(Match::inventory).orElse(null)
                    : null;

            Record record = records.get(exemplar.getRecordId());
            // Each run writes matches with new random ids. The delta is captured + lent −
            // quantity: for example, quantity 3 with 1 captured and 1 lent gives −1, and 0 means
            // every piece was captured or lent.
            matchSaver.save(new Match(
                    UUID.randomUUID(),
                    inventory,
                    previousInventory,
                    record,
                    exemplar,
                    state,
                    blankToNull(exemplar.getBarCode()),
                    blankToNull(exemplar.getSignature()),
                    blankToNull(exemplar.getAccessNumber()),
                    exemplar.getLocation(),
                    exemplar.getLoanCategory(),
                    exemplar.getThematicGroup(),
                    exemplar.getStatus(),
                    exemplar.getCustomValue(),
                    captured + lent - quantity
            ));
            // Dropped from the cache only after its match is saved.
            if (record != null) {
                recordCache.deleteFromCache(record);
            }
        }
    }

    /**
     * The signatures of the inventory as the library's database takes them (SPROC_REVIZE_SIGN_OK): with the first
     * signature (sign_pref) only, those starting with it; with the last one (sign_do) too, those between them by
     * their sort keys (so "A 12".."A 150" takes "A 99").
     */
    private static boolean isInSignatureScope(Inventory inventory, @Nullable String signature) {
        // Blank first or last signatures count as unset, the same as null.
        String first = blankToNull(inventory.getSignaturePrefix());
        String last = blankToNull(inventory.getLastSignature());
        if (first == null) {
            // Without a first signature, every exemplar is in range, including one without a
            // signature.
            return true;
        }
        if (signature == null) {
            // Once a first signature is set, an exemplar without a signature is out of range.
            return false;
        }
        if (last == null) {
            // For example, first "A 1" with no last takes "A 12" and "A 150" by plain prefix, but
            // not "B 1".
            return signature.startsWith(first);
        }
        // Both bounds are inclusive and compared by their sort keys, not as raw strings.
        String key = SorterStringBuilder.parseAndBuild(signature);
        return key.compareTo(SorterStringBuilder.parseAndBuild(first)) >= 0 && key.compareTo(SorterStringBuilder.parseAndBuild(last)) <= 0;
    }

    /**
     * Pieces captured by the exemplar's access number, unless that identifier is an exemplar's bar code: a scan is
     * of the exemplar of its bar code, not also of the one whose access number it is.
     */
    private int capturedByAccessNumber(Map<String, Integer> capturedByIdentifier, Exemplar exemplar) {
        // When the access number equals the bar code, its scans were already counted through the
        // bar code, so they are not counted a second time.
        int captured = Objects.equals(exemplar.getAccessNumber(), exemplar.getBarCode()) ? 0 : capturedByIdentifier(capturedByIdentifier, exemplar.getAccessNumber());
        // The bar-code search runs only when something was captured. For example, if exemplar A
        // has access number X and exemplar B has bar code X, a scan of X counts for B and not for
        // A.
        return captured > 0 && isBarCodeOfAnExemplar(exemplarSearchLoader, exemplar.getAccessNumber()) ? 0 : captured;
    }

    /** Whether the identifier is the bar code of some exemplar (a scan of it is that exemplar's, also for the MatchEditor). */
    static boolean isBarCodeOfAnExemplar(ParameterizedSearchLoader<MapBackedParams, Exemplar> exemplarSearchLoader, String identifier) {
        // Runs one count query for each identifier checked.
        return exemplarSearchLoader.getTotalElements(p -> p.set(ExemplarConstants.SearchParams.BAR_CODE, identifier)) > 0;
    }

    private static int capturedByIdentifier(Map<String, Integer> capturedByIdentifier, @Nullable String identifier) {
        // The lookup key is normalized the same way as the capture keys; a null or blank
        // identifier gives 0 without a lookup.
        return identifier == null || identifier.isBlank() ? 0 : capturedByIdentifier.getOrDefault(normalize(identifier), 0);
    }

    static String normalize(@Nullable String identifier) {
        // strip removes Unicode whitespace at both ends. Locale.ROOT keeps lower-casing the same
        // whatever the default locale.
        return identifier == null ? "" : identifier.strip().toLowerCase(Locale.ROOT);
    }

    private static @Nullable String blankToNull(@Nullable String value) {
        // Used so that blank identifiers are stored in matches as null and blank signature bounds
        // count as unset.
        return value == null || value.isBlank() ? null : value;
    }
}
