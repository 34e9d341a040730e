/*
 * API view of one stored default field value, with department and fond as response objects. The
 * fond is null when the default applies to any fond.
 */
package cz.sollania.portaro.record.detail.dflt;

import cz.sollania.portaro.department.DepartmentResponse;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.fond.SimpleFondResponse;

import io.micrometer.common.lang.Nullable;

import jakarta.validation.constraints.NotNull;

import lombok.NonNull;

public record DefaultFieldValueResponse(@NonNull FieldTypeId fieldTypeId,
                                        @NotNull DepartmentResponse department,
                                        @Nullable SimpleFondResponse fond,
                                        @NotNull String value) {}
