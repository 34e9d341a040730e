/*
 * Input to the default-value saver. It carries the field type, the department, the value, and an
 * empty Optional fond when the default is not tied to any fond.
 */
package cz.sollania.portaro.record.detail.dflt;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.fond.Fond;

import java.util.Optional;

import lombok.NonNull;

public record DefaultFieldValueSaveCommand(@NonNull FieldTypeId fieldTypeId,
                                           @NonNull Department department,
                                           @NonNull Optional<Fond> fond,
                                           @NonNull String value) {}
