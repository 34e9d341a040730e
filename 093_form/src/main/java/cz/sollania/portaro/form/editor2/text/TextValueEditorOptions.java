package cz.sollania.portaro.form.editor2.text;

import cz.sollania.portaro.form.editor2.ValueEditorOptions;

import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Value;
import lombok.With;

/**
 * Immutable options; every with-call returns a new copy, so callers must keep the returned
 * instance. Null fields mean "not set".
 */
@Value
@With
@AllArgsConstructor
public class TextValueEditorOptions implements ValueEditorOptions {

    TextValueEditorType type;

    String prefix;

    String suffix;

    Boolean includePrefixAndSuffixToModel;

    Integer switchToTextareaThreshold;

    /**
     * All fields are null; the resolver starts from this and fills only what an annotation
     * supplies.
     */
    public static TextValueEditorOptions getEmptyOptions() {
        return new TextValueEditorOptions(null, null, null, null, null);
    }

    public Optional<TextValueEditorType> getType() {
        return Optional.ofNullable(type);
    }

}
