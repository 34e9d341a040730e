/*
 * Narrows ValueEditorModifier to TextValueEditor, leaving only the form object type open.
 */
package cz.sollania.portaro.form.editor2.text;

import cz.sollania.portaro.form.editor2.ValueEditorModifier;

public interface TextValueEditorModifier<FORM_OBJECT> extends ValueEditorModifier<TextValueEditor, FORM_OBJECT> {

}
