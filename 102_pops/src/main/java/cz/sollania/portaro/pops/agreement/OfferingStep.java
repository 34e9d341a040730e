/*
 * Records one offering step with whether it is done and feasible, and prints it with a tick or
 * cross.
 */
package cz.sollania.portaro.pops.agreement;

import lombok.NonNull;

public record OfferingStep(@NonNull OfferingStepType type, boolean done, boolean feasible) {

    @Override
    public String toString() {
        return type + "..." + (done ? "✔" : "✘") + " (" + (feasible ? "feasible" : "not feasible") + ")";
    }

}
