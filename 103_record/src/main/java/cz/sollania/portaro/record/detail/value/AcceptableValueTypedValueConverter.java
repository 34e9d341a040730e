/*
 * Turns a string command into an acceptable-value field payload. It trims the string, loads the
 * acceptable value with that id through the injected loader, and wraps it with the target field's
 * record/fond pair as its only origin.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.detail.spec.RecordFieldId;

import java.util.Set;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class AcceptableValueTypedValueConverter
        implements TypedFieldValueConverter<StringValueCommand, FieldPayload<AcceptableValueFieldValue<LabeledIdentified<?>>>, AcceptableValueFieldValue<LabeledIdentified<?>>> {

    @lombok.NonNull
    private final ByIdLoadable<? extends LabeledIdentified<?>, String> acceptableValuesLoader;

    @NonNull
    @Override
    public FieldPayload<AcceptableValueFieldValue<LabeledIdentified<?>>> convert(@lombok.NonNull StringValueCommand command,
                                                                                         @lombok.NonNull FieldType<?> fieldType,
                                                                                         @lombok.NonNull RecordFieldId fieldId) {

        // Trimming keeps surrounding whitespace out of the lookup, so " 5 " is looked up as "5".
        LabeledIdentified<?> acceptableValue = getAcceptableValue(command.value().trim());
        // The field type parameter is not consulted; only the record/fond pair of the field id is
        // used.
        return FieldPayload.of(AcceptableValueFieldValue.ofSomeIdentified(acceptableValue, Set.of(fieldId.recordIdFondPair())));
    }

    private LabeledIdentified<?> getAcceptableValue(String acceptableValueId) {
        // What happens when no acceptable value has this id is decided by the loader.
        return acceptableValuesLoader.getById(acceptableValueId);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
