/*
 * Identity of one default field value: the field type, the owning department, and a fond that is
 * empty when the value applies to any fond.
 */
package cz.sollania.portaro.record.detail.dflt;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.fond.Fond;

import java.io.Serializable;
import java.util.Optional;

import lombok.NonNull;

public record DefaultFieldValueId(@NonNull FieldTypeId fieldTypeId, @NonNull Department department,
                                  @NonNull Optional<Fond> fond) implements Serializable {}
