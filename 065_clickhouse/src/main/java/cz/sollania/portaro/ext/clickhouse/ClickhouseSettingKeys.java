/*
 * Holds the setting keys for the ClickHouse integration, all in the integ.clickhouse section; the
 * enabled key is typed as non-null Boolean, the rest as nullable values.
 */
package cz.sollania.portaro.ext.clickhouse;

import cz.sollania.portaro.setting.SettingKey;

import lombok.NonNull;

public class ClickhouseSettingKeys {

    /**
     * Shared section name, so every key below resolves under the same settings section.
     */
    public static final String SECTION_INTEG_CLICKHOUSE = "integ.clickhouse";
    public static final SettingKey<@NonNull Boolean> CLICKHOUSE_ENABLED = new SettingKey<>(SECTION_INTEG_CLICKHOUSE, "enabled");
    public static final SettingKey<String> CLICKHOUSE_HOST = new SettingKey<>(SECTION_INTEG_CLICKHOUSE, "host");
    public static final SettingKey<Integer> CLICKHOUSE_PORT = new SettingKey<>(SECTION_INTEG_CLICKHOUSE, "port");
    public static final SettingKey<String> CLICKHOUSE_FILENAME = new SettingKey<>(SECTION_INTEG_CLICKHOUSE, "filename");
    public static final SettingKey<String> CLICKHOUSE_USERNAME = new SettingKey<>(SECTION_INTEG_CLICKHOUSE, "username");
    public static final SettingKey<String> CLICKHOUSE_PASSWORD = new SettingKey<>(SECTION_INTEG_CLICKHOUSE, "password");

}
