/*
 * Carries one or more field labels plus a department for a field value whose payload the converter
 * marks as a missing link.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.detail.FieldTypeId;

import jakarta.validation.constraints.NotEmpty;

import java.util.List;

import lombok.NonNull;

public record MultilabeledPredefinedMissingRecordValueCommand(
    @NotEmpty @NonNull List<FieldLabel> subfieldLabels,
    @NonNull Department ctx)
    implements RecordFieldValueCommand {

  /**
   * Builds a one-element label list from the field type id and value, which satisfies the
   * non-empty rule on subfieldLabels.
   */
  public static MultilabeledPredefinedMissingRecordValueCommand ofSingle(@NonNull FieldTypeId fieldTypeId, @NonNull String value, @NonNull Department ctx) {
    return new MultilabeledPredefinedMissingRecordValueCommand(List.of(new FieldLabel(fieldTypeId, value)), ctx);
  }
}
