/*
 * Options for an object editor: a list of nested form fields and a width for their labels. Both
 * are nullable and read through Optional getters.
 */
package cz.sollania.portaro.form.editor2.object;

import cz.sollania.portaro.form.editor2.FormField;
import cz.sollania.portaro.form.editor2.ValueEditorOptions;
import cz.sollania.portaro.form.editor2.ValueEditorValidations;

import java.util.List;
import java.util.Optional;

import lombok.Value;
import lombok.With;

import static java.util.Optional.ofNullable;

@Value
@With
public class ObjectValueEditorOptions implements ValueEditorOptions {

  /**
   * Both values are null, so getFields and getLabelsWidth return empty; the with-methods fill them
   * in on copies.
   */
  public static ObjectValueEditorOptions getEmptyOptions() {
    return new ObjectValueEditorOptions(null, null);
  }

  List<FormField<?, ?>> fields;

  Integer labelsWidth;

  public Optional<List<FormField<? extends ValueEditorOptions, ? extends ValueEditorValidations>>> getFields() {
    return ofNullable(fields);
  }

  public Optional<Integer> getLabelsWidth() {
    return ofNullable(labelsWidth);
  }

}
