/*
 * Discards, on a background thread, the exemplars whose matches in one inventory are NOT_FOUND,
 * and rewrites those matches as DECREASED. start first refuses to run while an execution or
 * discardion of the inventory is running. It then counts the not found matches and saves a status
 * with that total and zero processed. Next it submits the work to the executor and saves the
 * status again with the task's future, which stop cancels through the discardion processes manager
 * by inventory id. The task reads all matches first, then handles them one by one and writes the
 * processed count into the status after each.
 */
package cz.sollania.portaro.inventory;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.async.AsyncProcessStatus;
import cz.sollania.portaro.commons.async.AsyncProcessesManager;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.ByIdOptLoadableRepository;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.exemplar.discard.ExemplarDiscarder;
import cz.sollania.portaro.exemplar.discard.ExemplarDiscardionCommand;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.RangePaging;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Discards the exemplars which an inventory did not find (with the setting "discard only twice not
 * found", only those not found in an earlier inventory too) and marks their matches as decreased.
 * Runs asynchronously; its progress is kept in the discardion process status under the inventory id.
 */
@Slf4j
@RequiredArgsConstructor
public class InventoryExemplarDiscarder {

    @NonNull private final ExemplarDiscarder exemplarDiscarder;
    @NonNull private final Saver<Match, Match> matchSaver;
    @NonNull private final ByIdLoadable<Exemplar, Integer> exemplarLoader;
    @NonNull private final ParameterizedSearchLoader<MapBackedParams, Match> matchSearchLoader;
    @NonNull private final ContextualProvider<Department, @NonNull Boolean> discardOnlyTwiceNotFoundProvider;
    @NonNull private final ExecutorService executorService;
    @NonNull private final ByIdOptLoadableRepository<AsyncProcessStatus<Integer>, Integer> discardionProcessStatusRepository;
    @NonNull private final AsyncProcessesManager<Integer> executionProcessesManager;
    @NonNull private final AsyncProcessesManager<Integer> discardionProcessesManager;

    public AsyncProcessStatus<Integer> start(@NonNull InventoryExemplarDiscardionRequest request, @NonNull Department ctx, @NonNull UserAuthentication currentAuth) {
        Inventory inventory = request.inventory();
        InventoryRunningProcessesChecker.assertNoneRunning(inventory, executionProcessesManager, discardionProcessesManager);
        // The same filter feeds both the total counted at start and the list read by the task, so
        // both cover this inventory's NOT_FOUND matches.
        Consumer<MapBackedParams> notFoundOfInventory = p -> {
            p.set(InventoryConstants.SearchParams.INVENTORY, List.of(inventory.getId()));
            p.set(InventoryConstants.SearchParams.MATCH_STATE, List.of(MatchState.NOT_FOUND));
        };
        // The setting is read on the calling thread before submission, so the task uses the
        // department's value as it was at start.
        boolean onlyTwiceNotFound = discardOnlyTwiceNotFoundProvider.getOn(ctx);
        // Skipped matches are counted as processed too, so the processed count reaches this total
        // when the loop completes over the same set.
        long total = matchSearchLoader.getTotalElements(notFoundOfInventory);
        // The status is saved before the task is submitted, so the task's findById finds it.
        // Without it, every progress update in discard would be skipped.
        AsyncProcessStatus<Integer> status = discardionProcessStatusRepository.save(new AsyncProcessStatus<>(inventory.getId(), total, 0L, null));
        Future<Void> future = executorService.submit(() -> {
            discard(request, notFoundOfInventory, onlyTwiceNotFound, ctx, currentAuth);
            return null;
        });
        // Saved a second time to attach the future. The returned status is the copy that carries
        // it.
        return discardionProcessStatusRepository.save(status.withAsyncTaskFuture(future));
    }

    /**
     * discard notices a stop only through its thread's interrupt flag, checked before each match.
     * The match in progress is finished, and the matches not yet reached stay NOT_FOUND.
     */
    public void stop(@NonNull Inventory inventory) {
        discardionProcessesManager.cancelRunningTask(inventory.getId());
    }

    private void discard(InventoryExemplarDiscardionRequest request, Consumer<MapBackedParams> notFoundOfInventory, boolean onlyTwiceNotFound, Department ctx, UserAuthentication currentAuth) {
        Inventory inventory = request.inventory();
        log.info("Discarding not found exemplars of inventory {}", inventory.getId());

        // all matches are read before any is changed, because a changed match leaves the searched pages
        List<Match> notFound = matchSearchLoader.getContent(RangePaging.forAll(), notFoundOfInventory);

        long processed = 0;
        for (Match match : notFound) {
            if (Thread.currentThread().isInterrupted()) {
                log.info("Discardion of inventory {} stopped after {} matches", inventory.getId(), processed);
                return;
            }
            // With the setting off, every not found match is handled. With it on, only matches
            // that name a previous inventory are handled. For example, with the setting on, a
            // match whose previousInventory is null keeps state NOT_FOUND but is still counted.
            if (!onlyTwiceNotFound || match.previousInventory() != null) {
                // The exemplar is reloaded by id so that its current discarded flag is tested. An
                // exemplar already discarded is not discarded again, yet its match still becomes
                // DECREASED.
                Exemplar exemplar = exemplarLoader.getById(match.exemplar().getId());
                if (!exemplar.isDiscarded()) {
                    exemplarDiscarder.discard(new ExemplarDiscardionCommand(exemplar, request.discardNumber(), request.replacementWay(), request.cost(),
                            request.reason(), request.consultationNumber(), ctx, currentAuth.getActiveUser()));
                }
                // The match is rebuilt with the same id and every field copied except the state,
                // so the save replaces the NOT_FOUND row.
                matchSaver.save(new Match(match.id(), match.inventory(), match.previousInventory(), match.record(), match.exemplar(), MatchState.DECREASED,
                        match.barCode(), match.signature(), match.accessNumber(), match.location(), match.loanCategory(), match.thematicGroup(),
                        match.exemplarStatus(), match.customValue(), match.chunksDelta()));
            }
            processed++;
            // Copied into an effectively final local so the lambda can capture it.
            long processedCount = processed;
            // The status is looked up again on each step; if it is no longer in the repository,
            // the count is simply not written.
            discardionProcessStatusRepository.findById(inventory.getId())
                    .ifPresent(status -> discardionProcessStatusRepository.save(status.withProcessedUnitsCount(processedCount)));
        }
        log.info("Discardion of inventory {} finished, {} matches processed", inventory.getId(), processed);
    }
}
