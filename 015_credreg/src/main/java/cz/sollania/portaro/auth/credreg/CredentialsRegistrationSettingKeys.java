/*
 * Holds the two setting keys the registration config reads per department: an on/off flag in the
 * auth.first section and the identifier property list under OPAC_USER.
 */
package cz.sollania.portaro.auth.credreg;

import cz.sollania.portaro.setting.SettingKey;

import java.util.List;

import lombok.NonNull;

public class CredentialsRegistrationSettingKeys {

    public static final String SECTION_AUTH_FIRST = "auth.first";

    public static final SettingKey<@NonNull Boolean> USER_CREDENTIALS_REGISTRATION_ENABLED = new SettingKey<>(SECTION_AUTH_FIRST, "enabled");

    public static final SettingKey<@NonNull List<String>> USER_CREDENTIALS_REGISTRATION_IDENTIFIER_PROPS = new SettingKey<>("OPAC_USER", "CredentialsRegistrationIdentifierProps");

}
