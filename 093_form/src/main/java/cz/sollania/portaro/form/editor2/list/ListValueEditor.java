/*
 * Immutable description of a list editor: its type, id, name, placeholder, disabled and visible
 * flags, options, validations and localizations. Every field except type may be null, and the
 * getters wrap each one in an Optional. Changes go through the Lombok-generated with-methods, each
 * of which returns a new instance. The helpers withRequired, withSubEditor and
 * withSubEditorPrototype fall back to empty validations or options when none are set yet, so they
 * can be chained straight onto getEmptyEditor(). Adding a localization is delegated to the static
 * helper on LocalizationsAwareValueEditor.
 */
package cz.sollania.portaro.form.editor2.list;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.form.editor2.BasicValueEditorType;
import cz.sollania.portaro.form.editor2.DefaultValueEditorValidations;
import cz.sollania.portaro.form.editor2.LocalizationsAwareValueEditor;
import cz.sollania.portaro.form.editor2.ValueEditor;
import cz.sollania.portaro.form.editor2.ValueEditorOptions;
import cz.sollania.portaro.form.editor2.ValueEditorType;
import cz.sollania.portaro.form.editor2.ValueEditorValidations;

import java.beans.ConstructorProperties;
import java.util.Map;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NonNull;
import lombok.With;

/**
 * Editor for a list of values, each item edited by a sub editor
 *
 */
@Data
@With(value = AccessLevel.PUBLIC)
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({
        "type", "editorId", "editorName", "placeholder", "disabled", "visible",
        "options", "validations", "localizations"}))
)
public final class ListValueEditor<SUBEDITOR extends ValueEditor<? extends ValueEditorOptions, ? extends ValueEditorValidations, SUBEDITOR>, ITEM> implements LocalizationsAwareValueEditor<
        ListValueEditorOptions<SUBEDITOR, ITEM>,
        ValueEditorValidations,
        ListValueEditor<SUBEDITOR, ITEM>> {

    // type is the only field guarded by Lombok's @NonNull, so the generated constructor throws
    // NullPointerException when it is null.
    @NonNull
    private final ValueEditorType type;

    private final String editorId;
    private final String editorName;
    private final Text placeholder;
    private final Boolean disabled;

    // Serialized to JSON under the name "isVisible" rather than "visible".
    @JsonProperty("isVisible")
    private final Boolean visible;

    private final ListValueEditorOptions<SUBEDITOR, ITEM> options;
    private final ValueEditorValidations validations;
    private final Map<String, Text> localizations;

    // Starting point for building an editor: the type is LIST and every other field is null, so
    // each Optional getter returns empty until a with-method fills it in.
    public static <EDITOR extends ValueEditor<? extends ValueEditorOptions, ? extends ValueEditorValidations, EDITOR>,
            ITEM> ListValueEditor<EDITOR, ITEM> getEmptyEditor() {
        return new ListValueEditor<>(BasicValueEditorType.LIST, null, null, null, null, null, null, null, null);
    }

    // Lombok skips generating a getter when a method with the same name already exists, so these
    // hand-written getters return Optional in place of the raw field.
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
    public Optional<ListValueEditorOptions<SUBEDITOR, ITEM>> getOptions() {
        return Optional.ofNullable(options);
    }

    @Override
    public Optional<ValueEditorValidations> getValidations() {
        return Optional.ofNullable(validations);
    }

    // When no validations are set, this starts from empty validations; otherwise it keeps the
    // existing ones and changes only the required flag. The result is a new editor, and this one
    // is left unchanged.
    public ListValueEditor<SUBEDITOR, ITEM> withRequired(boolean required) {
        return withValidations(
                getValidations()
                        .orElseGet(DefaultValueEditorValidations::getEmptyValidations)
                        .withRequired(required)
        );
    }

    // Uses the same fallback as withRequired, applied to the options. Any prototype and
    // auto-create flag already present in the existing options are carried over.
    public ListValueEditor<SUBEDITOR, ITEM> withSubEditor(SUBEDITOR subEditor) {
        return withOptions(getOptions().orElseGet(ListValueEditorOptions::getEmptyOptions)
                        .withSubEditor(subEditor));
    }

    // Stores the given value as the options' newItemPrototype and leaves the sub editor as it was.
    public ListValueEditor<SUBEDITOR, ITEM> withSubEditorPrototype(ITEM subEditorPrototype) {
        return withOptions(getOptions().orElseGet(ListValueEditorOptions::getEmptyOptions)
                        .withNewItemPrototype(subEditorPrototype));
    }

    @Override
    public Optional<Map<String, Text>> getLocalizations() {
        return Optional.ofNullable(localizations);
    }

    // Passes this editor, the key and the text to the shared helper and returns the editor that
    // the helper produces.
    @Override
    public ListValueEditor<SUBEDITOR, ITEM> addLocalization(String messageKey, Text localization) {
        return LocalizationsAwareValueEditor.addLocalization(this, messageKey, localization);
    }
}
