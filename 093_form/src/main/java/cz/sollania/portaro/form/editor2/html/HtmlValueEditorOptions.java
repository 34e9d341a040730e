/*
 * Holds the HTML editor's options: an untyped editorOptions payload and a sanitizeInput flag, both
 * nullable and read back as Optionals.
 */
package cz.sollania.portaro.form.editor2.html;

import cz.sollania.portaro.form.editor2.ValueEditorOptions;

import java.util.Optional;

import lombok.Value;
import lombok.With;

@With
@Value
public class HtmlValueEditorOptions implements ValueEditorOptions {

    Object editorOptions;
    Boolean sanitizeInput;

    public Optional<Object> getEditorOptions() {

        return Optional.ofNullable(editorOptions);
    }

    public Optional<Boolean> getSanitizeInput() {

        return Optional.ofNullable(sanitizeInput);
    }
}
