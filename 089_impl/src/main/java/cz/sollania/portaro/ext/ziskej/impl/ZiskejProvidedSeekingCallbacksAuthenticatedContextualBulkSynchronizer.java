/*
 * Registers with the Ziskej client a subticket-update callback URL built from the department's
 * server URL, and reports that URL as the one synced item.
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

@Slf4j
@RequiredArgsConstructor
public class ZiskejProvidedSeekingCallbacksAuthenticatedContextualBulkSynchronizer implements AuthenticatedContextualBulkSynchronizer<String> {

    @NonNull private final ContextualZiskejClient<Department> contextualZiskejClient;
    @NonNull private final ContextualProvider<Department, @NonNull String> serverUrlProvider;

    @Override
    public BulkSyncResult<String> synchronizeAllOn(Department ctx, UserAuthentication currentAuth) {
        // The {subticket_id} placeholder is not expanded here; the template string is passed
        // unchanged to the client.
        var subticketUpdateUrl = serverUrlProvider.getOn(ctx) + "/api/ziskej/update-ziskej-subticket/{subticket_id}";
        contextualZiskejClient.registerDkSubticketUpdateCallback(ctx, subticketUpdateUrl);
        // The result holds a single item, the registered URL, always marked UPDATED, because
        // registration runs on every call with no check of earlier state.
        var subticketSync = ItemSyncResult.success(ctx, subticketUpdateUrl, SyncResolveMode.UPDATED, null);
        return new BulkSyncResult<>(List.of(subticketSync));
    }
}
