/*
 * Immutable options of a boolean editor, holding an optional editor type; withType returns a
 * changed copy.
 */
package cz.sollania.portaro.form.editor2.bool;

import cz.sollania.portaro.form.editor2.ValueEditorOptions;

import java.util.Optional;

import lombok.Value;
import lombok.With;

/**
 * Null type means unset (client default); getEmptyOptions leaves it null.
 */
@Value
@With
public class BooleanValueEditorOptions implements ValueEditorOptions {

    public static BooleanValueEditorOptions getEmptyOptions() {
        return new BooleanValueEditorOptions(null);
    }

    BooleanValueEditorType type;

    /**
     * Wraps the nullable field, so an empty result marks the unset state.
     */
    public Optional<BooleanValueEditorType> getType() {
        return Optional.ofNullable(type);
    }
}
