/*
 * Immutable description of a password editor: Lombok's @Value makes every field private and final,
 * and @With gives a copy method per field. Nullable fields are exposed through explicit getters
 * that return Optionals, which take the place of Lombok's plain getters. getEmptyEditor fixes the
 * type to PASSWORD and leaves the rest null. The convenience with-methods read the current
 * validations or options, start from an empty set when there is none, change one property and
 * return a new editor.
 */
package cz.sollania.portaro.form.editor2.password;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.StaticProvider;
import cz.sollania.portaro.form.editor2.BasicValueEditorType;
import cz.sollania.portaro.form.editor2.LocalizationsAwareValueEditor;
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
public class PasswordValueEditor
        implements LocalizationsAwareValueEditor<PasswordValueEditorOptions, TextValueEditorValidations, PasswordValueEditor> {

    /**
     * Lombok checks this in the constructor and in withType, so a null type throws a
     * NullPointerException.
     */
    @NonNull
    ValueEditorType type;

    String editorId;

    String editorName;

    Text placeholder;

    Boolean disabled;

    /**
     * Jackson reads and writes this property under the name isVisible.
     */
    @JsonProperty(value = "isVisible")
    Boolean visible;

    PasswordValueEditorOptions options;

    TextValueEditorValidations validations;

    Map<String, Text> localizations;

    public static PasswordValueEditor getEmptyEditor() {
        // The eight nulls are editorId, editorName, placeholder, disabled, visible, options,
        // validations and localizations, in the constructor's field order.
        return new PasswordValueEditor(BasicValueEditorType.PASSWORD, null, null, null,
                null, null, null, null, null);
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
    public Optional<PasswordValueEditorOptions> getOptions() {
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
    public PasswordValueEditor addLocalization(String messageKey, Text localization) {
        // Delegates to the interface's static helper, which returns the editor with the
        // localization added.
        return LocalizationsAwareValueEditor.addLocalization(this, messageKey, localization);
    }

    public PasswordValueEditor withRequired(Boolean required) {
        // Keeps any validations already set, such as a pattern, and only replaces the required
        // flag; without the orElseGet the first call on an empty editor would have nothing to
        // modify.
        return this.withValidations(getValidations()
                .orElseGet(TextValueEditorValidations::getEmptyValidations).withRequired(required));
    }

    public PasswordValueEditor withMaxLength(Integer maxLength) {
        // A fixed number is wrapped in a StaticProvider, so both overloads store the same
        // provider-based max length.
        return this.withValidations(getValidations()
                .orElseGet(TextValueEditorValidations::getEmptyValidations).withMaxlengthProvider(StaticProvider.of(maxLength)));
    }

    public PasswordValueEditor withMaxLength(Provider<Integer> maxLengthProvider) {
        // Takes a provider so the limit can be worked out when it is read rather than when the
        // editor is built.
        return this.withValidations(getValidations()
                .orElseGet(TextValueEditorValidations::getEmptyValidations).withMaxlengthProvider(maxLengthProvider));
    }

    public PasswordValueEditor withRemoteValidation(RemoteValidation remoteValidation) {
        // remoteValidation must not be null, since it is dereferenced to build the async
        // validation.
        return this.withValidations(getValidations()
                .orElseGet(TextValueEditorValidations::getEmptyValidations)
                .withAsync(remoteValidation.toValueEditorAsyncValidation()));
    }

    public PasswordValueEditor withConfirmation(Boolean confirmation) {
        // Changes options, not validations; from an empty editor it yields options whose
        // withConfirmation is the given value.
        return this.withOptions(getOptions()
                .orElseGet(PasswordValueEditorOptions::getEmptyOptions)
                .withWithConfirmation(confirmation));
    }

    public PasswordValueEditor withPattern(String pattern) {
        return this.withValidations(getValidations()
                .orElseGet(TextValueEditorValidations::getEmptyValidations)
                .withPattern(pattern));
    }
}
