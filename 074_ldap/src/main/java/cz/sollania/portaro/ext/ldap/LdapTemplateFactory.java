/*
 * Builds a fresh LdapTemplate for a department from its connection settings: URL, optional bind DN
 * and password, and optional SSL. A new context source is created on every call and nothing is
 * cached. The base is left null, so every search must pass a full absolute DN.
 */
package cz.sollania.portaro.ext.ldap;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;

import java.beans.ConstructorProperties;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.naming.Context;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.ldap.core.LdapTemplate;
import org.springframework.ldap.core.support.LdapContextSource;

@AllArgsConstructor(onConstructor_ = @ConstructorProperties({
        "urlProvider",
        "contextConnectUserDnProvider",
        "contextConnectUserPasswordProvider",
        "certificateVerificationEnabledProvider",
        "sslEnabledProvider"
}))
@Slf4j
public class LdapTemplateFactory {

    @NonNull
    private final ContextualProvider<Department, @NonNull String> urlProvider;
    @NonNull
    private final ContextualProvider<Department, @NonNull Optional<String>> contextConnectUserDnProvider;
    @NonNull
    private final ContextualProvider<Department, @NonNull Optional<String>> contextConnectUserPasswordProvider;
    @NonNull
    private final ContextualProvider<Department, @NonNull Boolean> certificateVerificationEnabledProvider;
    @NonNull
    private final ContextualProvider<Department, @NonNull Boolean> sslEnabledProvider;

    // Each call reads the department's settings and builds a new context source, so changed
    // settings take effect on the next call.
    public LdapTemplate createTemplate(@NonNull Department currentDepartment) {
        LdapContextSource contextSource = new LdapContextSource();
        contextSource.setUrl(urlProvider.getOn(currentDepartment));
        // With no base set, search names given to the template are not prefixed, which is why the
        // loader passes the full base DN.
        contextSource.setBase(null);
        // The bind DN and password are applied only when configured; an empty Optional leaves that
        // property unset.
        contextConnectUserDnProvider.getOn(currentDepartment).ifPresent(contextSource::setUserDn);
        contextConnectUserPasswordProvider.getOn(currentDepartment).ifPresent(contextSource::setPassword);

        // SSL is set only through JNDI base environment properties; when it is disabled no base
        // environment is set at all.
        if (sslEnabledProvider.getOn(currentDepartment)) {
            Map<String, Object> baseEnv = new HashMap<>();
            baseEnv.put(Context.SECURITY_PROTOCOL, "ssl");
            // When certificate verification is turned off, the JNDI socket factory property names
            // MySSLSocketFactory instead of the default factory.
            if (!certificateVerificationEnabledProvider.getOn(currentDepartment)) {
                baseEnv.put("java.naming.ldap.factory.socket", MySSLSocketFactory.class.getName());
            }
            contextSource.setBaseEnvironmentProperties(baseEnv);
        }

        // The context source is created here rather than by the container, so afterPropertiesSet
        // must be called by hand to finish its setup before the template uses it.
        contextSource.afterPropertiesSet();

        // The URL is read from the provider again only for this log message.
        log.debug("Created ldap context source with url {}", urlProvider.getOn(currentDepartment));
        return new LdapTemplate(contextSource);
    }
}
