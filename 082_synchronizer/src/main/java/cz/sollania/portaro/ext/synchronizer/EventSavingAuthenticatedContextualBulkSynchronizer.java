/*
 * Wraps another authenticated synchronizer and returns its result unchanged, saving an event after
 * any run whose result has at least one item. The event carries the configured code, the passed
 * authentication and the department.
 */
package cz.sollania.portaro.ext.synchronizer;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.event.Eventer;
import cz.sollania.portaro.ext.synchronizer.result.BulkSyncResult;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@RequiredArgsConstructor
@Slf4j
public class EventSavingAuthenticatedContextualBulkSynchronizer<E> implements AuthenticatedContextualBulkSynchronizer<E>{

    @NonNull
    private final AuthenticatedContextualBulkSynchronizer<E> delegate;

    @NonNull
    private final Eventer eventer;

    @NonNull
    private final String eventCode;

    @Override
    public BulkSyncResult<E> synchronizeAllOn(Department ctx, UserAuthentication currentAuth) {

        var result = delegate.synchronizeAllOn(ctx, currentAuth);
        // A run whose item list is empty saves no event.
        if (!result.items().isEmpty()) {
            eventer.save(eventCode, currentAuth, ctx, "Synchronization Task");
        }

        return result;
    }

}
