/*
 * Setting keys in the "auth.ldap" section: the enable flag, the list of base DNs to try and the
 * user search filter template, whose "{0}" placeholder SpringLdapCredentialsVerifier replaces.
 */
package cz.sollania.portaro.auth.ldap;

import cz.sollania.portaro.setting.SettingKey;

import java.util.List;

import lombok.NonNull;

public class LdapAuthSettingKeys {

    public static final String SECTION_AUTH_LDAP = "auth.ldap";

    public static final SettingKey<@NonNull Boolean> LDAP_ENABLED = new SettingKey<>(SECTION_AUTH_LDAP, "enabled");
    public static final SettingKey<List<String>> LDAP_BASE_DNS = new SettingKey<>(SECTION_AUTH_LDAP, "baseDNs");
    public static final SettingKey<String> LDAP_USER_SEARCH_FILTER_TEMPLATE
            = new SettingKey<>(SECTION_AUTH_LDAP, "userSearchFilterTemplate");

}
