/*
 * Specifies a lookup of the default text for a field type within a fond and a department, where an
 * empty Optional means no default.
 */
package cz.sollania.portaro.record.detail.dflt;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.fond.Fond;

import java.util.Optional;

import lombok.NonNull;

/**
 * Provides the default values for catalog record fields and subfields
 */
public interface DefaultFieldValueResolver {

    Optional<String> findOn(@NonNull FieldTypeId fieldTypeId, @NonNull Fond fond, @NonNull Department ctx);

    /**
     * Returns a resolver that ignores its arguments and always answers empty.
     */
    static DefaultFieldValueResolver noneReturning() {
        return (fieldTypeId, fond, ctx) -> Optional.empty();
    }

}
