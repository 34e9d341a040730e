/*
 * Immutable description of a text value editor that Jackson writes to JSON. Lombok generates
 * getters, a constructor whose parameter names are declared through ConstructorProperties, and a
 * with method for each field that returns a changed copy. Nullable fields are exposed through
 * Optional getters. The convenience with methods below change the nested options or validations
 * and create empty ones when none exist yet, so calls can be chained straight from getEmptyEditor.
 */
package cz.sollania.portaro.form.editor2.text;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.StaticProvider;
import cz.sollania.portaro.form.editor2.BasicValueEditorType;
import cz.sollania.portaro.form.editor2.LocalizationsAwareValueEditor;
import cz.sollania.portaro.form.editor2.ValueEditorType;
import cz.sollania.portaro.form.validation.RemoteValidation;

import java.beans.ConstructorProperties;
import java.util.Map;
import java.util.Optional;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Value;
import lombok.With;

@Getter
@Value
@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties({"type", "editorId", "editorName", "placeholder", "disabled", "visible", "options", "validations", "localizations"})))
@With
public class TextValueEditor implements LocalizationsAwareValueEditor<TextValueEditorOptions, TextValueEditorValidations, TextValueEditor> {

    // The only field Lombok checks for null. It holds the editor kind, which is separate from the
    // text sub-type kept in the options.
    @Getter(onMethod_ = @Override)
    @NonNull ValueEditorType type;
    String editorId;
    String editorName;
    Text placeholder;
    Boolean disabled;
    // Written to and read from JSON under the name isVisible instead of visible.
    @JsonProperty("isVisible") Boolean visible;
    TextValueEditorOptions options;
    TextValueEditorValidations validations;
    Map<String, Text> localizations;

    // Starts with the kind TEXT and every other field null, so each Optional getter returns empty.
    public static TextValueEditor getEmptyEditor() {
        return new TextValueEditor(BasicValueEditorType.TEXT, null, null, null, null, null, null, null, null);
    }

    // These overrides replace the Lombok getters, so absent values come back as empty Optionals
    // instead of null.
    @Override public Optional<String> getEditorId() {
        return Optional.ofNullable(editorId);
    }
    @Override public Optional<String> getEditorName() {
        return Optional.ofNullable(editorName);
    }
    @Override public Optional<Text> getPlaceholder() {
        return Optional.ofNullable(placeholder);
    }
    @Override public Optional<Boolean> getDisabled() {
        return Optional.ofNullable(disabled);
    }
    @Override public Optional<Boolean> getVisible() {
        return Optional.ofNullable(visible);
    }
    @Override public Optional<TextValueEditorOptions> getOptions() {
        return Optional.ofNullable(options);
    }
    @Override public Optional<TextValueEditorValidations> getValidations() {
        return Optional.ofNullable(validations);
    }
    @Override public Optional<Map<String, Text>> getLocalizations() { return Optional.ofNullable(localizations); }

    // Returns whatever the interface's static helper returns; this editor itself is not changed.
    @Override public TextValueEditor addLocalization(String messageKey, Text localization) { return LocalizationsAwareValueEditor.addLocalization(this, messageKey, localization); }

    // Each validation helper builds on the existing validations, or on empty ones when none are
    // set, so the first call on a fresh editor creates them.
    public TextValueEditor withRequired(boolean required) {
        return withValidations(
                getValidations().orElseGet(TextValueEditorValidations::getEmptyValidations).withRequired(required)
        );
    }
    public TextValueEditor withPatternValidation(String regex) {
        return withValidations(
                getValidations().orElseGet(TextValueEditorValidations::getEmptyValidations).withPattern(regex)
        );
    }
    // Options work the same way: absent options are replaced by empty ones before the single
    // setting is applied.
    public TextValueEditor withTextEditorType(TextValueEditorType type) {
        return withOptions(getOptions().orElseGet(TextValueEditorOptions::getEmptyOptions).withType(type));
    }
    public TextValueEditor withPrefix(@NonNull String prefix) {
        return withOptions(getOptions().orElseGet(TextValueEditorOptions::getEmptyOptions).withPrefix(prefix));
    }
    public TextValueEditor withSuffix(@NonNull String suffix) {
        return withOptions(getOptions().orElseGet(TextValueEditorOptions::getEmptyOptions).withSuffix(suffix));
    }
    public TextValueEditor withIncludePrefixAndSuffixToModel(@NonNull Boolean includePrefixAndSuffixToModel) {
        return withOptions(getOptions().orElseGet(TextValueEditorOptions::getEmptyOptions).withIncludePrefixAndSuffixToModel(includePrefixAndSuffixToModel));
    }
    // Falls back to TEXT both when no options exist and when the options hold no type. It is kept
    // out of JSON so the options' type is not written twice.
    @JsonIgnore public TextValueEditorType getTextEditorType() {
        return getOptions().map(options -> options.getType().orElse(TextValueEditorType.TEXT)).orElse(TextValueEditorType.TEXT);
    }
    // The raw Provider cast lets an integer provider fill the validations slot; for example, a
    // minimum of 3 becomes a static provider of 3.
    public TextValueEditor withMinLength(int minLength) {
        return withValidations(
                getValidations().orElseGet(TextValueEditorValidations::getEmptyValidations).withMinlengthProvider((Provider) StaticProvider.of(minLength))
        );
    }
    public TextValueEditor withMaxLength(int maxLength) {
        return withValidations(
                getValidations().orElseGet(TextValueEditorValidations::getEmptyValidations).withMaxlengthProvider((Provider) StaticProvider.of(maxLength))
        );
    }
    // This overload takes any provider, instead of a fixed number wrapped in a static provider.
    public TextValueEditor withMaxLength(Provider<Integer> maxLengthProvider) {
        return withValidations(
                getValidations().orElseGet(TextValueEditorValidations::getEmptyValidations).withMaxlengthProvider(maxLengthProvider)
        );
    }

    // The remote validation is converted to its async form and stored as the async entry of the
    // validations; a null argument throws here.
    public TextValueEditor withRemoteValidation(RemoteValidation remoteValidation) {
        return withValidations(
                getValidations().orElseGet(TextValueEditorValidations::getEmptyValidations).withAsync(remoteValidation.toValueEditorAsyncValidation())
        );
    }
}
