/*
 * Declares the configuration keys of the Sutin integration, all in the "integ.sutin" section: a
 * required enabled flag and three database connection values that may be null but, when set, carry
 * the NullableNotBlank constraint.
 */
package cz.sollania.portaro.ext.sutin;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.setting.SettingKey;

import lombok.NonNull;

public class SutinSettingKeys {
    // region Sekce
    public static final String SECTION_INTEG_SUTIN = "integ.sutin";
    // endregion

    // region Klíče nastavení
    public static final SettingKey<@NonNull Boolean> SUTIN_ENABLED = new SettingKey<>(SECTION_INTEG_SUTIN, "enabled");
    public static final SettingKey<@NullableNotBlank String> SUTIN_DB_CONNECTION_STRING = new SettingKey<>(SECTION_INTEG_SUTIN, "dbConnectionString");
    public static final SettingKey<@NullableNotBlank String> SUTIN_DB_USER = new SettingKey<>(SECTION_INTEG_SUTIN, "dbUsername");
    public static final SettingKey<@NullableNotBlank String> SUTIN_DB_PASSWORD = new SettingKey<>(SECTION_INTEG_SUTIN, "dbPassword");
    // endregion
}
