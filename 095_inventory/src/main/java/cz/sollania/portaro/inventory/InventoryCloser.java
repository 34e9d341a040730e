/*
 * Closes an inventory by saving a new Inventory that copies the given one, except that the close
 * date becomes the current instant in the default time zone and the last editor becomes the
 * current user. A null includeIssues is stored as false. Before building it, the method refuses an
 * inventory already in state CLOSED and one whose execution or discardion process is running. Both
 * checks throw before anything is saved. The returned object is the one that was saved.
 */
package cz.sollania.portaro.inventory;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.async.AsyncProcessesManager;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.Saver;

import java.time.ZoneId;
import java.time.ZonedDateTime;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.util.Assert;

/**
 * Closes an inventory now (sets its close date); refused while its execution or discardion runs.
 */
@RequiredArgsConstructor
public class InventoryCloser {

    @NonNull private final Saver<Inventory, InventoryEntity> inventorySaver;
    @NonNull private final Provider<@NonNull ZoneId> defaultTimeZoneProvider;
    @NonNull private final AsyncProcessesManager<Integer> executionProcessesManager;
    @NonNull private final AsyncProcessesManager<Integer> discardionProcessesManager;

    public Inventory close(@NonNull Inventory inventory, @NonNull UserAuthentication currentAuth) {
        // Assert.state throws IllegalStateException, with the inventory id in its message. The
        // state is read from the passed object as the caller holds it.
        Assert.state(inventory.getState() != InventoryState.CLOSED, () -> "Inventory %s is already closed".formatted(inventory.getId()));
        InventoryRunningProcessesChecker.assertNoneRunning(inventory, executionProcessesManager, discardionProcessesManager);
        // Inventory is rebuilt rather than changed in place, so the arguments must keep the
        // constructor's order. Only the close date and last editor differ from the input.
        Inventory closed = new Inventory(
                inventory.getId(),
                inventory.getName(),
                inventory.getLocations(),
                inventory.getFond(),
                inventory.getDepartment(),
                inventory.getInventoryStatusId(),
                inventory.getDate(),
                inventory.getCreateDate(),
                ZonedDateTime.now(defaultTimeZoneProvider.get()).toInstant(),
                inventory.getCreator(),
                currentAuth.getActiveUser(),
                Boolean.TRUE.equals(inventory.getIncludeIssues()),
                inventory.getSignaturePrefix(),
                inventory.getLastSignature(),
                inventory.getFirstAccessNumber(),
                inventory.getLastAccessNumber()
        );
        // The saved instance is returned, so the caller sees the new close date without loading
        // the inventory again.
        inventorySaver.save(closed);
        return closed;
    }
}
