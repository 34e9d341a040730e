/*
 * Setting keys for the integration, all in one section: a Boolean enabled flag and three strings
 * for the database connection.
 */
package cz.sollania.portaro.ext.powerkey;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.setting.SettingKey;

import lombok.NonNull;

public class PowerkeySettingKeys {

    public static final String SECTION_INTEG_POWERKEY = "integ.powerkey";

    /**
     * Read per department in the configuration, both to gate the attendance loader and to build
     * the querier's enabled asserter.
     */
    public static final SettingKey<@NonNull Boolean> POWERKEY_ENABLED
        = new SettingKey<>(SECTION_INTEG_POWERKEY, "enabled");

    /**
     * Together with the user and password keys, looked up per department and passed into the
     * autodetected connection provider.
     */
    public static final SettingKey<@NullableNotBlank String> POWERKEY_DB_CONNECTION_STRING
        = new SettingKey<>(SECTION_INTEG_POWERKEY, "dbConnectionString");

    public static final SettingKey<@NullableNotBlank String> POWERKEY_DB_USER
        = new SettingKey<>(SECTION_INTEG_POWERKEY, "dbUsername");

    public static final SettingKey<@NullableNotBlank String> POWERKEY_DB_PASSWORD
        = new SettingKey<>(SECTION_INTEG_POWERKEY, "dbPassword");

}
