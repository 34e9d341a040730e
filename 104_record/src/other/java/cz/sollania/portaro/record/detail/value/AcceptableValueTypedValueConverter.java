/*
 * Turns a raw string command into an acceptable-value holder. It trims the string, looks the
 * result up as an id in the injected loader, and uses the loaded item's id as the label and its
 * text as the display text.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class AcceptableValueTypedValueConverter implements TypedFieldValueConverter<StringValueCommand, AcceptableValueFieldValueHolder> {

    @NonNull
    private final ByIdLoadable<LabeledIdentified<String>, String> acceptableValuesLoader;

    @NonNull
    @Override
    public AcceptableValueFieldValueHolder convert(@NonNull StringValueCommand command) {
        // Trimming first means input such as " a " is looked up as "a".
        String trimmedIntro = command.raw().trim();
        LabeledIdentified<String> acceptableValue = getAcceptableValue(trimmedIntro);
        return new AcceptableValueFieldValueHolder(
                acceptableValue,
                acceptableValue.getId(),
                acceptableValue.getText()
        );
    }

    private LabeledIdentified<String> getAcceptableValue(String acceptableValueId){
        return acceptableValuesLoader.getById(acceptableValueId);
    }

}
