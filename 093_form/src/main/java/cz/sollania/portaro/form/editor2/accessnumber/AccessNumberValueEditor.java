/*
 * Describes how a single access-number form field is edited: its editor type, id, name,
 * placeholder, disabled and visible flags, options, text validations and localizations. Lombok
 * makes it immutable, so every change returns a copy with one field replaced. The nullable fields
 * are read through getters that wrap them in Optional. The helper withers start from empty options
 * or validations when none are set, so calls can be chained without null checks.
 */
package cz.sollania.portaro.form.editor2.accessnumber;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.StaticProvider;
import cz.sollania.portaro.form.editor2.LocalizationsAwareValueEditor;
import cz.sollania.portaro.form.editor2.ValueEditorAliasType;
import cz.sollania.portaro.form.editor2.ValueEditorType;
import cz.sollania.portaro.form.editor2.text.TextValueEditorValidations;
import cz.sollania.portaro.form.validation.RemoteValidation;

import java.util.Map;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;
import lombok.With;

@Value
@With
@AllArgsConstructor
public class AccessNumberValueEditor implements LocalizationsAwareValueEditor<AccessNumberValueEditorOptions, TextValueEditorValidations, AccessNumberValueEditor> {

    /**
     * This is the only field Lombok null-checks, in the constructor and in withType; every other
     * field may be null and then reads as an empty Optional.
     */
    @NonNull
    ValueEditorType type;
    String editorId;
    String editorName;
    Text placeholder;
    Boolean disabled;
    @JsonProperty("isVisible")
    Boolean visible;
    AccessNumberValueEditorOptions options;
    TextValueEditorValidations validations;
    Map<String, Text> localizations;

    /**
     * The starting point for building an editor: the ACCESS_NUMBER alias type with every other
     * field null, filled in afterwards through the withers.
     */
    public static AccessNumberValueEditor getEmptyEditor() {
        return new AccessNumberValueEditor(ValueEditorAliasType.ACCESS_NUMBER, null, null, null, null, null, null, null, null);
    }

    @Override
    public Optional<String> getEditorId() {
        return Optional.ofNullable(editorId);
    }

    @Override
    public Optional<String> getEditorName() {
        return Optional.ofNullable(editorName);
    }

    @Override
    public Optional<Text> getPlaceholder() {
        return Optional.ofNullable(placeholder);
    }

    @Override
    public Optional<Boolean> getDisabled() {
        return Optional.ofNullable(disabled);
    }

    @Override
    public Optional<Boolean> getVisible() {
        return Optional.ofNullable(visible);
    }

    @Override
    public Optional<AccessNumberValueEditorOptions> getOptions() {
        return Optional.ofNullable(options);
    }

    @Override
    public Optional<TextValueEditorValidations> getValidations() {
        return Optional.ofNullable(validations);
    }

    /**
     * Reuses the existing options or, if there are none, empty options, and replaces only
     * canDoAction; a null argument is rejected by Lombok's null check.
     */
    public AccessNumberValueEditor withCanDoAction(@NonNull Boolean canDoAction) {
        return withOptions(getOptions().orElseGet(AccessNumberValueEditorOptions::getEmptyOptions)
                .withCanDoAction(canDoAction));
    }

    /**
     * Each validation helper follows the same pattern: it takes the current validations or empty
     * ones and changes one entry, so withRequired(true) followed by withMaxLength(50) keeps
     * required set.
     */
    public AccessNumberValueEditor withRequired(boolean required) {
        return withValidations(getValidations().orElseGet(TextValueEditorValidations::getEmptyValidations)
                .withRequired(required));
    }

    /**
     * Wraps the fixed int in a StaticProvider, so fixed and computed limits end up in the same
     * provider field as in the overload below.
     */
    public AccessNumberValueEditor withMaxLength(int maxLength) {
        return withValidations(getValidations().orElseGet(TextValueEditorValidations::getEmptyValidations)
                .withMaxlengthProvider(StaticProvider.of(maxLength)));
    }

    public AccessNumberValueEditor withMaxLength(Provider<Integer> maxLengthProvider) {
        return withValidations(getValidations().orElseGet(TextValueEditorValidations::getEmptyValidations)
                .withMaxlengthProvider(maxLengthProvider));
    }

    /**
     * The remote validation is first converted into the asynchronous validation form that the
     * validations object stores.
     */
    public AccessNumberValueEditor withRemoteValidation(RemoteValidation remoteValidation) {
        return withValidations(getValidations().orElseGet(TextValueEditorValidations::getEmptyValidations)
                .withAsync(remoteValidation.toValueEditorAsyncValidation()));
    }

    @Override
    public Optional<Map<String, Text>> getLocalizations() {
        return Optional.ofNullable(localizations);
    }

    /**
     * Passes this editor to the shared static helper of LocalizationsAwareValueEditor and returns
     * that helper's result.
     */
    @Override
    public AccessNumberValueEditor addLocalization(String messageKey, Text localization) {
        return LocalizationsAwareValueEditor.addLocalization(this, messageKey, localization);
    }
}
