/*
 * Describes a form-field editor for Velocity template text as an immutable value object, reusing
 * the text editor's option and validation types. Every field except the type may be null, and each
 * getter wraps its field in an Optional so callers see absence rather than null. Changes go
 * through the Lombok-generated with-methods, which return a new instance and leave the original
 * untouched. getEmptyEditor gives a starting point that carries only the type, and callers fill it
 * in step by step.
 */
package cz.sollania.portaro.form.editor2.velocitytemplate;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.form.editor2.LocalizationsAwareValueEditor;
import cz.sollania.portaro.form.editor2.ValueEditorAliasType;
import cz.sollania.portaro.form.editor2.ValueEditorType;
import cz.sollania.portaro.form.editor2.text.TextValueEditorOptions;
import cz.sollania.portaro.form.editor2.text.TextValueEditorValidations;

import java.util.Map;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;
import lombok.With;

@Getter
@EqualsAndHashCode
@ToString
@With
@AllArgsConstructor
public final class VelocityTemplateValueEditor implements LocalizationsAwareValueEditor<TextValueEditorOptions, TextValueEditorValidations, VelocityTemplateValueEditor> {

    @NonNull
    private final ValueEditorType type;
    private final String editorId;
    private final String editorName;
    private final Text placeholder;
    private final Boolean disabled;

    /**
     * Jackson writes this field under the name "isVisible" instead of "visible".
     */
    @JsonProperty(value = "isVisible")
    private final Boolean visible;

    private final TextValueEditorOptions options;

    private final TextValueEditorValidations validations;

    private final Map<String, Text> localizations;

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
    public Optional<TextValueEditorOptions> getOptions() {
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

    /**
     * Delegates to the interface's static helper so the result comes back typed as this editor
     * class rather than as the interface.
     */
    @Override
    public VelocityTemplateValueEditor addLocalization(String messageKey, Text localization) {
        return LocalizationsAwareValueEditor.addLocalization(this, messageKey, localization);
    }

    /**
     * Keeps any existing validations and changes only the required flag, starting from the empty
     * validations when none are set; the result is a new editor.
     */
    public VelocityTemplateValueEditor withRequired(boolean required) {
        return withValidations(getValidations().orElseGet(TextValueEditorValidations::getEmptyValidations)
                .withRequired(required));
    }

    /**
     * Every field except the type is null here, so each Optional getter returns empty until a
     * with-method sets a value.
     */
    public static VelocityTemplateValueEditor getEmptyEditor() {
        return new VelocityTemplateValueEditor(ValueEditorAliasType.VELOCITY_TEMPLATE, null, null, null, null,
                null, null, null, null);
    }

}
