/*
 * Declares typed setting keys in the "ncip" section: a non-null Boolean for whether client
 * authentication is required and a non-null String for the user identifier.
 */
package cz.sollania.portaro.ncip;

import cz.sollania.portaro.setting.SettingKey;

import lombok.NonNull;

public class NcipSettingKeys {
    private static final String SECTION_NCIP = "ncip";

    public static final SettingKey<@NonNull Boolean> NCIP_CLIENT_AUTHENTICATION_REQUIRED = new SettingKey<>(SECTION_NCIP, "clientAuthenticationRequired");

    public static final SettingKey<@NonNull String> NCIP_USER_IDENTIFIER = new SettingKey<>(SECTION_NCIP, "userIdentifier");
}
