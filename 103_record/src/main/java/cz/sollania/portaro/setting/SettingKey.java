package cz.sollania.portaro.setting;

import lombok.NonNull;
import lombok.Value;

/**
 * Key of one setting (section and name of the ini key, tables ini_sekce and ini_keys).
 *
 * @param <T> type of the setting value
 */
@Value
public class SettingKey<T> {

    @NonNull String section;
    @NonNull String name;

    @Override
    public String toString() {
        return section + "." + name;
    }
}
