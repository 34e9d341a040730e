/*
 * An update builds a new Inventory instead of changing the loaded one. The name, scope fields and
 * includeIssues come from the request. The id, status, planned date, create and close dates and
 * creator are carried over from the stored inventory.
 */
package cz.sollania.portaro.inventory;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.async.AsyncProcessesManager;
import cz.sollania.portaro.commons.object.repo.Saver;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Changes the data of an inventory; refused while its execution or discardion runs. The current
 * user becomes its last editor.
 */
@RequiredArgsConstructor
public class InventoryUpdater {

    /**
     * This saver takes InventoryEntity, the row type that InventoryToEntityConverter produces.
     */
    @NonNull private final Saver<Inventory, InventoryEntity> inventorySaver;
    @NonNull private final AsyncProcessesManager<Integer> executionProcessesManager;
    @NonNull private final AsyncProcessesManager<Integer> discardionProcessesManager;

    public Inventory update(@NonNull Inventory inventory, @NonNull InventoryRequest request, @NonNull UserAuthentication currentAuth) {
        // The check runs before anything is built or saved, so a refused update leaves the stored
        // inventory unchanged.
        InventoryRunningProcessesChecker.assertNoneRunning(inventory, executionProcessesManager, discardionProcessesManager);
        // Arguments must follow the Inventory constructor's order. A null includeIssues becomes
        // false, and the active user of the current authentication becomes the last editor.
        Inventory updated = new Inventory(
                inventory.getId(),
                request.name(),
                request.locations(),
                request.fond(),
                request.department(),
                inventory.getInventoryStatusId(),
                inventory.getDate(),
                inventory.getCreateDate(),
                inventory.getCloseDate(),
                inventory.getCreator(),
                currentAuth.getActiveUser(),
                Boolean.TRUE.equals(request.includeIssues()),
                request.signaturePrefix(),
                request.lastSignature(),
                request.firstAccessNumber(),
                request.lastAccessNumber()
        );
        inventorySaver.save(updated);
        // The built object is returned, not any result of the saver.
        return updated;
    }
}
