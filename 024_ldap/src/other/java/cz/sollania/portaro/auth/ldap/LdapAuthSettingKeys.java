/*
 * Declares the keys in section auth.ldap that LdapAuthConfig reads per department to configure
 * LDAP login.
 */
package cz.sollania.portaro.auth.ldap;

import cz.sollania.portaro.setting.SettingKey;

import java.util.List;

import lombok.NonNull;

public class LdapAuthSettingKeys {

    public static final String SECTION_AUTH_LDAP = "auth.ldap";

    /**
     * Declared NonNull, and LdapAuthConfig reads it without throwingWhenNull or optionally.
     */
    public static final SettingKey<@NonNull Boolean> LDAP_ENABLED = new SettingKey<>(SECTION_AUTH_LDAP, "enabled");
    public static final SettingKey<String> LDAP_URL = new SettingKey<>(SECTION_AUTH_LDAP, "url");
    /**
     * Every {0} in this template is replaced with the filter-encoded username.
     */
    public static final SettingKey<String> LDAP_USER_SEARCH_FILTER_TEMPLATE = new SettingKey<>(SECTION_AUTH_LDAP, "userSearchFilterTemplate");
    /**
     * Base DNs are tried in list order until one authenticates the user.
     */
    public static final SettingKey<List<String>> LDAP_BASE_DNS = new SettingKey<>(SECTION_AUTH_LDAP, "baseDNs");
    public static final SettingKey<@NonNull Boolean> LDAP_CERTIFICATE_VERIFICATION_ENABLED = new SettingKey<>(SECTION_AUTH_LDAP, "certificateVerificationEnabled");
    /**
     * The bind DN and password are optional and are applied to the context only when set.
     */
    public static final SettingKey<String> LDAP_CONTEXT_CONNECT_USER_DN = new SettingKey<>(SECTION_AUTH_LDAP, "contextConnectUserDN");
    public static final SettingKey<String> LDAP_CONTEXT_CONNECT_USER_PASSWORD = new SettingKey<>(SECTION_AUTH_LDAP, "contextConnectUserPassword");
}
