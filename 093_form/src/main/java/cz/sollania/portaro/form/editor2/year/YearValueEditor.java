/*
 * Describes a year form-field editor as an immutable value object, built the same way as the other
 * editors in this package. Nullable fields are exposed through Optional getters, and each change
 * goes through a Lombok with-method that returns a new instance. Its validations are
 * year-specific, while its options are the general editor options. The resolver starts from
 * getEmptyEditor and layers the name, validations, options and description on top.
 */
package cz.sollania.portaro.form.editor2.year;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.form.editor2.BasicValueEditorType;
import cz.sollania.portaro.form.editor2.LocalizationsAwareValueEditor;
import cz.sollania.portaro.form.editor2.ValueEditorOptions;
import cz.sollania.portaro.form.editor2.ValueEditorType;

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
public final class YearValueEditor implements LocalizationsAwareValueEditor<ValueEditorOptions, YearValueEditorValidations, YearValueEditor> {

    /**
     * Lombok makes the constructor and withType reject a null type with a NullPointerException.
     */
    @NonNull
    private final ValueEditorType type;
    private final String editorId;
    private final String editorName;
    private final Text placeholder;
    private final Boolean disabled;

    /**
     * Serialized by Jackson as "isVisible".
     */
    @JsonProperty(value = "isVisible")
    private final Boolean visible;

    private final ValueEditorOptions options;

    /**
     * This stays null unless a validation rule was found; the resolver does not attach empty
     * validations.
     */
    private final YearValueEditorValidations validations;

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
    public Optional<ValueEditorOptions> getOptions() {
        return Optional.ofNullable(options);
    }

    @Override
    public Optional<YearValueEditorValidations> getValidations() {
        return Optional.ofNullable(validations);
    }

    @Override
    public Optional<Map<String, Text>> getLocalizations() {
        return Optional.ofNullable(localizations);
    }

    /**
     * Uses the interface's static helper so the returned copy stays typed as YearValueEditor.
     */
    @Override
    public YearValueEditor addLocalization(String messageKey, Text localization) {
        return LocalizationsAwareValueEditor.addLocalization(this, messageKey, localization);
    }

    /**
     * Copies the existing validations, or the empty ones when none are set, and changes only the
     * required flag. Any min, max or async settings already present carry over.
     */
    public YearValueEditor withRequired(boolean required) {
        return withValidations(getValidations().orElseGet(YearValueEditorValidations::getEmptyValidations)
                .withRequired(required));
    }

    /**
     * Sets only the YEAR type; all other fields are null.
     */
    public static YearValueEditor getEmptyEditor() {
        return new YearValueEditor(BasicValueEditorType.YEAR, null, null, null, null,
                null, null, null, null);
    }

}
