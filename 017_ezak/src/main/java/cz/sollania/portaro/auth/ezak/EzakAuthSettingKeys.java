/*
 * Keys in the auth.ezak section read by the EZAK configuration: the system URL, read at root
 * level, and the enabled flag, read per department by the filter, authenticator and login view.
 */
package cz.sollania.portaro.auth.ezak;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.setting.SettingKey;

import lombok.NonNull;

public class EzakAuthSettingKeys {
    public static final String SECTION_AUTH_EZAK = "auth.ezak";

    public static final SettingKey<@NullableNotBlank String> EZAK_SYSTEM_URL = new SettingKey<>(SECTION_AUTH_EZAK, "systemUrl");
    public static final SettingKey<@NonNull Boolean> EZAK_ENABLED = new SettingKey<>(SECTION_AUTH_EZAK, "enabled");
}
