/*
 * Contract for inspecting an editable field type without returning anything; its single abstract
 * method lets a lambda implement it.
 */
package cz.sollania.portaro.record.detail.resolver;

import cz.sollania.portaro.record.edit.EditableFieldType;

import lombok.NonNull;

public interface DatatypeChecker {

    void check(@NonNull EditableFieldType<?> type);

    /**
     * Returns a checker that ignores its argument and never throws.
     */
    static DatatypeChecker noop() {
        return type -> { };
    }

}
