/*
 * Setting keys in the integ.unob section, used to switch synchronization on and to reach each
 * department's API.
 */
package cz.sollania.portaro.ext.unob;

import cz.sollania.portaro.setting.SettingKey;

import lombok.NonNull;

public class UnobSettingKeys {

    public static final String SECTION_INTEG_UNOB = "integ.unob";
    /**
     * A non-null flag. The config selects contexts where it equals true.
     */
    public static final SettingKey<@NonNull Boolean> UNOB_ENABLED = new SettingKey<>(SECTION_INTEG_UNOB, "enabled");
    /**
     * The URL, username, password and key are each read per department when the client is built.
     */
    public static final SettingKey<String> UNOB_API_URL = new SettingKey<>(SECTION_INTEG_UNOB, "apiUrl");
    public static final SettingKey<String> UNOB_API_USER = new SettingKey<>(SECTION_INTEG_UNOB, "apiUsername");
    public static final SettingKey<String> UNOB_API_PASSWORD = new SettingKey<>(SECTION_INTEG_UNOB, "apiPassword");
    public static final SettingKey<String> UNOB_API_KEY = new SettingKey<>(SECTION_INTEG_UNOB, "apiKey");

}
