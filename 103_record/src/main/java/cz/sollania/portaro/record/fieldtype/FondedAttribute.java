/*
 * Attribute value: a default plus overrides keyed by fond id.
 */
package cz.sollania.portaro.record.fieldtype;

import java.util.Map;

import lombok.NonNull;

public record FondedAttribute<T>(
        T defaultValue,
        @NonNull Map<Integer, ? extends T> fondedValues
) {
}
