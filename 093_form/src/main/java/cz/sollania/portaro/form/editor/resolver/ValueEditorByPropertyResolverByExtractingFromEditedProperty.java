/*
 * Takes the editor from the property itself when it is an EditedProperty; any other property
 * yields an empty result, so a composite can move on to its next resolver.
 */
package cz.sollania.portaro.form.editor.resolver;

import cz.sollania.portaro.commons.property.Property;
import cz.sollania.portaro.form.editor2.ValueEditor;
import cz.sollania.portaro.form.property.EditedProperty;

import java.util.Optional;

public class ValueEditorByPropertyResolverByExtractingFromEditedProperty implements ValueEditorByPropertyResolver {

  @Override
  public Optional<ValueEditor<?, ?, ?>> getEditor(Property<?> property) {
    if (property instanceof EditedProperty) {
      return Optional.of(((EditedProperty) property).getEditor());
    }
    return Optional.empty();
  }


}
