/*
 * Declares the setting keys for the UNOB integration, all in one settings section. A setting
 * loader reads them elsewhere to switch the integration on and to supply the API address and
 * credentials.
 */
package cz.sollania.portaro.ext.unob;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.setting.SettingKey;

import lombok.NonNull;

public class UnobSettingKeys {
    /**
     * Each of the five keys below pairs this section name with its own property name, so changing
     * it moves all five together.
     */
    public final static String SECTION_INTEG_UNOB = "integ.unob";

    public final static SettingKey<@NonNull Boolean> UNOB_ENABLED
            = new SettingKey<>(UnobSettingKeys.SECTION_INTEG_UNOB, "enabled");

    public final static SettingKey<@NullableNotBlank String> UNOB_API_URL
            = new SettingKey<>(UnobSettingKeys.SECTION_INTEG_UNOB, "apiUrl");

    public final static SettingKey<@NullableNotBlank String> UNOB_API_USER
            = new SettingKey<>(UnobSettingKeys.SECTION_INTEG_UNOB, "apiUsername");

    public final static SettingKey<@NullableNotBlank String> UNOB_API_PASSWORD
            = new SettingKey<>(UnobSettingKeys.SECTION_INTEG_UNOB, "apiPassword");

    public final static SettingKey<@NullableNotBlank String> UNOB_API_KEY
            = new SettingKey<>(UnobSettingKeys.SECTION_INTEG_UNOB, "apiKey");
}
