package cz.sollania.portaro.setting;

import lombok.NonNull;
import lombok.Value;

/**
 * Type (definition) of a setting: section and name of the ini key.
 */
@Value
public class SettingTypeId {

    @NonNull String section;
    @NonNull String name;

    /**
     * Id as one string, "section.name".
     */
    public String getValue() {
        return section + "." + name;
    }

    @Override
    public String toString() {
        return section + "." + name;
    }
}
