/*
 * Rebuilds a domain Capture from a CaptureEntity by passing each stored id to an injected loader,
 * one lookup per reference. The inventory and capture way are looked up for every entity, but the
 * exemplar only when the entity holds an exemplar id.
 */
package cz.sollania.portaro.inventory;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.exemplar.ExemplarDescriptor;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.convert.converter.Converter;

@Slf4j
@RequiredArgsConstructor
public class CaptureFromDtoConverter implements Converter<CaptureEntity, Capture> {

    private final @NonNull ByIdLoadable<Inventory, Integer> inventoryLoader;
    private final @NonNull ByIdLoadable<? extends ExemplarDescriptor, Integer> exemplarLoader;
    private final @NonNull ByIdLoadable<CaptureWay, Integer> captureWayLoader;

    @Override
    public Capture convert(final CaptureEntity dto) {

        final Inventory inventory = this.inventoryLoader.getById(dto.getInventoryId());
        // An absent exemplar id gives null without calling the loader, and Capture accepts that as
        // no exemplar; a present id is loaded like the other references.
        final ExemplarDescriptor exemplar = dto.getExemplarId().map(this.exemplarLoader::getById).orElse(null);
        final CaptureWay captureWay = this.captureWayLoader.getById(dto.getCaptureWayId());

        return new Capture(
                dto.getId(),
                inventory,
                dto.getIdentifier(),
                exemplar,
                dto.getQuantity(),
                captureWay
        );
    }
}
