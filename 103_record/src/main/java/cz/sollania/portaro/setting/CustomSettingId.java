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
}
