/*
 * Checks a username and password against the department's LDAP server and throws
 * BadLoginCredentialsException when they do not match. A search filter is built from the
 * configured template, and a new LdapTemplate is built for the department on each call. Each base
 * DN is then tried until one authenticates. Every setting is read per department through
 * ContextualProvider, so the values can differ between departments.
 */
package cz.sollania.portaro.auth.ldap;

import cz.sollania.portaro.auth.BadLoginCredentialsException;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.department.Department;

import java.beans.ConstructorProperties;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.naming.Context;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import org.springframework.ldap.core.LdapTemplate;
import org.springframework.ldap.core.support.LdapContextSource;
import org.springframework.ldap.support.LdapEncoder;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@AllArgsConstructor(onConstructor_ = {@ConstructorProperties({"urlProvider", "userSearchFilterTemplateProvider", "baseDNsProvider", "contextConnectUserDnProvider", "contextConnectUserPasswordProvider", "certificateVerificationEnabledProvider", "sslEnabledProvider"})})
@Slf4j
public class SpringLdapCredentialsVerifier implements LdapCredentialsVerifier {

    @NonNull
    ContextualProvider<Department, @NonNull String> urlProvider;
    @NonNull
    ContextualProvider<Department, @NonNull String> userSearchFilterTemplateProvider;
    @NonNull
    ContextualProvider<Department, @NonNull List<String>> baseDNsProvider;
    @NonNull
    ContextualProvider<Department, @NonNull Optional<String>> contextConnectUserDnProvider;
    @NonNull
    ContextualProvider<Department, @NonNull Optional<String>> contextConnectUserPasswordProvider;
    @NonNull
    ContextualProvider<Department, @NonNull Boolean> certificateVerificationEnabledProvider;
    @NonNull
    ContextualProvider<Department, @NonNull Boolean> sslEnabledProvider;

    @Override
    public void verify(@NonNull Department currentDepartment, String username, String password) throws BadLoginCredentialsException {
        // Null or empty usernames are rejected before any LDAP connection. An empty password is
        // not checked here.
        if (StringUtil.isNullOrEmpty(username)) {
            throw new BadLoginCredentialsException();
        }
        // The username is escaped before substitution: template (uid={0}) with username a*b gives
        // (uid=a\2ab), so input cannot change the filter structure.
        String usernameFilter = userSearchFilterTemplateProvider.getOn(currentDepartment).replace("{0}", LdapEncoder.filterEncode(username));
        log.debug("Trying to authenticate user by filter {}", usernameFilter);
        boolean authenticated = authenticate(currentDepartment, baseDNsProvider.getOn(currentDepartment), usernameFilter, password);
        if (authenticated) {
            log.debug("Successfully authenticated user by filter {}", usernameFilter);
            return;
        } else {
            log.debug("Probably bad login credentials of user by filter {}", usernameFilter);
            throw new BadLoginCredentialsException();
        }
    }

    // anyMatch stops at the first base DN that authenticates. An empty list yields false, so
    // verify throws. One template is shared across all attempts.
    private boolean authenticate(@NonNull Department currentDepartment, List<String> baseDNsToTry, String usernameFilter, String password) {
        LdapTemplate template = createTemplate(currentDepartment);
        return baseDNsToTry.stream().anyMatch(baseDNToTry ->
                template.authenticate(baseDNToTry, usernameFilter, password));
    }

    private LdapTemplate createTemplate(@NonNull Department currentDepartment) {
        LdapContextSource contextSource = new LdapContextSource();
        contextSource.setUrl(urlProvider.getOn(currentDepartment));
        // A null base means each base DN passed to authenticate must be a full DN.
        contextSource.setBase(null);

        contextConnectUserDnProvider.getOn(currentDepartment).ifPresent(contextSource::setUserDn);
        contextConnectUserPasswordProvider.getOn(currentDepartment).ifPresent(contextSource::setPassword);

        // When on, the JNDI security protocol is set to ssl for every connection from this
        // context.
        if (sslEnabledProvider.getOn(currentDepartment)) {
            Map<String, Object> baseEnv = new HashMap<>();
            baseEnv.put(Context.SECURITY_PROTOCOL, "ssl");
            if (!certificateVerificationEnabledProvider.getOn(currentDepartment)) {
                // With certificate verification off, JNDI is told to create sockets through
                // MySSLSocketFactory instead of the default factory.
                baseEnv.put("java.naming.ldap.factory.socket", MySSLSocketFactory.class.getName());
            }
            contextSource.setBaseEnvironmentProperties(baseEnv);
        }
        // Required because this context source is built by hand, outside the Spring container, so
        // nothing else initialises it.
        contextSource.afterPropertiesSet();
        log.debug("Created ldap context source with url {}", urlProvider.getOn(currentDepartment));
        return new LdapTemplate(contextSource);
    }
}
