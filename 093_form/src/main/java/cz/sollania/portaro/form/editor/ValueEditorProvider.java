/*
 * Contract for anything that can supply a value editor.
 */
package cz.sollania.portaro.form.editor;

import cz.sollania.portaro.form.editor2.ValueEditor;

public interface ValueEditorProvider {

  ValueEditor<?, ?, ?> getEditor();

}
