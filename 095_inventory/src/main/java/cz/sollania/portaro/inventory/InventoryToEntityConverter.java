/*
 * The domain Inventory is flattened column by column into an InventoryEntity. Nullable references
 * (locations, fond, last editor, department) become null. The creator is dereferenced without a
 * check, so an inventory must have one.
 */
package cz.sollania.portaro.inventory;

import cz.sollania.portaro.location.Location;

import java.util.stream.Collectors;

import org.springframework.core.convert.converter.Converter;

/**
 * Maps an inventory back to its hl_revi row; locations are stored as their ids joined by ";".
 */
public class InventoryToEntityConverter implements Converter<Inventory, InventoryEntity> {

    @Override
    public InventoryEntity convert(final Inventory inventory) {
        // For example, locations with ids 3 and 17 become "3;17", an empty list becomes an empty
        // string, and a null list stays null. A null includeIssues is stored as false.
        return new InventoryEntity(
                inventory.getId(),
                inventory.getName(),
                inventory.getLocations() == null ? null : inventory.getLocations().stream().map(Location::getId).map(String::valueOf).collect(Collectors.joining(";")),
                inventory.getFond() == null ? null : inventory.getFond().getId(),
                inventory.getSignaturePrefix(),
                inventory.getLastSignature(),
                inventory.getInventoryStatusId(),
                inventory.getDate(),
                inventory.getCreateDate(),
                inventory.getCloseDate(),
                inventory.getCreator().getId(),
                inventory.getLastEditor() == null ? null : inventory.getLastEditor().getId(),
                Boolean.TRUE.equals(inventory.getIncludeIssues()),
                inventory.getDepartment() == null ? null : inventory.getDepartment().getId(),
                inventory.getFirstAccessNumber(),
                inventory.getLastAccessNumber()
        );
    }
}
