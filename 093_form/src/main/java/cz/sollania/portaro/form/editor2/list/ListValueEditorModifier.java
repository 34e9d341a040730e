/*
 * Narrows ValueEditorModifier to list editors, fixing the modified editor type to ListValueEditor
 * with the given sub editor and item types.
 */
package cz.sollania.portaro.form.editor2.list;

import cz.sollania.portaro.form.editor2.ValueEditor;
import cz.sollania.portaro.form.editor2.ValueEditorModifier;

public interface ListValueEditorModifier<SUBEDITOR extends ValueEditor<?, ?, SUBEDITOR>, ITEM, FORM_OBJECT>
        extends ValueEditorModifier<ListValueEditor<SUBEDITOR, ITEM>, FORM_OBJECT> {
}
