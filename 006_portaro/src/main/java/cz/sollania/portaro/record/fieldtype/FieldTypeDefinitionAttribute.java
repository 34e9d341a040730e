/*
 * Holds an attribute's default value plus per-fond override values keyed by integer.
 */
package cz.sollania.portaro.record.fieldtype;

import java.util.Map;

import lombok.NonNull;

public record FieldTypeDefinitionAttribute<T>(
        T defaultValue,
        @NonNull Map<Integer, ? extends T> fondedValues
) {

}
