package cz.sollania.portaro.setting;

import lombok.NonNull;
import lombok.Value;

import org.jspecify.annotations.Nullable;

/**
 * Id of a custom setting value (row of ini_file): setting type, department and fond; null
 * department or fond means the value applies to all of them.
 */
@Value
public class CustomSettingId {

    @NonNull SettingTypeId typeId;
    @Nullable Integer departmentId;
    @Nullable Integer fondId;

    public String getSection() {
        return typeId.getSection();
    }

    public String getName() {
        return typeId.getName();
    }

    /**
     * Id of the default value of the setting type (no department, no fond).
     */
    public static CustomSettingId createForDefault(@NonNull SettingTypeId typeId) {
        return new CustomSettingId(typeId, null, null);
    }

    /**
     * Parses the id string made by getValue.
     */
    public static CustomSettingId byIdStringWithFondAndDepartment(@NonNull String idString) {
        String[] parts = idString.split(":", -1);
        if (parts.length != 3) {
            throw new IllegalArgumentException("Invalid custom setting id '%s'".formatted(idString));
        }
        return new CustomSettingId(
                SettingTypeId.byIdString(parts[0]),
                parts[1].isEmpty() ? null : Integer.valueOf(parts[1]),
                parts[2].isEmpty() ? null : Integer.valueOf(parts[2]));
    }

    /**
     * Id as one string, "section.name:departmentId:fondId" (empty for null), e.g. "OPAC.X:12:".
     */
    public String getValue() {
        return typeId.getValue() + ":" + (departmentId == null ? "" : departmentId) + ":" + (fondId == null ? "" : fondId);
    }

    public SettingTypeId typeId() {
        return typeId;
    }

    public @Nullable Integer departmentId() {
        return departmentId;
    }

    public @Nullable Integer fondId() {
        return fondId;
    }
}
