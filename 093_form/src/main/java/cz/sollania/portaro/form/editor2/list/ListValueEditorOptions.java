/*
 * Immutable options for a list editor: the sub editor used for each item, a prototype for new
 * items, and a flag that stops items being created automatically. All three may be null and are
 * exposed through Optional getters. They are replaced through the Lombok with-methods.
 */
package cz.sollania.portaro.form.editor2.list;

import com.fasterxml.jackson.annotation.JsonInclude;

import cz.sollania.portaro.form.editor2.ValueEditor;
import cz.sollania.portaro.form.editor2.ValueEditorOptions;
import cz.sollania.portaro.form.editor2.ValueEditorValidations;

import java.beans.ConstructorProperties;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.With;

@Data
@With
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({
        "subEditor", "newItemPrototype", "dontAutoCreateNewItemIfRequired"})))
public final class ListValueEditorOptions<EDITOR extends ValueEditor<? extends ValueEditorOptions, ? extends ValueEditorValidations, EDITOR>,
        ITEM> implements ValueEditorOptions {

    private final EDITOR subEditor;

    // With its default inclusion, @JsonInclude keeps this property in the JSON output even when
    // the prototype is null.
    @JsonInclude
    private final ITEM newItemPrototype;

    private final Boolean dontAutoCreateNewItemIfRequired;

    // All-null options, used as the base when an editor has no options yet.
    public static <EDITOR extends ValueEditor<? extends ValueEditorOptions, ? extends ValueEditorValidations, EDITOR>,
            ITEM> ListValueEditorOptions<EDITOR, ITEM> getEmptyOptions() {
        return new ListValueEditorOptions<>(null, null, null);
    }

    public Optional<EDITOR> getSubEditor() {
        return Optional.ofNullable(subEditor);
    }

    public Optional<ITEM> getNewItemPrototype() {
        return Optional.ofNullable(newItemPrototype);
    }

    public Optional<Boolean> getDontAutoCreateNewItemIfRequired() {
        return Optional.ofNullable(dontAutoCreateNewItemIfRequired);
    }
}
