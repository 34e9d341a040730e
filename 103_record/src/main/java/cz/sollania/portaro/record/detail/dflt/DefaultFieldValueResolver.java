/*
 * Looks up the raw default text for a field type in a fond and a context department, empty when
 * none applies.
 */
package cz.sollania.portaro.record.detail.dflt;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.fond.Fond;

import java.util.Optional;

import lombok.NonNull;

public interface DefaultFieldValueResolver {

    Optional<String> findOn(@NonNull FieldTypeId fieldTypeId,
                            @NonNull Fond fond,
                            @NonNull Department ctx);

}
