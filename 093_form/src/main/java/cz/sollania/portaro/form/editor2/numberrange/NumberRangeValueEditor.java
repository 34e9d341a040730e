/*
 * Immutable description of a number-range form editor in which every property except the type may
 * be null, meaning "not set", and each overridden getter wraps its field in Optional. Lombok
 * generates the all-args constructor, equality, toString and one with-method per field, each
 * giving an editor with that field changed. getEmptyEditor is the usual start, and callers then
 * chain with-methods, addLocalization or withRequired to fill in settings.
 */
package cz.sollania.portaro.form.editor2.numberrange;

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

@AllArgsConstructor
@With
@EqualsAndHashCode
@ToString
public final class NumberRangeValueEditor implements LocalizationsAwareValueEditor<ValueEditorOptions, NumberRangeValueEditorValidations, NumberRangeValueEditor> {

    @Getter
    @NonNull
    private final ValueEditorType type;
    private final String editorId;
    private final String editorName;
    private final Text placeholder;
    private final Boolean disabled;
    /**
     * When written through Jackson, this field appears under the key "isVisible" rather than
     * "visible".
     */
    @JsonProperty("isVisible")
    private final Boolean visible;
    private final ValueEditorOptions options;
    private final NumberRangeValueEditorValidations validations;
    
    private final Map<String, Text> localizations;

    public static NumberRangeValueEditor getEmptyEditor() {
        // The arguments follow the field declaration order: only type is set, and every optional
        // property starts out null.
        return new NumberRangeValueEditor(
            BasicValueEditorType.NUMBER_RANGE,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null
        );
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
    public Optional<ValueEditorOptions> getOptions() {
        return Optional.ofNullable(options);
    }

    @Override
    public Optional<NumberRangeValueEditorValidations> getValidations() {
        return Optional.ofNullable(validations);
    }

    @Override
    public Optional<Map<String, Text>> getLocalizations() {
        return Optional.ofNullable(localizations);
    }

    @Override
    public NumberRangeValueEditor addLocalization(final String messageKey, final Text localization) {
        // Delegates to the interface's static helper, so the merging of the new key into the map
        // is defined there and this class just returns what it builds.
        return LocalizationsAwareValueEditor.addLocalization(this, messageKey, localization);
    }

    /**
     * If no validations are set, a fresh empty set is created first, so on an empty editor,
     * withRequired(true) yields validations with required true and all other rules still null.
     */
    public NumberRangeValueEditor withRequired(boolean required) {
        return this.withValidations(
            this.getValidations()
                .orElseGet(NumberRangeValueEditorValidations::getEmptyValidations)
                .withRequired(required)
        );
    }

}
