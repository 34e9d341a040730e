/*
 * Holds the setting keys for email side-channel authentication: two Boolean keys, "enabled" and
 * "testingModeEnabled", both in the "auth.email" section.
 */
package cz.sollania.portaro.auth.sidechannel;

import cz.sollania.portaro.setting.SettingKey;

import lombok.NonNull;

/**
 * Setting keys of the side-channel authentication.
 */
public class SideChannelAuthSettingKeys {

    private static final String SECTION_AUTH_EMAIL = "auth.email";

    public static final SettingKey<@NonNull Boolean> EMAIL_AUTH_ENABLED = new SettingKey<>(
        SECTION_AUTH_EMAIL, "enabled");

    public static final SettingKey<@NonNull Boolean> EMAIL_AUTH_TESTING_MODE = new SettingKey<>(
        SECTION_AUTH_EMAIL, "testingModeEnabled"
    );

}
