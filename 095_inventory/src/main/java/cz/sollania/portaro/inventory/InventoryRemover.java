/*
 * Removal runs as a fixed sequence. The running-process check comes first and throws before
 * anything is touched. Later matches that name this inventory as their previous one are then
 * pointed elsewhere. Its matches, captures and row are deleted, and finally any execution and
 * discardion tasks stored under its id are dropped.
 */
package cz.sollania.portaro.inventory;

import cz.sollania.portaro.commons.async.AsyncProcessesManager;
import cz.sollania.portaro.commons.object.repo.Deleter;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Deletes an inventory with its matches and captures; refused while its execution or discardion
 * runs.
 */
@RequiredArgsConstructor
public class InventoryRemover {

    @NonNull private final Deleter<Inventory> inventoryDeleter;
    @NonNull private final MatchByInventoryDeleter matchByInventoryDeleter;
    @NonNull private final CaptureByInventoryDeleter captureByInventoryDeleter;
    @NonNull private final AsyncProcessesManager<Integer> executionProcessesManager;
    @NonNull private final AsyncProcessesManager<Integer> discardionProcessesManager;

    public void remove(@NonNull Inventory inventory) {
        InventoryRunningProcessesChecker.assertNoneRunning(inventory, executionProcessesManager, discardionProcessesManager);
        // This must run before the matches are deleted: its subquery reads this inventory's own
        // pol_revi rows to find, for each exemplar, the earlier inventory to name instead.
        matchByInventoryDeleter.replaceAsPrevious(inventory);
        matchByInventoryDeleter.delete(inventory);
        captureByInventoryDeleter.delete(inventory);
        inventoryDeleter.delete(inventory);
        // Tasks are cleared only after the data is gone, and the check above has already refused
        // running ones.
        executionProcessesManager.deleteTaskIfPresent(inventory.getId());
        discardionProcessesManager.deleteTaskIfPresent(inventory.getId());
    }
}
