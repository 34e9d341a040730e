/*
 * Immutable description of a scannable-text form editor, with optional settings kept in nullable
 * fields and exposed as Optionals. Lombok's @With gives copy-on-change setters. The extra
 * with-methods build on them: each takes the current validations or options, or an empty instance
 * if there are none, changes one setting and returns a new editor. Calls can therefore be chained
 * without losing earlier settings, which is how the resolver fills an editor that starts from
 * getEmptyEditor.
 */
package cz.sollania.portaro.form.editor2.scannabletext;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.StaticProvider;
import cz.sollania.portaro.form.editor2.BasicValueEditorType;
import cz.sollania.portaro.form.editor2.LocalizationsAwareValueEditor;
import cz.sollania.portaro.form.editor2.ValueEditorType;
import cz.sollania.portaro.form.editor2.text.TextValueEditorValidations;
import cz.sollania.portaro.form.validation.RemoteValidation;

import java.beans.ConstructorProperties;
import java.util.Map;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;
import lombok.With;

/**
 * Lombok generates getters, equals and one with-method per field, plus an all-args constructor
 * whose parameter names are published through ConstructorProperties in the order listed.
 */
@Value
@With
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"type", "editorId", "editorName", "placeholder", "disabled", "visible", "options", "validations", "localizations"})))
public class ScannableTextValueEditor implements LocalizationsAwareValueEditor<ScannableTextValueEditorOptions, TextValueEditorValidations, ScannableTextValueEditor> {

    // The only required field; Lombok's NonNull makes the constructor and withType reject null.
    @NonNull
    ValueEditorType type;
    String editorId;
    String editorName;
    Text placeholder;
    Boolean disabled;
    // Serialized as isVisible rather than visible.
    @JsonProperty("isVisible")
    Boolean visible;
    ScannableTextValueEditorOptions options;
    TextValueEditorValidations validations;
    Map<String, Text> localizations;

    // Only the type is set; every other field is null, so the Optional getters below report them
    // as absent.
    public static ScannableTextValueEditor getEmptyEditor() {
        return new ScannableTextValueEditor(BasicValueEditorType.SCANNABLE_TEXT, null, null, null, null, null, null, null, null);
    }

    // These overrides replace Lombok's plain getters, wrapping the nullable fields in Optional as
    // the interface expects.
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
    public Optional<ScannableTextValueEditorOptions> getOptions() {
        return Optional.ofNullable(options);
    }

    @Override
    public Optional<TextValueEditorValidations> getValidations() {
        return Optional.ofNullable(validations);
    }

    // Keeps any existing validations and starts from the empty set only when there are none, so
    // withRequired(true).withMaxLength(10) carries both rules.
    public ScannableTextValueEditor withRequired(boolean required) {
        return withValidations(getValidations().orElseGet(TextValueEditorValidations::getEmptyValidations)
                .withRequired(required));
    }

    public ScannableTextValueEditor withMinLength(int minLength) {
        return withValidations(getValidations().orElseGet(TextValueEditorValidations::getEmptyValidations)
                .withMinlengthProvider(StaticProvider.of(minLength)));
    }

    public ScannableTextValueEditor withMaxLength(int maxLength) {
        return withValidations(getValidations().orElseGet(TextValueEditorValidations::getEmptyValidations)
                .withMaxlengthProvider(StaticProvider.of(maxLength)));
    }

    // This overload lets the maximum come from a provider; the int variant above wraps its fixed
    // number in StaticProvider.
    public ScannableTextValueEditor withMaxLength(Provider<Integer> maxLengthProvider) {
        return withValidations(getValidations().orElseGet(TextValueEditorValidations::getEmptyValidations)
                .withMaxlengthProvider(maxLengthProvider));
    }

    public ScannableTextValueEditor withPatternValidation(String regex) {
        return withValidations(getValidations().orElseGet(TextValueEditorValidations::getEmptyValidations)
                .withPattern(regex));
    }

    // The remote validation is converted to the editor's async validation form before it is
    // stored.
    public ScannableTextValueEditor withRemoteValidation(RemoteValidation remoteValidation) {
        return withValidations(getValidations().orElseGet(TextValueEditorValidations::getEmptyValidations)
                .withAsync(remoteValidation.toValueEditorAsyncValidation()));
    }

    @Override
    public Optional<Map<String, Text>> getLocalizations() {
        return Optional.ofNullable(localizations);
    }

    // Delegates to the interface's static helper, which receives this editor and returns the
    // editor it builds.
    @Override
    public ScannableTextValueEditor addLocalization(String messageKey, Text localization) {
        return LocalizationsAwareValueEditor.addLocalization(this, messageKey, localization);
    }

    // Same pattern as the validation helpers, but for options: the other flag survives because the
    // existing options object is copied, not replaced.
    public ScannableTextValueEditor withAutosubmit(Boolean autosubmit) {
        return withOptions(getOptions().orElseGet(ScannableTextValueEditorOptions::getEmptyOptions)
                .withAutosubmit(autosubmit));
    }

    public ScannableTextValueEditor withAllowedAutomaticStart(Boolean allowedAutomaticStart) {
        return withOptions(getOptions().orElseGet(ScannableTextValueEditorOptions::getEmptyOptions)
                .withAllowedAutomaticStart(allowedAutomaticStart));
    }

}
