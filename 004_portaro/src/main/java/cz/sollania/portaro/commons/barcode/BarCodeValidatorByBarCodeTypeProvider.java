/*
 * Maps barcode types to validators for lookup by type. registerValidator changes this instance and
 * returns it for chaining, while withAdditionalValidator copies all entries into a fresh instance,
 * adds one more and leaves this one unchanged.
 */
package cz.sollania.portaro.commons.barcode;

import java.util.HashMap;
import java.util.Map;

import lombok.NoArgsConstructor;
import lombok.NonNull;

@NoArgsConstructor
public class BarCodeValidatorByBarCodeTypeProvider {

    @NonNull
    private final Map<BarCodeType, BarCodeValidator> registeredValidators = new HashMap<>();

    public BarCodeValidator getByType(BarCodeType type) {
        // An unregistered type throws IllegalArgumentException rather than returning null.
        if (!registeredValidators.containsKey(type)) {
            throw new IllegalArgumentException(String.format("Missing validator for required barcode type %s", type));
        }
        return registeredValidators.get(type);
    }

    public BarCodeValidatorByBarCodeTypeProvider registerValidator(BarCodeType type, BarCodeValidator validator) {
        registeredValidators.put(type, validator);
        return this;
    }

    public BarCodeValidatorByBarCodeTypeProvider withAdditionalValidator(BarCodeType type, BarCodeValidator validator) {
        final BarCodeValidatorByBarCodeTypeProvider copy = new BarCodeValidatorByBarCodeTypeProvider();
        registeredValidators.forEach(copy::registerValidator);
        // Runs after the copy, so it replaces any copied entry for the same type.
        copy.registerValidator(type, validator);
        return copy;
    }
}
