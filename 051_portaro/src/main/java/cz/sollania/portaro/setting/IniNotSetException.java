package cz.sollania.portaro.setting;

import lombok.Getter;
import lombok.NonNull;

/**
 * No custom value of the setting is set on the department.
 */
@Getter
public class IniNotSetException extends RuntimeException {

    @NonNull private final SettingKey<?> key;
    @NonNull private final Integer departmentId;

    public IniNotSetException(@NonNull SettingKey<?> key, @NonNull Integer departmentId) {
        super("Setting %s is not set on department %s".formatted(key, departmentId));
        this.key = key;
        this.departmentId = departmentId;
    }
}
