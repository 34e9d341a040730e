/*
 * Holds the settings of section auth.mojeid. enabled is read per department to gate the login.
 * requiredProperties is read from the root to build both the attribute fetch list and the data
 * populator.
 */
package cz.sollania.portaro.auth.openid;

import cz.sollania.portaro.setting.SettingKey;

import java.util.List;

import lombok.NonNull;

/**
 * This class contains setting keys of the openid (MojeID) module.
 */
public class OpenIdAuthSettingKeys {

    public static final String SECTION_AUTH_MOJEID = "auth.mojeid";

    public static final SettingKey<@NonNull Boolean> MOJE_ID_ENABLED = new SettingKey<>(
            SECTION_AUTH_MOJEID,
            "enabled"
    );

    public static final SettingKey<List<String>> MOJE_ID_REQUIRED_PROPS = new SettingKey<>(
            SECTION_AUTH_MOJEID,
            "requiredProperties"
    );

    public static final SettingKey<List<String>> MOJE_ID_TRUSTED_PROPS = new SettingKey<>(
            SECTION_AUTH_MOJEID,
            "trustedProperties"
    );

}
