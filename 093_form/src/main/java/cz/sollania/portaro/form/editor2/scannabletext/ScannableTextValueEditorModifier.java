/*
 * Narrows the generic editor modifier to scannable-text editors, leaving the form-object type
 * open.
 */
package cz.sollania.portaro.form.editor2.scannabletext;

import cz.sollania.portaro.form.editor2.ValueEditorModifier;

public interface ScannableTextValueEditorModifier<FORM_OBJECT> extends ValueEditorModifier<ScannableTextValueEditor, FORM_OBJECT> {
}
