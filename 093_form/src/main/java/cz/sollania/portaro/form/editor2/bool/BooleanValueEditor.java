/*
 * Immutable description of a boolean form editor. Every field except type may be null, and the
 * Optional getters report a null field as empty. Lombok's @With makes copies with one field
 * changed, so the resolver builds an editor by chaining these copies from an empty start.
 */
package cz.sollania.portaro.form.editor2.bool;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.form.editor2.BasicValueEditorType;
import cz.sollania.portaro.form.editor2.LocalizationsAwareValueEditor;
import cz.sollania.portaro.form.editor2.ValueEditorType;
import cz.sollania.portaro.form.editor2.ValueEditorValidations;

import java.beans.ConstructorProperties;
import java.util.Map;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;
import lombok.With;

@Getter
@With
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"type", "editorId", "editorName", "placeholder", "disabled", "visible", "options", "validations", "localizations"})))
@EqualsAndHashCode
@ToString
public final class BooleanValueEditor implements LocalizationsAwareValueEditor<BooleanValueEditorOptions, ValueEditorValidations, BooleanValueEditor> {

    // This is the only field Lombok checks for null in the constructor and in withType.
    @NonNull
    private final ValueEditorType type;
    private final String editorId;
    private final String editorName;
    private final Text placeholder;
    private final Boolean disabled;
    // The JSON property is named "isVisible", not "visible".
    @JsonProperty("isVisible")
    private final Boolean visible;
    private final BooleanValueEditorOptions options;
    private final ValueEditorValidations validations;
    private final Map<String, Text> localizations;

    // This is the starting point for the resolver: the type is BOOLEAN and all eight other fields
    // are null.
    public static BooleanValueEditor getEmptyEditor() {
        return new BooleanValueEditor(BasicValueEditorType.BOOLEAN, null, null, null, null, null, null, null, null);
    }

    // The explicit getters replace the ones @Getter would generate for these fields and wrap the
    // nullable value in Optional.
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
    public Optional<BooleanValueEditorOptions> getOptions() {
        return Optional.ofNullable(options);
    }

    @Override
    public Optional<ValueEditorValidations> getValidations() {
        return Optional.ofNullable(validations);
    }

    @Override
    public Optional<Map<String, Text>> getLocalizations() {
        return Optional.ofNullable(localizations);
    }

    // Delegates to the interface's static helper. The caller must keep the returned editor,
    // because this object's fields are final.
    @Override
    public BooleanValueEditor addLocalization(String messageKey, Text localization) {
        return LocalizationsAwareValueEditor.addLocalization(this, messageKey, localization);
    }

}
