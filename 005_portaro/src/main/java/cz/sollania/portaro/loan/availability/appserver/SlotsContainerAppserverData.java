package cz.sollania.portaro.loan.availability.appserver;

import java.util.List;

import lombok.NonNull;

/**
 * Element {@code <slots>}: zda jsou sloty zapnuté, minimální a maximální počet slotů a samotné sloty.
 */
public record SlotsContainerAppserverData(
        boolean enabled,
        int min,
        int max,
        @NonNull List<SlotAppserverData> slots
) {}
