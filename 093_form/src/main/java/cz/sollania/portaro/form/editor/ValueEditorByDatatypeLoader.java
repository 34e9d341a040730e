/*
 * Contract for finding a value editor for a datatype, returned as an Optional.
 */
package cz.sollania.portaro.form.editor;

import cz.sollania.portaro.datatype.Datatype;
import cz.sollania.portaro.form.editor2.ValueEditor;

import java.util.Optional;

public interface ValueEditorByDatatypeLoader {

  Optional<ValueEditor<?, ?, ?>> getEditor(Datatype datatype);

}
