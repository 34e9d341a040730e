/*
 * Request body of the POST endpoint. The subfield code and fond may be null, while the field
 * number, department and value are required.
 */
package cz.sollania.portaro.record.detail.dflt;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.fond.Fond;

import io.micrometer.common.lang.Nullable;

import jakarta.validation.constraints.NotNull;

public record DefaultFieldValueSaveRequest(@NotNull String fieldNumber,
                                           @Nullable String subfieldCode,
                                           @NotNull Department department,
                                           @Nullable Fond fond,
                                           @NotNull String value) {
}
