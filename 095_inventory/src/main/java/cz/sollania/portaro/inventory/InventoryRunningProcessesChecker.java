/*
 * This is the precondition shared by InventoryRemover and InventoryUpdater. Both managers are
 * keyed by the inventory id, and Spring's Assert.state throws IllegalStateException with a message
 * naming that id.
 */
package cz.sollania.portaro.inventory;

import cz.sollania.portaro.commons.async.AsyncProcessesManager;

import lombok.NonNull;
import lombok.experimental.UtilityClass;

import org.springframework.util.Assert;

@UtilityClass
class InventoryRunningProcessesChecker {

    /**
     * Refuses a change of the inventory while its execution or its discardion runs.
     */
    static void assertNoneRunning(@NonNull Inventory inventory, @NonNull AsyncProcessesManager<Integer> executionProcessesManager, @NonNull AsyncProcessesManager<Integer> discardionProcessesManager) {
        // The message supplier is evaluated only when the check fails, and execution is checked
        // before discardion.
        Assert.state(!executionProcessesManager.isTaskRunning(inventory.getId()), () -> "Execution of inventory %s is running".formatted(inventory.getId()));
        Assert.state(!discardionProcessesManager.isTaskRunning(inventory.getId()), () -> "Discardion of inventory %s is running".formatted(inventory.getId()));
    }
}
