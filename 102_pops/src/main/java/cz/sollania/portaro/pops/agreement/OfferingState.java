/*
 * Holds the ordered offering steps of one supplier in one tender and finds a step by its type.
 */
package cz.sollania.portaro.pops.agreement;

import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;

import java.util.List;

import lombok.NonNull;

public record OfferingState(int tenderId, @NonNull List<OfferingStep> steps) {

    /**
     * Returns the first step of that type and throws ItemNotFoundException when the list holds
     * none.
     */
    public OfferingStep getStepOfType(OfferingStepType type) {
        return steps.stream().filter(offeringStep -> offeringStep.type() == type).findFirst().orElseThrow(() -> new ItemNotFoundException(OfferingStepType.class, type));
    }

}
