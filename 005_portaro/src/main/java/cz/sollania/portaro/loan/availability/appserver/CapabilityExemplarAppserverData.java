package cz.sollania.portaro.loan.availability.appserver;

import lombok.NonNull;

/**
 * Exemplář, kterým appserver schopnost na slotu zajišťuje.
 */
public record CapabilityExemplarAppserverData(
        @NonNull Integer exemplarId
) {}
