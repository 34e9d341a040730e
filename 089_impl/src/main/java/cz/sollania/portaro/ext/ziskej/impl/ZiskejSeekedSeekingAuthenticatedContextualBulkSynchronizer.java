/*
 * Reconciles local seekings where this library is the seeker with the tickets returned by the
 * Ziskej client for a department, and keeps them in step. synchronizeAllOn loads the matching
 * seekings for the department and its subtree, drops tickets whose type is not MVS, pairs the rest
 * with seekings by ticket id, and syncs each pair in its own transaction. A ticket with no paired
 * seeking either updates a seeking found directly by ticket id or creates a new one. A seeking
 * with no paired ticket is refreshed from that ticket fetched by id. update runs the same per-item
 * path for one seeking against its current ticket.
 */
package cz.sollania.portaro.ext.ziskej.impl;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.context.AuthenticatedSubjectUpdater;
import cz.sollania.portaro.commons.object.repo.ByIdOptLoadable;
import cz.sollania.portaro.commons.sync.SyncItem;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.synchronizer.AuthenticatedContextualBulkSynchronizer;
import cz.sollania.portaro.ext.synchronizer.result.BulkSyncResult;
import cz.sollania.portaro.ext.synchronizer.result.ItemSyncResult;
import cz.sollania.portaro.ext.synchronizer.result.SyncResolveMode;
import cz.sollania.portaro.ext.ziskej.ContextualZiskejClient;
import cz.sollania.portaro.ext.ziskej.model.TicketType;
import cz.sollania.portaro.ext.ziskej.model.ZiskejTicket;
import cz.sollania.portaro.hierarchy.HierarchyLoadScope;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.loan.ill.Seeking;
import cz.sollania.portaro.loan.ill.SeekingConstants;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.StaticParamsModifier;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.transaction.support.TransactionTemplate;

@RequiredArgsConstructor
@Slf4j
public class ZiskejSeekedSeekingAuthenticatedContextualBulkSynchronizer implements AuthenticatedContextualBulkSynchronizer<Seeking>, AuthenticatedSubjectUpdater<Seeking, Department> {

    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, Seeking> seekingSearchLoader;
    /**
     * Looks up a seeking by its Ziskej ticket id without the search filters, so
     * handleSeekingAppeared can find seekings the filtered search left out.
     */
    @NonNull
    private final ByIdOptLoadable<Seeking, String> seekingByZiskejTicketIdLoader;
    @NonNull
    private final ContextualZiskejClient<Department> contextualZiskejClient;
    @NonNull
    private final ZiskejTicketSeekingSyncHandler ziskejTicketSeekingSyncHandler;
    @NonNull
    private final TransactionTemplate transactionTemplate;
    /**
     * Used only to widen the context department to its whole subtree for the seeking search.
     */
    @NonNull
    private final HierarchyLoader<Department> departmentAccessor;

    @Override
    public BulkSyncResult<Seeking> synchronizeAllOn(Department ctx, UserAuthentication currentAuth) {
        // Keeps only seekings in the seekers view, leaving out provider-view, standalone,
        // not-accepted, returned and cancelled ones, across ctx and every department below it.
        var params = StaticParamsModifier.of(
                SeekingConstants.SearchParams.INCLUDE_SEEKERS_VIEW, true,
                SeekingConstants.SearchParams.INCLUDE_PROVIDERS_VIEW, false,
                SeekingConstants.SearchParams.INCLUDE_STANDALONE, false,
                SeekingConstants.SearchParams.INCLUDE_NOT_ACCEPTED, false,
                SeekingConstants.SearchParams.INCLUDE_RETURNED, false,
                SeekingConstants.SearchParams.INCLUDE_CANCELLED, false,
                CoreSearchParams.DEPARTMENT, departmentAccessor.getAllByScope(ctx, HierarchyLoadScope.SUBTREE)
        );
        List<Seeking> ziskejConnectedSeekings = seekingSearchLoader.getContent(RangePaging.forAll(), params);
        // The result is treated as the set of open tickets, so a seeking whose ticket is missing
        // here ends up on the DISAPPEARED path.
        List<ZiskejTicket> openZiskejTickets = contextualZiskejClient.getTickets(ctx, true);
        // The split predicate puts MVS tickets in matched and everything else in unmatched, which
        // is only logged and never synced.
        var openZiskejTicketsSplit = ListUtil.split(openZiskejTickets, ziskejTicket -> ziskejTicket.ticketType() == TicketType.MVS);
        if (!openZiskejTicketsSplit.unmatched().isEmpty()) {
            log.warn("There are Ziskej tickets with other than MVS type, they will not be synced: {}", openZiskejTicketsSplit.unmatched().stream().map(zt -> zt.id() + " is with type " + zt.ticketType()).toList());
        }
        List<ZiskejTicket> openMvsZiskejTickets = openZiskejTicketsSplit.matched();
        // A seeking and a ticket are paired when the seeking's ticket id equals the ticket id; for
        // example, seekings with ids A and B against tickets A and C give A as REMAINING, C as
        // APPEARED and B as DISAPPEARED.
        List<SyncItem<Seeking, ZiskejTicket>> syncItems = SyncItem.merge(ziskejConnectedSeekings, openMvsZiskejTickets, (seeking, ziskejTicket) -> seeking.getZiskejTicketId().equals(ziskejTicket.id()));

        // Each item commits or rolls back on its own; an exception from one item propagates out of
        // this method, while items already processed keep their committed changes.
        List<ItemSyncResult<Seeking, ?>> syncResults = ListUtil.convert(syncItems, syncItem -> syncSingleInTransaction(syncItem, ctx, currentAuth));

        return new BulkSyncResult<>(syncResults);
    }

    @Override
    @NonNull
    public Seeking update(
            @NonNull Seeking seeking,
            @NonNull Department ctx,
            @NonNull UserAuthentication currentAuth
    ) {
        // Seekings outside the seekers view have no seeker-side ticket to pull, so they are
        // returned unchanged without any remote call.
        if (!seeking.isSeekersView()) {
            return seeking;
        }
        ZiskejTicket ziskejTicket = contextualZiskejClient.getTicket(ctx, seeking.getZiskejTicketId());

        ItemSyncResult<Seeking, ?> syncResult = syncSingleInTransaction(SyncItem.ofBothExisting(seeking, ziskejTicket), ctx, currentAuth);
        // orElseThrow fails if the sync result carries no seeking.
        return syncResult.item().orElseThrow();
    }

    /**
     * Wraps syncSingle in transactionTemplate so each sync item runs in a separate transaction;
     * exceptions are passed on unchanged to the caller.
     */
    private ItemSyncResult<Seeking, ?> syncSingleInTransaction(SyncItem<Seeking, ZiskejTicket> syncItem, Department ctx, @NonNull UserAuthentication currentAuth) {
        try {
            return transactionTemplate.execute(status -> syncSingle(syncItem, ctx, currentAuth));
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * The switch covers the three merge modes, and each handler reads only the side or sides that
     * its mode provides.
     */
    private ItemSyncResult<Seeking, ?> syncSingle(SyncItem<Seeking, ZiskejTicket> syncItem, Department ctx, @NonNull UserAuthentication currentAuth) {
        return switch (syncItem.mode()) {
            case APPEARED -> handleSeekingAppeared(syncItem.addingExternal(), ctx, currentAuth);
            case REMAINING -> handleSeekingRemaining(syncItem.remainingInternal(), syncItem.remainingExternal(), ctx, currentAuth);
            case DISAPPEARED -> handleSeekingDisappeared(syncItem.removingInternal(), ctx, currentAuth);
        };
    }

    private ItemSyncResult<Seeking, ?> handleSeekingAppeared(ZiskejTicket ziskejTicket, Department ctx, @NonNull UserAuthentication currentAuth) {
        // The ticket may belong to a seeking that exists but was excluded by the search filters;
        // updating that seeking instead of creating a new one stops a duplicate seeking for the
        // same ticket.
        Optional<Seeking> existingButHidden = seekingByZiskejTicketIdLoader.findById(ziskejTicket.id());
        if (existingButHidden.isPresent()) {
            return handleSeekingRemaining(existingButHidden.get(), ziskejTicket, ctx, currentAuth);
        }

        // Without a reader no seeking is created and the ticket is reported as skipped; a later
        // run can handle it once the reader is filled in.
        if (ziskejTicket.reader() == null) {
            log.warn("Field reader in ZiskejTicket is null - usually means that reader identifier was not (yet) filled via Ziskej portal ({})", ziskejTicket);
            return ItemSyncResult.skipped(ctx, ziskejTicket);
        }

        Seeking saved = ziskejTicketSeekingSyncHandler.handleNew(ziskejTicket, ctx, currentAuth);
        return ItemSyncResult.success(ctx, saved, SyncResolveMode.CREATED, null);
    }

    private ItemSyncResult<Seeking, ?> handleSeekingRemaining(Seeking seeking, ZiskejTicket ziskejTicket, Department ctx, @NonNull UserAuthentication currentAuth) {
        Seeking saved = ziskejTicketSeekingSyncHandler.handleExisting(ziskejTicket, seeking, ctx, currentAuth);
        return ItemSyncResult.success(ctx, saved, SyncResolveMode.UPDATED, null);
    }

    private ItemSyncResult<Seeking, ?> handleSeekingDisappeared(Seeking seeking, Department ctx, @NonNull UserAuthentication currentAuth) {
        // The ticket is no longer in the open list, so it is fetched on its own by id to give the
        // handler its current, closed state.
        ZiskejTicket closedZiskejTicket = contextualZiskejClient.getTicket(ctx, seeking.getZiskejTicketId());
        Seeking saved = ziskejTicketSeekingSyncHandler.handleExisting(closedZiskejTicket, seeking, ctx, currentAuth);
        return ItemSyncResult.success(ctx, saved, SyncResolveMode.UPDATED, null);
    }

}
