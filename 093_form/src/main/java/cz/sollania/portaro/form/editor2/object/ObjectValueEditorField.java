/*
 * Immutable form field that pairs a label and a field name with a typed value editor. All three
 * are required, so the Lombok-generated constructor and with-methods reject null with
 * NullPointerException.
 */
package cz.sollania.portaro.form.editor2.object;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.form.editor2.FormField;
import cz.sollania.portaro.form.editor2.ValueEditor;
import cz.sollania.portaro.form.editor2.ValueEditorOptions;
import cz.sollania.portaro.form.editor2.ValueEditorValidations;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Value;
import lombok.With;

@RequiredArgsConstructor
@Value
@With
public class ObjectValueEditorField<
  OPTIONS extends ValueEditorOptions,
  VALIDATIONS extends ValueEditorValidations,
  EDITOR extends ValueEditor<OPTIONS, VALIDATIONS, EDITOR>
  > implements FormField<OPTIONS, VALIDATIONS> {

  @NonNull
  Text label;

  @NonNull
  String fieldName;

  @NonNull
  EDITOR editor;

}
