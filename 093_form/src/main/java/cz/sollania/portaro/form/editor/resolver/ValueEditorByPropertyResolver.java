/*
 * Contract for finding a value editor for a property, returned as an Optional.
 */
package cz.sollania.portaro.form.editor.resolver;

import cz.sollania.portaro.commons.property.Property;
import cz.sollania.portaro.form.editor2.ValueEditor;

import java.util.Optional;

public interface ValueEditorByPropertyResolver {

  Optional<ValueEditor<?, ?, ?>> getEditor(Property<?> property);

}
