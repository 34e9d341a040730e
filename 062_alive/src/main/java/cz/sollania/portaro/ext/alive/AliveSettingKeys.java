/*
 * Defines the setting keys of the Alive integration, all in the integ.alive section: the enabled
 * flag, API URL, username, password and discount id.
 */
package cz.sollania.portaro.ext.alive;

import cz.sollania.portaro.setting.SettingKey;

import lombok.NonNull;

public class AliveSettingKeys {

    public static final String SECTION_INTEG_ALIVE = "integ.alive";

    public static final SettingKey<@NonNull Boolean> ALIVE_VERIFY_ENABLED = new SettingKey<>(SECTION_INTEG_ALIVE, "enabled");

    public static final SettingKey<String> ALIVE_VERIFY_API_URL = new SettingKey<>(SECTION_INTEG_ALIVE, "apiUrl");

    public static final SettingKey<String> ALIVE_VERIFY_API_USER = new SettingKey<>(SECTION_INTEG_ALIVE, "apiUsername");

    public static final SettingKey<String> ALIVE_VERIFY_API_PASSWORD = new SettingKey<>(SECTION_INTEG_ALIVE, "apiPassword");

    /**
     * Read per department and sent in both verification and transaction requests.
     */
    public static final SettingKey<Integer> ALIVE_VERIFY_DISCOUNT_ID = new SettingKey<>(SECTION_INTEG_ALIVE, "discountId");


}
