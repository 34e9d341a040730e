/*
 * The data the inventories page needs is served in a single GET. After the INVENTORIES_SHOW check,
 * it either returns two empty lists when exports are switched off, or loads export descriptors by
 * tag. One list is tagged "inventory" and the other "searched-matches".
 */
package cz.sollania.portaro.inventory.api;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.export.ExportDescriptor;
import cz.sollania.portaro.export.ExportDescriptorLoader;
import cz.sollania.portaro.inventory.InventorySecurityActions;
import cz.sollania.portaro.web.GenericApiController;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Data of the inventories page: the exports offered for an inventory and for searched matches
 * (none when the exports feature is off).
 */
@RequestMapping("/api/inventories-page")
@ResponseBody
@RequiredArgsConstructor
public class InventoryPageApiController extends GenericApiController {

    @NonNull private final Provider<@NonNull Boolean> exportsEnabledProvider;
    @NonNull private final ExportDescriptorLoader exportDescriptorLoader;

    @GetMapping
    public InventoryPageData getPageData(@CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        // The permission is checked before the switch is read, so an unauthorised request fails
        // whatever the switch says.
        securityManager.throwIfCannot(InventorySecurityActions.INVENTORIES_SHOW, currentAuth, ctx);
        // The switch is read through the provider on each call. When it is false, no descriptors
        // are loaded at all.
        if (!exportsEnabledProvider.get()) {
            return new InventoryPageData(List.of(), List.of());
        }
        return new InventoryPageData(
                exportDescriptorLoader.getAllByTags(List.of("inventory")),
                exportDescriptorLoader.getAllByTags(List.of("searched-matches"))
        );
    }

    /**
     * Empty lists stand for the disabled case, so the client gets the same shape of data either
     * way.
     */
    public record InventoryPageData(@NonNull List<ExportDescriptor> inventoryExports, @NonNull List<ExportDescriptor> searchedMatchesExports) {}
}
