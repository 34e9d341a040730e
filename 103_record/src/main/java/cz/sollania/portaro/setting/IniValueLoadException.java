/*
 * Unchecked exception for a setting value that could not be loaded or converted, carrying the
 * setting type and department.
 */
package cz.sollania.portaro.setting;

import lombok.Getter;
import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * A setting value (ini) which cannot be loaded or converted.
 */
@Getter
public class IniValueLoadException extends RuntimeException {

    @NonNull private final SettingTypeId typeId;
    @Nullable private final Integer departmentId;

    public IniValueLoadException(@NonNull SettingTypeId typeId, @Nullable Integer departmentId, @NonNull String message, @Nullable Throwable cause) {
        // The message starts with the type's toString and the department id, and %s prints a
        // missing department as "null".
        super("Ini %s (department %s): %s".formatted(typeId, departmentId, message), cause);
        this.typeId = typeId;
        this.departmentId = departmentId;
    }
}
