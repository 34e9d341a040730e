/*
 * Describes a text form editor as an immutable value holding its display settings, options,
 * validations and localized messages. It is built by chaining with-methods, each of which returns
 * a new instance. Lombok generates the constructor and the with-methods, and the hand-written
 * getters wrap each nullable field in Optional. The validation helpers read the current
 * validations or fall back to empty ones, change one setting and store the result, so chained
 * calls add up instead of replacing each other. Request parameters live in the options object and
 * are edited the same way.
 */
package cz.sollania.portaro.form.editor2.cardnumber;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.StaticProvider;
import cz.sollania.portaro.form.editor2.BasicValueEditorType;
import cz.sollania.portaro.form.editor2.LocalizationsAwareValueEditor;
import cz.sollania.portaro.form.editor2.ValueEditorType;
import cz.sollania.portaro.form.editor2.text.TextValueEditorValidations;
import cz.sollania.portaro.form.validation.RemoteValidation;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;
import lombok.With;

@Value
@With
@AllArgsConstructor
public class GenerableTextValueEditor
        implements LocalizationsAwareValueEditor<GenerableTextValueEditorOptions, TextValueEditorValidations, GenerableTextValueEditor> {
    /**
     * Lombok's NonNull makes the constructor and withType throw NullPointerException on null;
     * every other field may be null, meaning unset.
     */
    @NonNull
    ValueEditorType type;

    String editorId;
    String editorName;
    Text placeholder;
    Boolean disabled;
    /**
     * Jackson exposes this property under the name isVisible.
     */
    @JsonProperty("isVisible")
    Boolean visible;

    GenerableTextValueEditorOptions options;
    TextValueEditorValidations validations;

    Map<String, Text> localizations;

    /**
     * Starting point for building: only the type is set and all eight other fields are null, so
     * every Optional getter returns empty.
     */
    public static GenerableTextValueEditor getEmptyEditor() {
        return new GenerableTextValueEditor(BasicValueEditorType.GENERABLE_TEXT, null, null,
                null, null, null, null, null, null);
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
    public Optional<GenerableTextValueEditorOptions> getOptions() {
        return Optional.ofNullable(options);
    }

    @Override
    public Optional<TextValueEditorValidations> getValidations() {
        return Optional.ofNullable(validations);
    }

    @Override
    public Optional<Map<String, Text>> getLocalizations() {
        return Optional.ofNullable(localizations);
    }

    @Override
    public GenerableTextValueEditor addLocalization(String messageKey, Text localization) {
        // Delegates to the interface's static helper, passing this editor so the result is built
        // from its current state.
        return LocalizationsAwareValueEditor.addLocalization(this, messageKey, localization);
    }

    public GenerableTextValueEditor withRequired(boolean required) {
        // Example: getEmptyEditor().withRequired(true).withMaxLength(10) ends with validations
        // holding both required and the max length, because the second call starts from the
        // validations the first call stored.
        return withValidations(getValidations().orElseGet(TextValueEditorValidations::getEmptyValidations).withRequired(required));
    }

    public GenerableTextValueEditor withMaxLength(int maxLength) {
        // The fixed number is wrapped in a StaticProvider, so both overloads store the max length
        // as a provider.
        return withValidations(getValidations().orElseGet(TextValueEditorValidations::getEmptyValidations).withMaxlengthProvider(StaticProvider.of(maxLength)));
    }

    public GenerableTextValueEditor withMaxLength(Provider<Integer> maxLengthProvider) {
        return withValidations(getValidations().orElseGet(TextValueEditorValidations::getEmptyValidations).withMaxlengthProvider(maxLengthProvider));
    }

    public GenerableTextValueEditor withPatternValidation(String regex) {
        return withValidations(getValidations().orElseGet(TextValueEditorValidations::getEmptyValidations).withPattern(regex));
    }

    public GenerableTextValueEditor withRemoteValidation(RemoteValidation remoteValidation) {
        // The remote validation is converted to an async validation and stored in the validations'
        // async slot.
        return withValidations(getValidations().orElseGet(TextValueEditorValidations::getEmptyValidations).withAsync(remoteValidation.toValueEditorAsyncValidation()));
    }

    public GenerableTextValueEditor withAdditionalParameters(Map<String, Object> requestParameters) {
        // Replaces the whole request parameter map rather than merging into it;
        // addRequestParameter adds a single entry.
        return withOptions(getOptions().orElseGet(GenerableTextValueEditorOptions::getEmptyOptions).withRequestParameters(requestParameters));
    }

    public GenerableTextValueEditor addRequestParameter(String name, Object value) {
        // Falls back to a new HashMap when there are no options or they hold no map; a repeated
        // name overwrites the earlier value through Map.put.
        final var requestParameters = getOptions()
                .flatMap(GenerableTextValueEditorOptions::getRequestParameters).orElseGet(HashMap::new);

        requestParameters.put(name, value);

        return withAdditionalParameters(requestParameters);
    }
}
