/*
 * Registers two callbacks with the Ziskej client for a department, a ticket-update one and a
 * subticket-update one, each pointing at this server's ticket-update endpoint. Each registered URL
 * is reported as an UPDATED item in the bulk result. The ticket callback is registered first, and
 * if that call throws, the subticket callback is not attempted.
 */
package cz.sollania.portaro.ext.ziskej.impl;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.synchronizer.AuthenticatedContextualBulkSynchronizer;
import cz.sollania.portaro.ext.synchronizer.result.BulkSyncResult;
import cz.sollania.portaro.ext.synchronizer.result.ItemSyncResult;
import cz.sollania.portaro.ext.synchronizer.result.SyncResolveMode;
import cz.sollania.portaro.ext.ziskej.ContextualZiskejClient;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@RequiredArgsConstructor
@Slf4j
public class ZiskejSeekedSeekingCallbacksAuthenticatedContextualBulkSynchronizer implements AuthenticatedContextualBulkSynchronizer<String> {

    @NonNull
    private final ContextualZiskejClient<Department> contextualZiskejClient;
    @NonNull
    private final ContextualProvider<Department, @NonNull String> serverUrlProvider;

    @Override
    public BulkSyncResult<String> synchronizeAllOn(Department ctx, UserAuthentication currentAuth) {
        // The URL is the department's server URL plus the endpoint path; the {ticket_id}
        // placeholder is kept literally in the string passed to the client.
        String ticketUpdateUrl = serverUrlProvider.getOn(ctx) + "/api/ziskej/update-ziskej-ticket/{ticket_id}";
        contextualZiskejClient.registerTicketUpdateCallback(ctx, ticketUpdateUrl);
        // The synced item is the URL string itself, reported as UPDATED on every run whether or
        // not it was registered before.
        ItemSyncResult<String, Object> ticketSync = ItemSyncResult.success(ctx, ticketUpdateUrl, SyncResolveMode.UPDATED, null);

        String subticketUpdateUrl = serverUrlProvider.getOn(ctx) + "/api/ziskej/update-ziskej-ticket/{ticket_id}";
        contextualZiskejClient.registerZkSubticketUpdateCallback(ctx, subticketUpdateUrl);
        ItemSyncResult<String, Object> subticketSync = ItemSyncResult.success(ctx, subticketUpdateUrl, SyncResolveMode.UPDATED, null);

        return new BulkSyncResult<>(List.of(ticketSync, subticketSync));
    }

}
