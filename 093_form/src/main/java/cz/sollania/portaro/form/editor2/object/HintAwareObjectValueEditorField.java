/*
 * Immutable form field that pairs a required label, field name and typed editor with an optional
 * hint. The generics tie the editor's options and validations to the ones the field reports
 * through FormField.
 */
package cz.sollania.portaro.form.editor2.object;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.form.editor2.FormField;
import cz.sollania.portaro.form.editor2.ValueEditor;
import cz.sollania.portaro.form.editor2.ValueEditorOptions;
import cz.sollania.portaro.form.editor2.ValueEditorValidations;

import java.util.Optional;

import lombok.NonNull;
import lombok.Value;
import lombok.With;

import org.springframework.lang.Nullable;

import static java.util.Optional.ofNullable;

@Value
@With
public class HintAwareObjectValueEditorField<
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

  @Nullable
  Text hint;

  /**
   * Overrides the generated getter so that a missing hint comes back as an empty Optional instead
   * of null.
   */
  public Optional<Text> getHint() {
    return ofNullable(hint);
  }

}
