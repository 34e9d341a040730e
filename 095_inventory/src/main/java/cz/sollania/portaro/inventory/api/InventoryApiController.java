/*
 * Each endpoint keyed by id follows the same order: load the inventory by its path id, check the
 * permission for it in the current department, then delegate. A failed check throws before any
 * change is made. Status reads of execution and discardion reuse INVENTORY_SHOW and return
 * whatever the manager holds for the id, possibly null. Starting a discardion is the only
 * operation that takes its inventory from the request body instead of the path.
 */
package cz.sollania.portaro.inventory.api;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.async.AsyncProcessStatus;
import cz.sollania.portaro.commons.async.AsyncProcessesManager;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.validation.ValidFormObject;
import cz.sollania.portaro.inventory.Inventory;
import cz.sollania.portaro.inventory.InventoryCloser;
import cz.sollania.portaro.inventory.InventoryCreator;
import cz.sollania.portaro.inventory.InventoryExemplarDiscarder;
import cz.sollania.portaro.inventory.InventoryExemplarDiscardionRequest;
import cz.sollania.portaro.inventory.InventoryProcessExecutor;
import cz.sollania.portaro.inventory.InventoryRemover;
import cz.sollania.portaro.inventory.InventoryRequest;
import cz.sollania.portaro.inventory.InventorySecurityActions;
import cz.sollania.portaro.inventory.InventoryUpdater;
import cz.sollania.portaro.web.GenericApiController;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Inventories (stock-takings): create, edit, close and delete them, and run their execution
 * (matching exemplars with captures) and the discardion of not found exemplars.
 */
@RequestMapping("/api/inventories")
@ResponseBody
@RequiredArgsConstructor
public class InventoryApiController extends GenericApiController {

    @NonNull private final ByIdLoadable<Inventory, Integer> inventoryLoader;
    @NonNull private final InventoryCreator inventoryCreator;
    @NonNull private final InventoryUpdater inventoryUpdater;
    @NonNull private final InventoryProcessExecutor inventoryProcessExecutor;
    @NonNull private final InventoryRemover inventoryRemover;
    @NonNull private final InventoryCloser inventoryCloser;
    @NonNull private final InventoryExemplarDiscarder inventoryExemplarDiscarder;
    /**
     * Both managers are keyed by inventory id. This controller reads them only for status, while
     * starting and stopping go through the executor and the discarder.
     */
    @NonNull private final AsyncProcessesManager<Integer> executionProcessesManager;
    @NonNull private final AsyncProcessesManager<Integer> discardionProcessesManager;

    @GetMapping("{id}")
    public Inventory getById(@PathVariable("id") Integer id, @CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        // The inventory is loaded before the check because INVENTORY_SHOW needs it as the subject.
        Inventory inventory = inventoryLoader.getById(id);
        securityManager.throwIfCannot(InventorySecurityActions.INVENTORY_SHOW, currentAuth, ctx, inventory);
        return inventory;
    }

    @PostMapping
    public Inventory create(@RequestBody @ValidFormObject InventoryRequest request, @CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        // There is no inventory to check against yet, so the current department is both the
        // permission context and the department handed to the creator.
        securityManager.throwIfCannot(InventorySecurityActions.INVENTORY_CREATE, currentAuth, ctx);
        return inventoryCreator.create(request, ctx, currentAuth);
    }

    @PutMapping("{id}")
    public Inventory update(@PathVariable("id") Integer id, @RequestBody @ValidFormObject InventoryRequest request, @CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        Inventory inventory = inventoryLoader.getById(id);
        securityManager.throwIfCannot(InventorySecurityActions.INVENTORY_EDIT, currentAuth, ctx, inventory);
        // The updater still refuses the change while an execution or discardion runs, even after
        // the permission passes.
        return inventoryUpdater.update(inventory, request, currentAuth);
    }

    @DeleteMapping("{id}")
    public ActionResponse delete(@PathVariable("id") Integer id, @CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        Inventory inventory = inventoryLoader.getById(id);
        securityManager.throwIfCannot(InventorySecurityActions.INVENTORY_DELETE, currentAuth, ctx, inventory);
        // This throws while a process runs. The response with the coded message commons.Smazano is
        // built only after removal completes.
        inventoryRemover.remove(inventory);
        return new FinishedActionResponse(Texts.ofMessageCoded("commons.Smazano"));
    }

    @PostMapping("{id}/close")
    public Inventory close(@PathVariable("id") Integer id, @CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        Inventory inventory = inventoryLoader.getById(id);
        securityManager.throwIfCannot(InventorySecurityActions.INVENTORY_CLOSE, currentAuth, ctx, inventory);
        // The inventory is closed on behalf of the current user, and the result of the closer is
        // returned.
        return inventoryCloser.close(inventory, currentAuth);
    }

    @GetMapping("{id}/execution")
    public @Nullable AsyncProcessStatus<Integer> getExecution(@PathVariable("id") Integer id, @CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        Inventory inventory = inventoryLoader.getById(id);
        securityManager.throwIfCannot(InventorySecurityActions.INVENTORY_SHOW, currentAuth, ctx, inventory);
        // The result can be null when the manager holds no status for this inventory id.
        return executionProcessesManager.getTaskStatus(inventory.getId());
    }

    @PostMapping("{id}/execution")
    public AsyncProcessStatus<Integer> startExecution(@PathVariable("id") Integer id, @CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        Inventory inventory = inventoryLoader.getById(id);
        securityManager.throwIfCannot(InventorySecurityActions.START_INVENTORY_EXECUTION, currentAuth, ctx, inventory);
        // The status of the started process is returned, which the client can then follow through
        // GET {id}/execution.
        return inventoryProcessExecutor.start(inventory);
    }

    @DeleteMapping("{id}/execution")
    public ActionResponse stopExecution(@PathVariable("id") Integer id, @CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        Inventory inventory = inventoryLoader.getById(id);
        securityManager.throwIfCannot(InventorySecurityActions.STOP_INVENTORY_EXECUTION, currentAuth, ctx, inventory);
        // stop returns nothing, so the response only reports that the request was handled.
        inventoryProcessExecutor.stop(inventory);
        return FinishedActionResponse.ok();
    }

    @GetMapping("{id}/discardion")
    public @Nullable AsyncProcessStatus<Integer> getDiscardion(@PathVariable("id") Integer id, @CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        Inventory inventory = inventoryLoader.getById(id);
        securityManager.throwIfCannot(InventorySecurityActions.INVENTORY_SHOW, currentAuth, ctx, inventory);
        return discardionProcessesManager.getTaskStatus(inventory.getId());
    }

    /**
     * This is mapped at /api/inventories/discardion with no id in the path, so the inventory comes
     * from the validated request body.
     */
    @PostMapping("discardion")
    public AsyncProcessStatus<Integer> startDiscardion(@RequestBody @ValidFormObject InventoryExemplarDiscardionRequest request, @CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        // The permission is checked against request.inventory(), the inventory named in the body.
        securityManager.throwIfCannot(InventorySecurityActions.START_INVENTORY_DISCARDION, currentAuth, ctx, request.inventory());
        // Unlike starting an execution, the department and authentication are passed on as well.
        return inventoryExemplarDiscarder.start(request, ctx, currentAuth);
    }

    @DeleteMapping("{id}/discardion")
    public ActionResponse stopDiscardion(@PathVariable("id") Integer id, @CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        Inventory inventory = inventoryLoader.getById(id);
        securityManager.throwIfCannot(InventorySecurityActions.STOP_INVENTORY_DISCARDION, currentAuth, ctx, inventory);
        inventoryExemplarDiscarder.stop(inventory);
        return FinishedActionResponse.ok();
    }
}
