/*
 * Immutable value editor for the object type whose settings are stored as nullable fields and read
 * through Optional getters. The generated with-methods return copies with one setting changed, and
 * withRequired builds on them to change only the required flag.
 */
package cz.sollania.portaro.form.editor2.object;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.form.editor2.DefaultValueEditorValidations;
import cz.sollania.portaro.form.editor2.ValueEditor;
import cz.sollania.portaro.form.editor2.ValueEditorType;
import cz.sollania.portaro.form.editor2.ValueEditorValidations;

import java.util.Optional;

import lombok.NonNull;
import lombok.Value;
import lombok.With;

import static cz.sollania.portaro.form.editor2.BasicValueEditorType.OBJECT;
import static java.util.Optional.ofNullable;

@Value
@With
public class ObjectValueEditor implements ValueEditor<
  ObjectValueEditorOptions,
  ValueEditorValidations,
  ObjectValueEditor
  > {

  /**
   * Passes OBJECT as the type and null for the seven other fields, so every Optional getter on the
   * result is empty.
   */
  public static ObjectValueEditor getEmptyEditor() {
    return new ObjectValueEditor(OBJECT, null, null, null, null, null, null, null);
  }

  /**
   * The only field with a null check: the constructor and withType throw NullPointerException when
   * given null.
   */
  @NonNull
  ValueEditorType type;

  String editorId;

  String editorName;

  Text placeholder;

  Boolean disabled;

  /**
   * Jackson reads and writes this value under the name isVisible instead of visible.
   */
  @JsonProperty("isVisible")
  Boolean visible;

  ObjectValueEditorOptions options;

  ValueEditorValidations validations;

  @Override
  public Optional<String> getEditorId() {
    return ofNullable(editorId);
  }

  @Override
  public Optional<String> getEditorName() {
    return ofNullable(editorName);
  }

  @Override
  public Optional<Text> getPlaceholder() {
    return ofNullable(placeholder);
  }

  @Override
  public Optional<Boolean> getDisabled() {
    return ofNullable(disabled);
  }

  @Override
  public Optional<Boolean> getVisible() {
    return ofNullable(visible);
  }

  @Override
  public Optional<ObjectValueEditorOptions> getOptions() {
    return ofNullable(options);
  }

  @Override
  public Optional<ValueEditorValidations> getValidations() {
    return ofNullable(validations);
  }

  /**
   * Falls back to the empty default validations when none are set, so the flag can be set without
   * first building validations. This editor stays unchanged and a copy is returned.
   */
  public ObjectValueEditor withRequired(boolean required) {
    return withValidations(
      getValidations()
        .orElseGet(DefaultValueEditorValidations::getEmptyValidations)
        .withRequired(required)
    );
  }

}
