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
     * Parses the id string made by getValue ("section.name"; the section may contain dots, the name doesn't).
     */
    public static SettingTypeId byIdString(@NonNull String idString) {
        int dot = idString.lastIndexOf('.');
        if (dot <= 0 || dot == idString.length() - 1) {
            throw new IllegalArgumentException("Invalid setting type id '%s'".formatted(idString));
        }
        return new SettingTypeId(idString.substring(0, dot), idString.substring(dot + 1));
    }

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
