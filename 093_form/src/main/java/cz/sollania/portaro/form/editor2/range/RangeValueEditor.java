/*
 * Immutable description of a range editor, built by RangeValueEditorResolver from an empty
 * instance through Lombok with-methods that each return a modified copy. Nullable fields are read
 * through Optional getters, so an unset value stays null in the object itself. The withRequired
 * and withExtremes helpers start from empty validations or options when none are set, then change
 * only the requested values.
 */
package cz.sollania.portaro.form.editor2.range;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.form.editor2.BasicValueEditorType;
import cz.sollania.portaro.form.editor2.DefaultValueEditorValidations;
import cz.sollania.portaro.form.editor2.LocalizationsAwareValueEditor;
import cz.sollania.portaro.form.editor2.ValueEditorType;
import cz.sollania.portaro.form.editor2.ValueEditorValidations;

import java.util.Map;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NonNull;
import lombok.With;

@Data
@With
@AllArgsConstructor
public final class RangeValueEditor implements LocalizationsAwareValueEditor<RangeValueEditorOptions, ValueEditorValidations, RangeValueEditor> {
    @NonNull
    private final ValueEditorType type;
    private final String editorId;
    private final String editorName;
    private final Text placeholder;
    private final Boolean disabled;
    /**
     * Jackson writes and reads this field under the name isVisible instead of the name derived
     * from the getter.
     */
    @JsonProperty("isVisible")
    private final Boolean visible;
    private final RangeValueEditorOptions options;
    private final ValueEditorValidations validations;
    private final Map<String, Text> localizations;

    /**
     * Only the type is set, to RANGE, because the Lombok NonNull check rejects a null type; every
     * other field starts null and is filled in by with-methods.
     */
    public static RangeValueEditor getEmptyEditor() {
        return new RangeValueEditor(
                            BasicValueEditorType.RANGE,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null);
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
    public Optional<RangeValueEditorOptions> getOptions() {
        return Optional.ofNullable(options);
    }

    @Override
    public Optional<ValueEditorValidations> getValidations() {
        return Optional.ofNullable(validations);
    }

    /**
     * Keeps any existing validations and changes only the required flag; with no validations set,
     * it starts from the empty default validations.
     */
    public RangeValueEditor withRequired(boolean required) {
        return withValidations(
                getValidations()
                    .orElseGet(DefaultValueEditorValidations::getEmptyValidations)
                    .withRequired(required));
    }

    /**
     * Sets both bounds in one copy and keeps other options such as step or pitPoints; for example,
     * withExtremes(0, 100) on an editor without options yields options with only min 0 and max 100
     * set.
     */
    public RangeValueEditor withExtremes(int min, int max) {
        return withOptions(
                getOptions()
                    .orElseGet(RangeValueEditorOptions::getEmptyOptions)
                    .withMin(min)
                    .withMax(max));
    }

    public RangeValueEditor withExtremesAsNull(boolean extremesAsNull) {
        return withOptions(
                getOptions()
                    .orElseGet(RangeValueEditorOptions::getEmptyOptions)
                    .withExtremesAsNull(extremesAsNull));
    }

    @Override
    public Optional<Map<String, Text>> getLocalizations() {
        return Optional.ofNullable(localizations);
    }

    /**
     * Delegates to the static helper on LocalizationsAwareValueEditor, with this editor as the
     * base.
     */
    @Override
    public RangeValueEditor addLocalization(String messageKey, Text localization) {
        return LocalizationsAwareValueEditor.addLocalization(this, messageKey, localization);
    }
}
