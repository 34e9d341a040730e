/*
 * Setting keys in the integ.cpk.api section: an enable flag, the service base URL, and an
 * institution key that may be left unset.
 */
package cz.sollania.portaro.ext.cpk;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.setting.SettingKey;

import lombok.NonNull;

public class CpkSettingKeys {
    
    public static final String SECTION_INTEG_CPK_API = "integ.cpk.api";
    
    public static final SettingKey<@NonNull Boolean> API_ENABLED = new SettingKey<>(
        SECTION_INTEG_CPK_API, "enabled");
    
    public static final SettingKey<@NonNull String> BASE_URL = new SettingKey<>(
        SECTION_INTEG_CPK_API, "baseUrl");

    public static final SettingKey<@NullableNotBlank String> INSTITUTION_KEY = new SettingKey<>(
        SECTION_INTEG_CPK_API, "institutionKey");

}
