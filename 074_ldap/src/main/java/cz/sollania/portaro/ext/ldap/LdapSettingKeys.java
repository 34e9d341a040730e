/*
 * Declares the setting keys for LDAP, split between the general integ.ldap section, which holds
 * the connection settings, and the integ.ldap.sync section, which holds the synchronization
 * settings. Each key pairs a section with a setting name.
 */
package cz.sollania.portaro.ext.ldap;

import cz.sollania.portaro.setting.SettingKey;

import lombok.NonNull;

public class LdapSettingKeys {

    public static final String SECTION_INTEG_LDAP = "integ.ldap";
    public static final String SECTION_INTEG_LDAP_SYNC = "integ.ldap.sync";

    public static final SettingKey<@NonNull Boolean> INTEG_LDAP_ENABLED = new SettingKey<>(SECTION_INTEG_LDAP, "enabled");

    public static final SettingKey<@NonNull Boolean> SYNC_LDAP_ENABLED = new SettingKey<>(SECTION_INTEG_LDAP_SYNC, "enabled");
    /**
     * Absolute DN that is used both as the search root and as the tail of the group membership DN.
     */
    public static final SettingKey<String> LDAP_SYNC_BASE_DNS = new SettingKey<>(SECTION_INTEG_LDAP_SYNC, "baseDN");
    /**
     * Part of the group DN that sits between the group CN and the base DN.
     */
    public static final SettingKey<String> LDAP_SYNC_GROUP_SEARCH_BASE = new SettingKey<>(SECTION_INTEG_LDAP_SYNC, "groupSearchBase");
    /**
     * Name of the LDAP attribute whose value becomes a user's sync id for matching.
     */
    public static final SettingKey<String> LDAP_SYNC_ID_ATTRIBUTE = new SettingKey<>(SECTION_INTEG_LDAP_SYNC, "syncIdAttribute");

    public static final SettingKey<String> LDAP_URL = new SettingKey<>(SECTION_INTEG_LDAP, "url");
    public static final SettingKey<@NonNull Boolean> LDAP_CERTIFICATE_VERIFICATION_ENABLED = new SettingKey<>(SECTION_INTEG_LDAP, "certificateVerificationEnabled");
    public static final SettingKey<String> LDAP_CONTEXT_CONNECT_USER_DN = new SettingKey<>(SECTION_INTEG_LDAP, "contextConnectUserDN");
    public static final SettingKey<String> LDAP_CONTEXT_CONNECT_USER_PASSWORD = new SettingKey<>(SECTION_INTEG_LDAP, "contextConnectUserPassword");
    /**
     * The reader and librarian group names belong to the sync section, even though their constant
     * names lack SYNC; each value is the group's CN only.
     */
    public static final SettingKey<String> LDAP_READER_GROUP_NAME = new SettingKey<>(SECTION_INTEG_LDAP_SYNC, "ldapReaderGroupName");
    public static final SettingKey<String> LDAP_LIBRARIAN_GROUP_NAME = new SettingKey<>(SECTION_INTEG_LDAP_SYNC, "ldapLibrarianGroupName");
}
