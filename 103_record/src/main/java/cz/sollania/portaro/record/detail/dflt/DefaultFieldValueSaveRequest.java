/*
 * JSON body of the save endpoint. The fond may be null for a default that applies to every fond,
 * and the value must not be blank.
 */
package cz.sollania.portaro.record.detail.dflt;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.fond.Fond;

import io.micrometer.common.lang.Nullable;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import lombok.NonNull;

public record DefaultFieldValueSaveRequest(@NonNull FieldTypeId fieldTypeId,
                                           @NotNull Department department,
                                           @Nullable Fond fond,
                                           @NotBlank String value) {}
