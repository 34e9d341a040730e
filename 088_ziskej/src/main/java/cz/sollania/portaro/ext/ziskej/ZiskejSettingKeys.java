/*
 * Defines the setting keys of the Ziskej integration, all in the "integ.ziskej" section.
 * ZiskejConfig reads ENABLED, WEB_URL, API_URL and API_PASSWORD per department.
 */
package cz.sollania.portaro.ext.ziskej;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.setting.SettingKey;

import lombok.NonNull;

public class ZiskejSettingKeys {

    public static final String SECTION_INTEG_ZISKEJ = "integ.ziskej";

    public static final SettingKey<@NonNull Boolean> ENABLED = new SettingKey<>(SECTION_INTEG_ZISKEJ, "enabled");

    public static final SettingKey<@NonNull Boolean> SEEKING_ENABLED = new SettingKey<>(SECTION_INTEG_ZISKEJ, "seekingEnabled");

    public static final SettingKey<@NonNull Boolean> PROVISION_ENABLED = new SettingKey<>(SECTION_INTEG_ZISKEJ, "provisionEnabled");


    public static final SettingKey<@NonNull String> WEB_URL = new SettingKey<>(SECTION_INTEG_ZISKEJ, "webUrl");

    public static final SettingKey<@NonNull String> API_URL = new SettingKey<>(SECTION_INTEG_ZISKEJ, "apiUrl");

    /**
     * Serves as the HMAC secret for the API JWTs. Its type admits null, and ZiskejConfig reads it
     * through throwingWhenNull.
     */
    public static final SettingKey<@NullableNotBlank String> API_PASSWORD = new SettingKey<>(SECTION_INTEG_ZISKEJ, "apiPassword");

}
