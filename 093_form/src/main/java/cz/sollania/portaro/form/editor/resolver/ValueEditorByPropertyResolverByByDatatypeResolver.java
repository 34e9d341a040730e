/*
 * Resolves a property's editor by its datatype: the property must carry one, and the lookup is
 * delegated to the datatype loader.
 */
package cz.sollania.portaro.form.editor.resolver;

import cz.sollania.portaro.commons.property.Property;
import cz.sollania.portaro.datatype.Datatype;
import cz.sollania.portaro.form.editor.ValueEditorByDatatypeLoader;
import cz.sollania.portaro.form.editor2.ValueEditor;
import cz.sollania.portaro.property.JavatypedDatatypedProperty;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.util.Assert;

@RequiredArgsConstructor
public class ValueEditorByPropertyResolverByByDatatypeResolver implements ValueEditorByPropertyResolver {

  @NonNull
  private final ValueEditorByDatatypeLoader valueEditorByDatatypeLoader;

  @Override
  public Optional<ValueEditor<?, ?, ?>> getEditor(Property<?> property) {
    // Any other kind of property is rejected with an IllegalArgumentException naming the property,
    // rather than given an empty result.
    Assert.isInstanceOf(JavatypedDatatypedProperty.class, property, "Editation of property %s is not supported (is not DatatypedProperty)".formatted(property));
    Datatype datatype = ((JavatypedDatatypedProperty<?>) property).getDatatype();
    return valueEditorByDatatypeLoader.getEditor(datatype);
  }
}
