/*
 * Defines the setting keys, all in the integ.unis section, that switch the UNIS integration on and
 * hold its API URL, username and password.
 */
package cz.sollania.portaro.ext.unis;

import cz.sollania.portaro.setting.SettingKey;

import lombok.NonNull;

public class UnisSettingKeys {

    public static final String SECTION_INTEG_UNIS = "integ.unis";

    /**
     * Only this key is typed as non-null.
     */
    public static final SettingKey<@NonNull Boolean> UNIS_ENABLED = new SettingKey<>(SECTION_INTEG_UNIS, "enabled");
    public static final SettingKey<String> UNIS_API_URL = new SettingKey<>(SECTION_INTEG_UNIS, "apiUrl");
    public static final SettingKey<String> UNIS_API_USER = new SettingKey<>(SECTION_INTEG_UNIS, "apiUsername");
    public static final SettingKey<String> UNIS_API_PASSWORD = new SettingKey<>(SECTION_INTEG_UNIS, "apiPassword");
}
