/*
 * Setting keys in the "ifis" section: a non-null enabled flag, plus the SOAP URL, username and
 * password, which may be null but, when set, not blank. IfisConfig reads the flag on the root and
 * the other three per department.
 */
package cz.sollania.portaro.ext.ifis;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.setting.SettingKey;

import lombok.NonNull;

public class IfisSettingKeys {

    public static final String SECTION_IFIS = "ifis";

    public static final SettingKey<@NonNull Boolean> IFIS_ENABLED = new SettingKey<>(SECTION_IFIS, "enabled");
    public static final SettingKey<@NullableNotBlank String> IFIS_SOAP_URL = new SettingKey<>(SECTION_IFIS, "soapUrl");
    public static final SettingKey<@NullableNotBlank String> IFIS_SOAP_ENVELOPE_USERNAME = new SettingKey<>(SECTION_IFIS, "username");
    public static final SettingKey<@NullableNotBlank String> IFIS_SOAP_ENVELOPE_PASSWORD = new SettingKey<>(SECTION_IFIS, "password");

}
