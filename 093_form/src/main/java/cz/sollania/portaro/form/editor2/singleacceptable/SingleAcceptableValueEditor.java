/*
 * Describes an editor for choosing one value from a set of acceptable values, as an immutable
 * object whose Lombok-generated withX methods return modified copies. The two factories start from
 * type SINGLE_ACCEPTABLE with every optional field null and visibleIfSingleValue true, and differ
 * only in how the acceptable values are supplied. The custom withX helpers change the options or
 * validations by copying them and storing the copy through withOptions or withValidations.
 * getVisible derives visibility from the number of acceptable values unless visibleIfSingleValue
 * is set.
 */
package cz.sollania.portaro.form.editor2.singleacceptable;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.StaticAllValuesProvider;
import cz.sollania.portaro.form.editor2.BasicValueEditorType;
import cz.sollania.portaro.form.editor2.DefaultValueEditorValidations;
import cz.sollania.portaro.form.editor2.LocalizationsAwareValueEditor;
import cz.sollania.portaro.form.editor2.ValueEditorType;
import cz.sollania.portaro.form.editor2.ValueEditorValidations;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;
import lombok.With;

@Value
@AllArgsConstructor
@With
public class SingleAcceptableValueEditor<MODEL> implements LocalizationsAwareValueEditor<SingleAcceptableValueEditorOptions<MODEL>, ValueEditorValidations, SingleAcceptableValueEditor<MODEL>> {
    /**
     * Also used as the default of the switchToInlineModeThreshold attribute of
     * SingleAcceptableEditor.
     */
    public static final int DEFAULT_SWITCH_TO_INLINE_MODE_THRESHOLD = 13;

    public static <MODEL> SingleAcceptableValueEditor<MODEL> getEmptyEditor(Collection<MODEL> acceptableValues) {
        // The collection is copied into a new ArrayList, so later changes to the caller's
        // collection do not alter the offered values; the final true sets visibleIfSingleValue, so
        // getVisible returns the stored visible field until withVisibleIfSingleValue(false) is
        // applied.
        return new SingleAcceptableValueEditor<>(BasicValueEditorType.SINGLE_ACCEPTABLE, null, null, null, null, null,
                SingleAcceptableValueEditorOptions.getEmptyOptions(StaticAllValuesProvider.of(new ArrayList<>(acceptableValues))), null, null, true);
    }

    /**
     * The provider is stored as given and queried again on each getAcceptableValues call, so the
     * offered values can change over time.
     */
    public static <MODEL> SingleAcceptableValueEditor<MODEL> getEmptyEditor(AllValuesProvider<MODEL> acceptableValuesProvider) {
        return new SingleAcceptableValueEditor<>(BasicValueEditorType.SINGLE_ACCEPTABLE, null, null, null, null, null,
                SingleAcceptableValueEditorOptions.getEmptyOptions(acceptableValuesProvider), null, null, true);
    }

    @NonNull
    ValueEditorType type;
    String editorId;
    String editorName;
    Text placeholder;
    Boolean disabled;
    Boolean visible;
    @NonNull
    SingleAcceptableValueEditorOptions<MODEL> options;
    ValueEditorValidations validations;
    Map<String,Text> localizations;

    /**
     * Excluded from JSON; it only selects which branch getVisible takes.
     */
    @JsonIgnore
    boolean visibleIfSingleValue;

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
        // With the flag set the stored visible value is returned as is, possibly empty when it is
        // null.
        if (visibleIfSingleValue) {
            return Optional.ofNullable(visible);
        }
        // bez visibleIfSingleValue se editor skryje, pokud neni z ceho vybirat
        boolean isVisible = options.getAcceptableValues().size() > 1;
        return isVisible ? Optional.empty() : Optional.of(Boolean.FALSE);
    }

    @Override
    public Optional<SingleAcceptableValueEditorOptions<MODEL>> getOptions() {
        // options is @NonNull, so Optional.of cannot throw here.
        return Optional.of(options);
    }

    @Override
    public Optional<ValueEditorValidations> getValidations() {
        return Optional.ofNullable(validations);
    }

    @Override
    public Optional<Map<String, Text>> getLocalizations() {
        return Optional.ofNullable(localizations);
    }

    @Override
    public SingleAcceptableValueEditor<MODEL> addLocalization(String messageKey, Text localization) {
        // Delegates to the interface's static helper, which produces the editor carrying the added
        // localization.
        return LocalizationsAwareValueEditor.addLocalization(this, messageKey, localization);
    }

    public SingleAcceptableValueEditor<MODEL> withRequired(Boolean required) {
        // Starts from the existing validations, or empty defaults when none are set, so any other
        // validation rules survive and only required is replaced.
        return withValidations(getValidations().orElseGet(DefaultValueEditorValidations::getEmptyValidations)
                .withRequired(required));
    }

    public SingleAcceptableValueEditor<MODEL> withModelAsArray(Boolean modelAsArray) {
        return withOptions(options.withModelAsArray(modelAsArray));
    }

    public SingleAcceptableValueEditor<MODEL> withForcedRadioButtons() {
        // Sets the threshold to 0, the opposite extreme from the Integer.MAX_VALUE used by
        // withForcedDropdownMenu.
        return withOptions(options.withSwitchToInlineModeThreshold(0));
    }

    /**
     * A threshold of Integer.MAX_VALUE means a dropdown menu is used for any number of values.
     */
    public SingleAcceptableValueEditor<MODEL> withForcedDropdownMenu() {
        return withOptions(options.withSwitchToInlineModeThreshold(Integer.MAX_VALUE));
    }

    public SingleAcceptableValueEditor<MODEL> withAllowSelectNull(Boolean allowSelectNull) {
        return withOptions(options.withAllowSelectNull(allowSelectNull));
    }
}
