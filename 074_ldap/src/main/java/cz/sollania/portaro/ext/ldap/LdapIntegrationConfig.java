/*
 * Spring configuration that exposes the LDAP switch and the LDAP template factory. Both are built
 * from SettingLoader providers that are resolved per department.
 */
package cz.sollania.portaro.ext.ldap;

import cz.sollania.portaro.commons.contextual.ContextIgnoringContextualProvider;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.setting.SettingLoader;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import static cz.sollania.portaro.ext.ldap.LdapSettingKeys.INTEG_LDAP_ENABLED;
import static cz.sollania.portaro.ext.ldap.LdapSettingKeys.LDAP_CERTIFICATE_VERIFICATION_ENABLED;
import static cz.sollania.portaro.ext.ldap.LdapSettingKeys.LDAP_CONTEXT_CONNECT_USER_DN;
import static cz.sollania.portaro.ext.ldap.LdapSettingKeys.LDAP_CONTEXT_CONNECT_USER_PASSWORD;
import static cz.sollania.portaro.ext.ldap.LdapSettingKeys.LDAP_URL;

/**
 * The LDAP connection (integ.ldap settings) that both the LDAP sign-in and the LDAP synchronisation
 * use; LdapConfig (the synchronisation) defines the same two beans and joins in a later step.
 */
@Configuration
@RequiredArgsConstructor
public class LdapIntegrationConfig {

    /**
     * Source of every provider below; each call builds a provider bound to one setting key.
     */
    @NonNull private final SettingLoader settingLoader;

    /**
     * Bean name ldapIntegrationEnabled; the switch can differ per department.
     */
    @Bean
    public ContextualProvider<Department, @NonNull Boolean> ldapIntegrationEnabled() {
        return settingLoader.getDepartmentedProvider(INTEG_LDAP_ENABLED);
    }

    /**
     * Bean name ldapTemplateFactory. Its arguments are the URL, the bind user DN, the password,
     * certificate verification and a constant flag, passed in that order.
     */
    @Bean
    public LdapTemplateFactory ldapTemplateFactory() {
        // The URL provider is wrapped with throwingWhenNull, while the DN and password are wrapped
        // with optionally. Certificate verification is passed unwrapped. The last argument answers
        // true for every department.
        return new LdapTemplateFactory(
                settingLoader.getDepartmentedProvider(LDAP_URL).throwingWhenNull(),
                settingLoader.getDepartmentedProvider(LDAP_CONTEXT_CONNECT_USER_DN).optionally(),
                settingLoader.getDepartmentedProvider(LDAP_CONTEXT_CONNECT_USER_PASSWORD).optionally(),
                settingLoader.getDepartmentedProvider(LDAP_CERTIFICATE_VERIFICATION_ENABLED),
                ContextIgnoringContextualProvider.of(true)
        );
    }
}
