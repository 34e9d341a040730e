/*
 * Setting keys for Google and Facebook authorization-code login, each built from a section name
 * and a key name.
 */
package cz.sollania.portaro.auth.oauth2.authorizationcode;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.setting.SettingKey;

import lombok.NonNull;

public class OAuth2AuthorizationCodeAuthSettingKeys {

    /**
     * Section names group the keys; for example, GOOGLE_CLIENT_ID is the key clientId in section
     * auth.google.
     */
    public static final String SECTION_AUTH_GOOGLE = "auth.google";
    public static final String SECTION_AUTH_FACEBOOK = "auth.facebook";

    public static final SettingKey<@NonNull Boolean> GOOGLE_ENABLED = new SettingKey<>(SECTION_AUTH_GOOGLE, "enabled");
    /**
     * The client id and secret may be null but not blank. The configuration wraps them with
     * throwingWhenNull, so a missing value fails when it is read.
     */
    public static final SettingKey<@NullableNotBlank String> GOOGLE_CLIENT_ID = new SettingKey<>(SECTION_AUTH_GOOGLE, "clientId");
    public static final SettingKey<@NullableNotBlank String> GOOGLE_CLIENT_SECRET = new SettingKey<>(SECTION_AUTH_GOOGLE, "clientSecret");
    /**
     * Holds a department id, which the configuration resolves through the department loader when
     * building the redirect URL.
     */
    public static final SettingKey<Integer> GOOGLE_DEPARTMENT_FOR_REDIRECT_URL = new SettingKey<>(SECTION_AUTH_GOOGLE, "departmentForRedirectUrl");

    public static final SettingKey<@NonNull Boolean> FACEBOOK_ENABLED = new SettingKey<>(SECTION_AUTH_FACEBOOK, "enabled");
    public static final SettingKey<@NullableNotBlank String> FACEBOOK_CLIENT_ID = new SettingKey<>(SECTION_AUTH_FACEBOOK, "clientId");
    public static final SettingKey<@NullableNotBlank String> FACEBOOK_CLIENT_SECRET = new SettingKey<>(SECTION_AUTH_FACEBOOK, "clientSecret");
    public static final SettingKey<Integer> FACEBOOK_DEPARTMENT_FOR_REDIRECT_URL = new SettingKey<>(SECTION_AUTH_FACEBOOK, "departmentForRedirectUrl");

}
