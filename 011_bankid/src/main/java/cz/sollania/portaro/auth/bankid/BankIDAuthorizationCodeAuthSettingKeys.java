/*
 * Declares the configuration keys of the auth.bankid section that drive BankID login: enable and
 * sandbox flags, the OIDC issuer, client credentials, required properties, scopes, a registration
 * age threshold and a department used for redirect URLs.
 */
package cz.sollania.portaro.auth.bankid;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.setting.SettingKey;

import java.util.List;

import lombok.NonNull;

public class BankIDAuthorizationCodeAuthSettingKeys {

    /**
     * Every key below is built with this section name, so changing it moves all of them together.
     */
    public static final String SECTION_AUTH_BANKID = "auth.bankid";

    /**
     * Typed as a non-null Boolean, so readers of this key get a definite on or off rather than an
     * absent value.
     */
    public static final SettingKey<@NonNull Boolean> BANKID_ENABLED = new SettingKey<>(
            SECTION_AUTH_BANKID, "enabled");

    public static final SettingKey<@NonNull Boolean> BANKID_SANDBOX_ENABLED = new SettingKey<>(
            SECTION_AUTH_BANKID, "sandboxEnabled");

    /**
     * The string keys are typed as nullable but not blank, unlike the two non-null boolean flags
     * above.
     */
    public static final SettingKey<@NullableNotBlank String> BANKID_OIDC_ISSUER_LOCATION = new SettingKey<>(
            SECTION_AUTH_BANKID, "oidcIssuerLocation");

    public static final SettingKey<@NullableNotBlank String> BANKID_CLIENT_ID = new SettingKey<>(
            SECTION_AUTH_BANKID, "clientId");

    public static final SettingKey<@NullableNotBlank String> BANKID_CLIENT_SECRET = new SettingKey<>(
            SECTION_AUTH_BANKID, "clientSecret");

    /**
     * Both list keys are non-null lists of non-null strings, so an unset value is an empty list,
     * not null.
     */
    public static final SettingKey<@NonNull List<@NonNull String>> BANKID_REQUIRED_PROPS = new SettingKey<>(
            SECTION_AUTH_BANKID, "requiredProperties");

    public static final SettingKey<@NonNull List<@NonNull String>> BANKID_SCOPES = new SettingKey<>(
            SECTION_AUTH_BANKID, "scopes");

    /**
     * Minimal age a non-adult user must have to register.
     */
    public static final SettingKey<Integer> BANKID_REGISTRATION_ACCEPTABLE_AGE = new SettingKey<>(
            SECTION_AUTH_BANKID, "minimalAgeNonAdultCanHaveForRegistration");

    /**
     * An Integer key whose value names a department.
     */
    public static final SettingKey<Integer> BANKID_DEPARTMENT_FOR_REDIRECT_URL = new SettingKey<>(
            SECTION_AUTH_BANKID, "departmentForRedirectUrl");
}
