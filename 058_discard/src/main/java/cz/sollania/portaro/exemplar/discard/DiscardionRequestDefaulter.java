/*
 * Sets the discard number of a request to the id of the first value from the sequence provider,
 * and returns a copy made by withDiscardNumber. The department argument is not used.
 */
package cz.sollania.portaro.exemplar.discard;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.object.TypedDepartmentedObjectModifier;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class DiscardionRequestDefaulter implements TypedDepartmentedObjectModifier<DiscardionRequest> {

    @NonNull
    private final AllValuesProvider<LabeledIdentified<String>> discardNumberSequenceProvider;

    @Override
    public DiscardionRequest modify(DiscardionRequest discardionRequest, Department ctx) {
        // If the provider returns an empty list, get(0) throws. Any number already on the request
        // is overwritten.
        return discardionRequest.withDiscardNumber(discardNumberSequenceProvider.getAll().get(0).getId());
    }
}
