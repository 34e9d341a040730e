/*
 * Marker type for editor-specific options; JSON output omits absent values.
 */
package cz.sollania.portaro.form.editor2;

import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_ABSENT)
public interface ValueEditorOptions {

}
