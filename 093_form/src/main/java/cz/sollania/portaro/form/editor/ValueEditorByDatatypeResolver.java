/*
 * Contract for finding an editor of a chosen editor type for a scalar datatype, as an Optional.
 */
package cz.sollania.portaro.form.editor;

import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.form.editor2.ValueEditor;

import java.util.Optional;

public interface ValueEditorByDatatypeResolver<E extends ValueEditor<?, ?, ?>> {

  Optional<E> getEditor(ScalarDatatype datatype);

}
