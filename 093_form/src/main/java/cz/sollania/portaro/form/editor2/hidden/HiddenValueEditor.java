/*
 * Describes a hidden form field as an immutable value holding an id, a name, a placeholder,
 * disabled and visible flags, options and validations. Nullable fields are exposed through
 * Optional getters. The Lombok with-methods return changed copies, and withRequired builds on them
 * to set the required flag without altering the original editor.
 */
package cz.sollania.portaro.form.editor2.hidden;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.form.editor2.BasicValueEditorType;
import cz.sollania.portaro.form.editor2.DefaultValueEditorValidations;
import cz.sollania.portaro.form.editor2.ValueEditor;
import cz.sollania.portaro.form.editor2.ValueEditorOptions;
import cz.sollania.portaro.form.editor2.ValueEditorType;
import cz.sollania.portaro.form.editor2.ValueEditorValidations;

import java.beans.ConstructorProperties;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;
import lombok.With;

@Value
@With
@AllArgsConstructor(onConstructor_ = @ConstructorProperties({
        "type", "editorId", "editorName", "placeholder", "disabled", "visible", "options", "validations"
}))
public class HiddenValueEditor implements ValueEditor<ValueEditorOptions, ValueEditorValidations, HiddenValueEditor> {

    public static HiddenValueEditor getEmptyEditor() {
        // Only the type is set, so every Optional getter returns empty; a different type can still
        // be given through the constructor or withType.
        return new HiddenValueEditor(BasicValueEditorType.HIDDEN, null, null, null, null, null, null, null);
    }

    // Lombok adds a null check here, so constructing or copying with a null type throws
    // NullPointerException.
    @NonNull
    ValueEditorType type;
    String editorId;
    String editorName;
    Text placeholder;
    Boolean disabled;

    // Serialized under the JSON key isVisible instead of visible.
    @JsonProperty("isVisible")
    Boolean visible;

    ValueEditorOptions options;
    ValueEditorValidations validations;

    @Override
    public Optional<String> getEditorId() {
        return Optional.ofNullable(this.editorId);
    }

    @Override
    public Optional<String> getEditorName() {
        return Optional.ofNullable(this.editorName);
    }

    @Override
    public Optional<Text> getPlaceholder() {
        return Optional.ofNullable(this.placeholder);
    }

    @Override
    public Optional<Boolean> getDisabled() {
        return Optional.ofNullable(this.disabled);
    }

    @Override
    public Optional<Boolean> getVisible() {
        return Optional.ofNullable(this.visible);
    }

    @Override
    public Optional<ValueEditorOptions> getOptions() {
        return Optional.ofNullable(this.options);
    }

    @Override
    public Optional<ValueEditorValidations> getValidations() {
        return Optional.ofNullable(this.validations);
    }

    public HiddenValueEditor withRequired(boolean required) {
        // When no validations are set, starts from the default empty validations, so the result
        // carries only the required flag.
        return this.withValidations(this.getValidations()
                .orElseGet(DefaultValueEditorValidations::getEmptyValidations)
                .withRequired(required)
        );
    }

}
