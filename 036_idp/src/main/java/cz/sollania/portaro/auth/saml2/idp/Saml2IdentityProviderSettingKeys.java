/*
 * Defines the typed setting keys of the identity provider, each formed from the shared
 * auth.saml2.idp section and its own name. The type argument fixes the value type read for each
 * key, and @NonNull marks the keys whose values are declared never null.
 */
package cz.sollania.portaro.auth.saml2.idp;

import cz.sollania.portaro.setting.SettingKey;

import lombok.NonNull;

public class Saml2IdentityProviderSettingKeys {

    /**
     * Every key below uses this one section, so changing it moves all of them at once.
     */
    private final static String SECTION_AUTH_SAML2_IDP = "auth.saml2.idp";

    public static final SettingKey<@NonNull Boolean> SAML2_IDENTITY_PROVIDER_ENABLED = new SettingKey<>(SECTION_AUTH_SAML2_IDP, "enabled");

    public static final SettingKey<String> SAML2_IDENTITY_PROVIDER_ENTITY_ID = new SettingKey<>(SECTION_AUTH_SAML2_IDP, "entityId");

    public static final SettingKey<@NonNull Boolean> SAML2_IDENTITY_PROVIDER_ATTRIBUTES_CONFIRMATION_ENABLED = new SettingKey<>(SECTION_AUTH_SAML2_IDP, "attributesConfirmationEnabled");

    /**
     * The stored name "authNRequestSignatureRequired" differs from the constant's name; settings
     * are matched by the string, so the string is what must stay stable.
     */
    public static final SettingKey<@NonNull Boolean> SAML2_IDENTITY_PROVIDER_AUTH_REQUEST_SIGNATURE_REQUIRED = new SettingKey<>(SECTION_AUTH_SAML2_IDP, "authNRequestSignatureRequired");

    /**
     * Can be null, disable scope
     */
    public static final SettingKey<String> SAML2_IDENTITY_PROVIDER_SCOPE_DOMAIN = new SettingKey<>(SECTION_AUTH_SAML2_IDP, "scopeDomain");

    /**
     * Typed as Integer to match the user ids taken by the user loaders in this module.
     */
    public static final SettingKey<Integer> SAML2_IDENTITY_PROVIDER_CONTACT_PERSON_ID = new SettingKey<>(SECTION_AUTH_SAML2_IDP, "technicalContactPersonId");

    public static final SettingKey<@NonNull String> SAML2_IDENTITY_PROVIDER_USER_LIBRARY_ID_USER_IDENTIFIER = new SettingKey<>(SECTION_AUTH_SAML2_IDP, "userLibraryIdUserIdentifier");

    public static final SettingKey<@NonNull Boolean> SAML2_IDENTITY_PROVIDER_ALLOW_INVALID_REGISTRATION_USERS = new SettingKey<>(SECTION_AUTH_SAML2_IDP, "allowInvalidRegistrationUsers");

}
