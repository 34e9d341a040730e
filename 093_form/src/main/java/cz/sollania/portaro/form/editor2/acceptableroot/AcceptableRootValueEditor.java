/*
 * Immutable editor description for choosing from a hierarchy of items under one acceptable root
 * value. All fields except type may be null, and the overridden getters wrap them in Optional.
 * Every change goes through Lombok withers that return a new copy, so callers must keep the
 * returned instance. getEmptyEditor builds a bare editor of type ACCEPTABLE_ROOT, and withRequired
 * and withEnabledItems then add validations and a disabled set on top.
 */
package cz.sollania.portaro.form.editor2.acceptableroot;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.Childrenable;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.form.editor2.BasicValueEditorType;
import cz.sollania.portaro.form.editor2.DefaultValueEditorValidations;
import cz.sollania.portaro.form.editor2.LocalizationsAwareValueEditor;
import cz.sollania.portaro.form.editor2.ValueEditorType;
import cz.sollania.portaro.form.editor2.ValueEditorValidations;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;
import lombok.Value;
import lombok.With;
import lombok.experimental.FieldDefaults;

@AllArgsConstructor(access = AccessLevel.PUBLIC)
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@Getter
@Value
@With
public class AcceptableRootValueEditor<ITEM extends LabeledIdentified<ID> & Childrenable<ITEM>, ID> implements LocalizationsAwareValueEditor<AcceptableRootValueEditorOptions<ITEM, ID>, ValueEditorValidations, AcceptableRootValueEditor<ITEM, ID>> {

    @NonNull ValueEditorType type;

    String editorId;
    String editorName;
    Text placeholder;
    Boolean disabled;

    /**
     * Serialized under the JSON name isVisible rather than visible.
     */
    @JsonProperty("isVisible")
    Boolean visible;

    AcceptableRootValueEditorOptions<ITEM, ID> options;
    ValueEditorValidations validations;
    Map<String, Text> localizations;

    /**
     * Sets only type and options; every other field is null, so the Optional getters report them
     * as empty.
     */
    public static <ITEM extends LabeledIdentified<ID> & Childrenable<ITEM>, ID> AcceptableRootValueEditor<ITEM, ID> getEmptyEditor(AcceptableRootValueEditorOptions<ITEM, ID> options) {
        return new AcceptableRootValueEditor<>(BasicValueEditorType.ACCEPTABLE_ROOT, null, null, null, null, null, options, null, null);
    }

    public static <ITEM extends LabeledIdentified<ID> & Childrenable<ITEM>, ID> AcceptableRootValueEditor<ITEM, ID> getEmptyEditor(ITEM acceptableValue) {
        return getEmptyEditor(AcceptableRootValueEditorOptions.getEmptyOptions(acceptableValue));
    }

    /**
     * Overrides the Lombok getter so an absent id is returned as Optional.empty instead of null;
     * the getters below follow the same pattern.
     */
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
    public Optional<AcceptableRootValueEditorOptions<ITEM, ID>> getOptions() {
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

    /**
     * Passes this to the interface's static helper so the returned copy keeps this concrete editor
     * type.
     */
    @Override
    public AcceptableRootValueEditor<ITEM, ID> addLocalization(String messageKey, Text localization) {
        return LocalizationsAwareValueEditor.addLocalization(this, messageKey, localization);
    }

    /**
     * Keeps any existing validations and changes only the required flag; when none are set it
     * starts from the empty default validations.
     */
    public AcceptableRootValueEditor<ITEM, ID> withRequired(boolean required) {
        return withValidations(
                getValidations()
                        .orElseGet(DefaultValueEditorValidations::getEmptyValidations)
                        .withRequired(required));
    }

    /**
     * Computes a complement: each item of the flattened tree under the acceptable value whose id
     * is not in enabledItems becomes disabled. For example, if the flattened tree yields A, B, C
     * and enabledItems holds only B, the disabled set is {A, C}. An empty collection disables
     * every item. Requires options to be set, otherwise the call throws NullPointerException.
     */
    public AcceptableRootValueEditor<ITEM, ID> withEnabledItems(@NonNull Collection<? extends Identified<ID>> enabledItems) {
        // Matching uses List.contains, so it relies on the equals of the id type.
        final List<ID> enabledItemIds = ListUtil.getListOfIds(enabledItems);

        final Set<ITEM> disabledItems = Childrenable.flat(options.getAcceptableValue()).stream()
                .filter(item -> !enabledItemIds.contains(item.getId()))
                .collect(Collectors.toSet());

        // Replaces any earlier disabled set rather than merging with it.
        return withOptions(
                options.withDisabledItems(disabledItems)
        );
    }
}
