package cz.sollania.portaro.auth.saml2.sp;

import cz.sollania.portaro.setting.SettingKey;

/**
 * Klice nastaveni saml2
 */
public class Saml2ServiceProviderSettingKeys {

    /**
     * Shared section name, so every key below is grouped under auth.saml2.sp.
     */
    private static final String SECTION_AUTH_SAML2_SP = "auth.saml2.sp";

    /**
     * Jestli je povolene SAML2 pro autorizaci pro service provider
     */
    public static final SettingKey<Boolean> SAML2_SERVICE_PROVIDER_ENABLED = new SettingKey<>(SECTION_AUTH_SAML2_SP, "enabled");

    /**
     * Entity ID identity providera
     */
    public static final SettingKey<String> SAML2_SERVICE_PROVIDER_IDP_ENTITY_ID = new SettingKey<>(SECTION_AUTH_SAML2_SP, "entityId");

    /**
     * Lokace Single Sign-On na strane identity providera, kam se ma provest preposlani
     */
    public static final SettingKey<String> SAML2_SERVICE_PROVIDER_IDP_SSO_LOCATION = new SettingKey<>(SECTION_AUTH_SAML2_SP, "idpSSOLocation");

    /**
     * Certifikát poskytnutý idp providerem pro ověřování jeho odpovědí
     */
    public static final SettingKey<String> SAML2_SERVICE_PROVIDER_IDP_CERTIFICATE = new SettingKey<>(SECTION_AUTH_SAML2_SP, "idpCertificate");

    /**
     * Jména atributu identifikujiciho uzivatele, pouzivaneho provider modulem
     */
    public static final SettingKey<String> SAML2_SERVICE_PROVIDER_USER_IDENTIFYING_ATTRIBUTE_NAME = new SettingKey<>(SECTION_AUTH_SAML2_SP, "userIdentifyingAttributeName");

}
