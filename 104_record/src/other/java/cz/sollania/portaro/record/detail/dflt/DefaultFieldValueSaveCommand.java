/*
 * Describes one default value to be saved. Absent subfield or fond is Optional.empty, never null,
 * because Lombok rejects null components.
 */
package cz.sollania.portaro.record.detail.dflt;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.fond.Fond;

import java.util.Optional;

import lombok.NonNull;

public record DefaultFieldValueSaveCommand(@NonNull String fieldNumber, // TODO should be FieldNumber
                                           @NonNull Optional<String> subfieldCode, // TODO should be SubFieldCode
                                           @NonNull Department department,
                                           @NonNull Optional<Fond> fond,
                                           @NonNull String value) {
}
