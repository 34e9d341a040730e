/*
 * Names the settings of the integ.ifis section: an enabled flag, the SOAP endpoint URL, and the
 * WS-Security username and password.
 */
package cz.sollania.portaro.ext.ifis;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.setting.SettingKey;

import lombok.NonNull;

public class IfisSettingKeys {

    public static final String SECTION_IFIS = "integ.ifis";

    public static final SettingKey<@NonNull Boolean> IFIS_ENABLED = new SettingKey<>(SECTION_IFIS, "enabled");

    /**
     * These may be unset but not blank, and IfisConfig wraps them with throwingWhenNull before
     * use.
     */
    public static final SettingKey<@NullableNotBlank String> IFIS_SOAP_URL = new SettingKey<>(SECTION_IFIS, "soapUrl");

    public static final SettingKey<@NullableNotBlank String> IFIS_SOAP_ENVELOPE_USERNAME = new SettingKey<>(SECTION_IFIS, "username");

    public static final SettingKey<@NullableNotBlank String> IFIS_SOAP_ENVELOPE_PASSWORD = new SettingKey<>(SECTION_IFIS, "password");

}
