/*
 * Narrows the generic editor modifier to boolean editors, leaving the form object type open.
 */
package cz.sollania.portaro.form.editor2.bool;

import cz.sollania.portaro.form.editor2.ValueEditorModifier;

public interface BooleanValueEditorModifier<FORM_OBJECT> extends ValueEditorModifier<BooleanValueEditor, FORM_OBJECT> {

}
