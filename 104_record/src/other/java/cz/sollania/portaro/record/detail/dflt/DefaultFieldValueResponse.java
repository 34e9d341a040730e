/*
 * Carries one default value in the GET response. The subfield code is null for field-level
 * defaults, and the fond is null when the value applies to every fond.
 */
package cz.sollania.portaro.record.detail.dflt;

import cz.sollania.portaro.department.DepartmentResponse;
import cz.sollania.portaro.record.fond.FondResponse;

import io.micrometer.common.lang.Nullable;

import jakarta.validation.constraints.NotNull;

public record DefaultFieldValueResponse(@NotNull String fieldNumber,
                                        @Nullable String subfieldCode,
                                        @NotNull DepartmentResponse department,
                                        @Nullable FondResponse fond,
                                        @NotNull String value) {
}
