/*
 * These constants name the permissions that the inventory controllers check through
 * securityManager.throwIfCannot. Actions built withSubject are checked against the Inventory or
 * Match given as subject. Actions built withoutSubject are checked with only the user and the
 * current department.
 */
package cz.sollania.portaro.inventory;

import cz.sollania.portaro.security.Action;

public class InventorySecurityActions {

    /**
     * This is checked by the inventories page data endpoint.
     */
    public static final Action<Void> INVENTORIES_SHOW = Action.withoutSubject("InventoriesShow");
    /**
     * It also guards reading the status of an inventory's execution and discardion.
     */
    public static final Action<Inventory> INVENTORY_SHOW = Action.withSubject("InventoryShow", Inventory.class);
    /**
     * It has no subject because the inventory does not exist yet when creation is checked.
     */
    public static final Action<Void> INVENTORY_CREATE = Action.withoutSubject("InventoryCreate");
    public static final Action<Inventory> INVENTORY_EDIT = Action.withSubject("InventoryEdit", Inventory.class);
    public static final Action<Inventory> INVENTORY_DELETE = Action.withSubject("InventoryDelete", Inventory.class);
    public static final Action<Inventory> INVENTORY_CLOSE = Action.withSubject("InventoryClose", Inventory.class);
    public static final Action<Inventory> START_INVENTORY_EXECUTION = Action.withSubject("StartInventoryExecution", Inventory.class);
    public static final Action<Inventory> STOP_INVENTORY_EXECUTION = Action.withSubject("StopInventoryExecution", Inventory.class);
    public static final Action<Inventory> START_INVENTORY_DISCARDION = Action.withSubject("StartInventoryDiscardion", Inventory.class);
    public static final Action<Inventory> STOP_INVENTORY_DISCARDION = Action.withSubject("StopInventoryDiscardion", Inventory.class);
    /**
     * Its subject is a Match rather than an Inventory, and it is checked by the manual fix
     * endpoint.
     */
    public static final Action<Match> MATCH_MANUAL_FIX = Action.withSubject("MatchManualFix", Match.class);

    /**
     * Výpis a vkládání načtení (captures) do revize.
     */
    public static final Action<Inventory> INVENTORY_CAPTURES_SHOW = Action.withSubject("InventoryCapturesShow", Inventory.class);
    public static final Action<Inventory> INVENTORY_CAPTURE_CREATE = Action.withSubject("InventoryCaptureCreate", Inventory.class);
}
