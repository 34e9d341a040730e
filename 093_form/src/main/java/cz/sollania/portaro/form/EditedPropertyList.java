/*
 * A chainable list of edited properties, where each add wraps a property name, a label text and an
 * editor into an EditedProperty with a generated id.
 */
package cz.sollania.portaro.form;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.form.editor2.ValueEditor;
import cz.sollania.portaro.form.property.EditedProperty;

import java.util.ArrayList;

import lombok.RequiredArgsConstructor;

import org.springframework.lang.Nullable;
import org.springframework.util.Assert;

@RequiredArgsConstructor
public class EditedPropertyList extends ArrayList<EditedProperty<?>> {



  public EditedPropertyList add(String property, ValueEditor<?, ?, ?> editorHodnoty){
    // The label is derived from the object name, so this add works only on lists built with one;
    // the no-argument constructor leaves it null and this assert throws.
    Assert.notNull(objectName, "Cannot call add without text directly when object name is not defined");
    return add(property, Texts.ofObjectPropertyMessageCode(objectName, property), editorHodnoty);


  }

  public EditedPropertyList add(String property, Text text, ValueEditor<?, ?, ?> valueEditor) {
    this.add(EditedProperty
      .withGeneratedId(property, text, valueEditor));
    return this;
  }

  @Nullable
  private final String objectName;

  public EditedPropertyList() {
    this(null);
  }

}
