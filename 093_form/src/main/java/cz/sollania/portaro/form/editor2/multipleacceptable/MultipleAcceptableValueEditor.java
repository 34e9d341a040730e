/*
 * An immutable Lombok value describing a single- or multi-select editor whose choices come from a
 * MultipleValueEditorOptions. Instances start from one of the two getEmptyEditor factories and are
 * refined through the generated and hand-written with* methods, each returning a new copy. The
 * option-related helpers rebuild the options object and swap it in with withOptions. Getters wrap
 * nullable fields in Optional so unset settings stay empty. Visibility is computed from the number
 * of acceptable values unless visibleIfSingleValue is set.
 */
package cz.sollania.portaro.form.editor2.multipleacceptable;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.StaticAllValuesProvider;
import cz.sollania.portaro.form.editor2.BasicValueEditorType;
import cz.sollania.portaro.form.editor2.DefaultValueEditorValidations;
import cz.sollania.portaro.form.editor2.LocalizationsAwareValueEditor;
import cz.sollania.portaro.form.editor2.ValueEditorType;
import cz.sollania.portaro.form.editor2.ValueEditorValidations;

import java.beans.ConstructorProperties;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;
import lombok.With;

/**
 * Single or multiselect editor is bound to {@link MultipleAcceptableEditor}.
 *
 * @param <MODEL> Type of acceptable values.
 */
@With
@Value
@AllArgsConstructor(onConstructor_ = @ConstructorProperties({
        "type",
        "editorId",
        "editorName",
        "placeholder",
        "disabled",
        "visible",
        "options",
        "validations",
        "localizations",
        "visibleIfSingleValue" }))
public class MultipleAcceptableValueEditor<MODEL> implements LocalizationsAwareValueEditor<MultipleValueEditorOptions<MODEL>, ValueEditorValidations, MultipleAcceptableValueEditor<MODEL>> {

    // Also the annotation's default threshold; the resolver maps this exact value to null instead
    // of storing it.
    public static final int DEFAULT_SWITCH_TO_INLINE_MODE_THRESHOLD = 13;

    @NonNull
    ValueEditorType type;

    String editorId;

    String editorName;

    Text placeholder;

    Boolean disabled;

    Boolean visible;

    @NonNull
    MultipleValueEditorOptions<MODEL> options;

    ValueEditorValidations validations;

    Map<String, Text> localizations;

    // Kept out of JSON by JsonIgnore; it only changes what getVisible returns.
    @JsonIgnore
    boolean visibleIfSingleValue;

    // The collection is copied into a new ArrayList before wrapping, so later changes to the
    // caller's collection do not reach the provider. Both factories set visibleIfSingleValue to
    // true, so getVisible reports the stored visible field (null here, giving empty).
    public static <MODEL> MultipleAcceptableValueEditor<MODEL> getEmptyEditor(Collection<MODEL> acceptableValues) {
        return new MultipleAcceptableValueEditor<>(
                BasicValueEditorType.MULTIPLE_ACCEPTABLE,
                null,
                null,
                null,
                null,
                null,
                MultipleValueEditorOptions.getEmptyOptions(
                        StaticAllValuesProvider.of(new ArrayList<>(acceptableValues))),
                null,
                null,
                true);
    }

    // Unlike the collection overload, the provider is used as given, so its values are read
    // through it whenever options ask for them.
    public static <MODEL> MultipleAcceptableValueEditor<MODEL> getEmptyEditor(AllValuesProvider<MODEL> acceptableValuesProvider) {
        return new MultipleAcceptableValueEditor<>(
                BasicValueEditorType.MULTIPLE_ACCEPTABLE,
                null,
                null,
                null,
                null,
                null,
                MultipleValueEditorOptions.getEmptyOptions(acceptableValuesProvider),
                null,
                null,
                true);
    }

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

    // The stored visible field only matters when visibleIfSingleValue is true; otherwise it is
    // ignored.
    @Override
    public Optional<Boolean> getVisible() {
        if (visibleIfSingleValue)
            return Optional.ofNullable(this.visible);
        else {
            // For example 3 values gives true and an empty result, leaving visibility undecided,
            // while 1 or 0 values gives Optional.of(false), hiding the editor.
            boolean isVisible = options.getAcceptableValues().size() > 1;
            return isVisible ?
                    Optional.empty() :
                    Optional.of(false);
        }
    }

    @Override
    public Optional<MultipleValueEditorOptions<MODEL>> getOptions() {
        // options is NonNull, so Optional.of never receives null here.
        return Optional.of(this.options);
    }

    @Override
    public Optional<ValueEditorValidations> getValidations() {
        return Optional.ofNullable(this.validations);
    }

    @Override
    public Optional<Map<String, Text>> getLocalizations() {
        return Optional.ofNullable(this.localizations);
    }

    @Override
    public MultipleAcceptableValueEditor<MODEL> addLocalization(String messageKey, Text localization) {
        return LocalizationsAwareValueEditor.addLocalization(this, messageKey, localization);
    }

    // Starts from the existing validations when present, so other validation settings survive and
    // only the required flag changes.
    public MultipleAcceptableValueEditor<MODEL> withRequired(Boolean required) {
        return withValidations(
                this.getValidations()
                        .orElseGet(DefaultValueEditorValidations::getEmptyValidations)
                        .withRequired(required));
    }

    public MultipleAcceptableValueEditor<MODEL> withReorderable(Boolean reorderable) {
        return withOptions(options.withReorderable(reorderable));
    }

    public MultipleAcceptableValueEditor<MODEL> withSwitchToInlineModeThreshold(Integer switchToInlineModeThreshold) {
        return withOptions(options.withSwitchToInlineModeThreshold(switchToInlineModeThreshold));
    }

    /**
     * A threshold of Integer.MAX_VALUE means a dropdown menu is used for any number of values.
     */
    public MultipleAcceptableValueEditor<MODEL> withForcedDropdownMenu() {
        return withOptions(options.withSwitchToInlineModeThreshold(Integer.MAX_VALUE));
    }

    public MultipleAcceptableValueEditor<MODEL> withForcedCheckboxes() {
        // Zero is the lowest threshold, the opposite end from the Integer.MAX_VALUE used by
        // withForcedDropdownMenu.
        return withOptions(options.withSwitchToInlineModeThreshold(0));
    }

}
