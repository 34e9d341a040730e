/*
 * Identifies one default value by field number, optional subfield, department and optional fond.
 * Lombok adds null checks to the record constructor, so absence is always expressed as
 * Optional.empty.
 */
package cz.sollania.portaro.record.detail.dflt;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.fond.Fond;

import java.io.Serializable;
import java.util.Optional;

import lombok.NonNull;

public record DefaultFieldValueId(@NonNull String fieldNumber, // TODO should be FieldNumber
                                  @NonNull Optional<String> subfieldCode, // TODO should be SubfieldCode
                                  @NonNull Department department,
                                  @NonNull Optional<Fond> fond) implements Serializable {

}
