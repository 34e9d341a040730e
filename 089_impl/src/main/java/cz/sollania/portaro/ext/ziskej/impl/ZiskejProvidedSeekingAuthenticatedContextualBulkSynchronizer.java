/*
 * Reconciles the provider-side seekings of a department subtree with the open subtickets that the
 * Ziskej client returns for that department, and saves each difference through the sync handler.
 * synchronizeAllOn loads both lists, pairs them by subticket id and syncs each pair in its own
 * transaction. update refreshes one provider-view seeking the same way against its fetched
 * subticket. A new subticket creates a seeking unless one is already stored under its id, a
 * matched pair is updated, and a seeking left without an open subticket is updated from a fresh
 * fetch of that subticket.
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
import cz.sollania.portaro.ext.ziskej.model.ZiskejDkSubticket;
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

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.transaction.support.TransactionTemplate;

@Slf4j
@RequiredArgsConstructor
public class ZiskejProvidedSeekingAuthenticatedContextualBulkSynchronizer implements AuthenticatedContextualBulkSynchronizer<Seeking>, AuthenticatedSubjectUpdater<Seeking, Department> {

    /**
     * Finds the seekings that match the filter built in synchronizeAllOn.
     */
    @NonNull private final ParameterizedSearchLoader<MapBackedParams, Seeking> seekingSearchLoader;
    /**
     * Finds a stored seeking by subticket id, including seekings the filtered search leaves out.
     */
    @NonNull private final ByIdOptLoadable<Seeking, String> seekingByZiskejSubticketIdLoader;
    @NonNull private final ContextualZiskejClient<Department> contextualZiskejClient;
    @NonNull private final ZiskejSubticketSeekingSyncHandler ziskejSubticketSeekingSyncHandler;
    @NonNull private final TransactionTemplate transactionTemplate;
    @NonNull private final HierarchyLoader<Department> departmentAccessor;

    @Override
    public BulkSyncResult<Seeking> synchronizeAllOn(Department ctx, UserAuthentication currentAuth) {
        // The filter keeps provider-view seekings that are accepted and are not standalone,
        // returned or cancelled, across the context department and every department below it, so
        // the list lines up with the open subtickets fetched next.
        var params = StaticParamsModifier.of(
                SeekingConstants.SearchParams.INCLUDE_SEEKERS_VIEW, false,
                SeekingConstants.SearchParams.INCLUDE_PROVIDERS_VIEW, true,
                SeekingConstants.SearchParams.INCLUDE_STANDALONE, false,
                SeekingConstants.SearchParams.INCLUDE_NOT_ACCEPTED, false,
                SeekingConstants.SearchParams.INCLUDE_RETURNED, false,
                SeekingConstants.SearchParams.INCLUDE_CANCELLED, false,
                CoreSearchParams.DEPARTMENT, departmentAccessor.getAllByScope(ctx, HierarchyLoadScope.SUBTREE));

        List<Seeking> ziskejConnectedProvisions = seekingSearchLoader.getContent(RangePaging.forAll(), params);
        // This list is taken as the set of open subtickets, so a stored seeking missing from it is
        // handled as disappeared.
        List<ZiskejDkSubticket> openZiskejSubtickets = contextualZiskejClient.getExpandedDkSubtickets(ctx, true);

        // A seeking and a subticket form a pair when the seeking's active provision holds the
        // subticket's id as its sync id, and syncSingle then dispatches each merged item by its
        // mode.
        var syncItems = SyncItem.merge(
                ziskejConnectedProvisions,
                openZiskejSubtickets,
                (seeking, ziskejSubticket) -> seeking.getExistingActiveProvision().ziskejSubticketSyncId().equals(ziskejSubticket.id()));

        // Each item commits in its own transaction, so items already synced stay saved if a later
        // one throws; the exception then propagates and no BulkSyncResult is returned.
        List<ItemSyncResult<Seeking, ?>> syncResults = ListUtil.convert(
                syncItems,
                syncItem -> syncSingleInTransaction(ctx, syncItem, currentAuth));

        return new BulkSyncResult<>(syncResults);
    }

    @Override
    public @NonNull Seeking update(@NonNull Seeking seeking, @NonNull Department ctx, @NonNull UserAuthentication currentAuth) {
        // Seeker-view seekings are returned unchanged; only provider-view seekings are refreshed
        // from their subticket.
        if (!seeking.isProvidersView()) return seeking;
        var ziskejDkSubticket = contextualZiskejClient.getDkSubticket(ctx, seeking.getExistingActiveProvision().ziskejSubticketSyncId());
        var syncResult = syncSingleInTransaction(ctx, SyncItem.ofBothExisting(seeking, ziskejDkSubticket), currentAuth);
        // orElseThrow fails if the sync result carries no seeking.
        return syncResult.item().orElseThrow();
    }

    private ItemSyncResult<Seeking, ?> syncSingleInTransaction(
            Department ctx,
            SyncItem<Seeking, ZiskejDkSubticket> syncItem,
            UserAuthentication currentAuth) {
        try {
            // TransactionTemplate commits when syncSingle returns and rolls back if it throws a
            // runtime exception.
            return transactionTemplate.execute(status -> syncSingle(ctx, syncItem, currentAuth));
        } catch (Exception e) {
            throw e;
        }
    }

    private ItemSyncResult<Seeking, ?> syncSingle(Department ctx, SyncItem<Seeking, ZiskejDkSubticket> syncItem, UserAuthentication currentAuth) {
        // Each of the three modes reads a different side of the item: APPEARED carries only the
        // subticket, DISAPPEARED only the seeking, and REMAINING both.
        return switch (syncItem.mode()) {
            case APPEARED -> handleProvisionAppeared(syncItem.addingExternal(), ctx, currentAuth);
            case REMAINING -> handleProvisionRemaining(syncItem.remainingInternal(), syncItem.remainingExternal(), ctx, currentAuth);
            case DISAPPEARED -> handleProvisionDisappeared(syncItem.removingInternal(), ctx, currentAuth);
        };
    }

    private ItemSyncResult<Seeking, ?> handleProvisionAppeared(
            ZiskejDkSubticket ziskejDkSubticket,
            Department ctx,
            UserAuthentication currentAuth) {
        // A subticket can match a seeking that the search left out (e.g. returned, its subticket still
        // open): it is updated rather than created twice, as on the seeked side.
        var existingButHidden = seekingByZiskejSubticketIdLoader.findById(ziskejDkSubticket.id());
        if (existingButHidden.isPresent()) {
            return handleProvisionRemaining(existingButHidden.get(), ziskejDkSubticket, ctx, currentAuth);
        }
        var saved = ziskejSubticketSeekingSyncHandler.handleNew(ziskejDkSubticket, ctx, currentAuth);
        return ItemSyncResult.success(ctx, saved, SyncResolveMode.CREATED, null);
    }

    private ItemSyncResult<Seeking, ?> handleProvisionRemaining(
            Seeking provision,
            ZiskejDkSubticket ziskejDkSubticket,
            Department ctx,
            UserAuthentication currentAuth) {
        // The handler takes the subticket first and then the seeking it updates; the saved seeking
        // is reported as UPDATED.
        var saved = ziskejSubticketSeekingSyncHandler.handleExisting(ziskejDkSubticket, provision, ctx, currentAuth);
        return ItemSyncResult.success(ctx, saved, SyncResolveMode.UPDATED, null);
    }

    private ItemSyncResult<Seeking, ?> handleProvisionDisappeared(
            Seeking seeking,
            Department ctx,
            UserAuthentication currentAuth) {
        // The subticket is no longer in the open list, so it is fetched on its own by the
        // seeking's sync id to give the handler its final state.
        var closedZiskejDkSubticket = contextualZiskejClient.getDkSubticket(ctx, seeking.getExistingActiveProvision().ziskejSubticketSyncId());
        var saved = ziskejSubticketSeekingSyncHandler.handleExisting(closedZiskejDkSubticket, seeking, ctx, currentAuth);
        return ItemSyncResult.success(ctx, saved, SyncResolveMode.UPDATED, null);
    }
}
