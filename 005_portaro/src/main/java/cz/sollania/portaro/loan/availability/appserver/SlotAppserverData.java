package cz.sollania.portaro.loan.availability.appserver;

import cz.sollania.portaro.commons.date.NotEmptyBoundedDatetimeRange;

import java.util.List;

import lombok.NonNull;

/**
 * Element {@code <slot>}: časový slot a schopnosti na něm.
 */
public record SlotAppserverData(
        @NonNull String id,
        @NonNull NotEmptyBoundedDatetimeRange period,
        @NonNull List<VisitOrderCapabilityAppserverData> capabilities
) {}
