/*
 * Declares the per-department boolean setting "enabled" in section auth.mfa, which gates the MFA
 * resolver chain.
 */
package cz.sollania.portaro.auth.multifactor;

import cz.sollania.portaro.setting.SettingKey;

import lombok.NonNull;

public class MultifactorAuthSettingKeys {

    private static final String SECTION_AUTH_MFA = "auth.mfa";

    public static final SettingKey<@NonNull Boolean> SECOND_FACTOR_ENABLED = new SettingKey<>(SECTION_AUTH_MFA, "enabled");

}
