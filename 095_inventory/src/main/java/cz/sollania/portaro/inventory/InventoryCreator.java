/*
 * Builds and saves a new inventory from a request. The id is drawn from the department-scoped id
 * provider, the create date is the current instant, and the current user is both creator and last
 * editor. The status and close date start as null, and a null includeIssues is stored as false.
 * The optional request date becomes the instant of its midnight in the default time zone. For
 * example, a date D in zone Z is stored as D at 00:00 in Z.
 */
package cz.sollania.portaro.inventory;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;

import java.time.Instant;
import java.time.ZoneId;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Creates a new inventory with the next id of the sequence; the current user is its creator.
 */
@RequiredArgsConstructor
public class InventoryCreator {

    @NonNull private final ContextualProvider<Department, Integer> inventoryIdProvider;
    @NonNull private final Saver<Inventory, InventoryEntity> inventorySaver;
    @NonNull private final Provider<@NonNull ZoneId> defaultTimeZoneProvider;

    /**
     * A new id is taken from the provider on every call, before anything is saved. The signature
     * and access-number bounds are copied as given; blank ones are treated as unset only later, by
     * the executor.
     */
    public Inventory create(@NonNull InventoryRequest request, @NonNull Department ctx, @NonNull UserAuthentication currentAuth) {
        Inventory inventory = new Inventory(
                inventoryIdProvider.getOn(ctx),
                request.name(),
                request.locations(),
                request.fond(),
                request.department(),
                null,
                request.date() == null ? null : request.date().atStartOfDay(defaultTimeZoneProvider.get()).toInstant(),
                Instant.now(),
                null,
                currentAuth.getActiveUser(),
                currentAuth.getActiveUser(),
                Boolean.TRUE.equals(request.includeIssues()),
                request.signaturePrefix(),
                request.lastSignature(),
                request.firstAccessNumber(),
                request.lastAccessNumber()
        );
        // The very instance that was saved is returned.
        inventorySaver.save(inventory);
        return inventory;
    }
}
