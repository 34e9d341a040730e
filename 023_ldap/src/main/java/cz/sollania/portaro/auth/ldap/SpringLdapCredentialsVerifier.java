/*
 * Verifies LDAP credentials per department. It builds a search filter from the department's
 * template and the encoded username, then binds with the password under each configured base DN in
 * turn. A null or empty username is rejected before any LDAP call, and so is a filter that
 * succeeds under no base DN.
 */
package cz.sollania.portaro.auth.ldap;

import cz.sollania.portaro.auth.BadLoginCredentialsException;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.ldap.LdapTemplateFactory;

import java.util.List;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import org.springframework.ldap.core.LdapTemplate;
import org.springframework.ldap.support.LdapEncoder;

@Slf4j
@FieldDefaults(makeFinal=true, level = AccessLevel.PRIVATE)
@RequiredArgsConstructor
public class SpringLdapCredentialsVerifier implements LdapCredentialsVerifier {

	@NonNull LdapTemplateFactory ldapTemplateFactory;

	@NonNull ContextualProvider<Department, @NonNull String> userSearchFilterTemplateProvider;
	@NonNull ContextualProvider<Department, @NonNull List<String>> baseDNsProvider;

	@Override
	public void verify(@NonNull Department currentDepartment, String username, String password)
			throws BadLoginCredentialsException {
		// Stops before the filter is built, so an empty value never reaches the template.
		if (StringUtil.isNullOrEmpty(username))
			throw new BadLoginCredentialsException();

		// username is escaped so it cannot alter the filter structure
		String usernameFilter = userSearchFilterTemplateProvider.getOn(currentDepartment).replace("{0}", LdapEncoder.filterEncode(username));
		log.debug("Trying to authenticate user by filter {}", usernameFilter);
		// The base DN list is fetched again on every call, so setting changes apply to the next
		// login.
		boolean authenticated = authenticate(currentDepartment, baseDNsProvider.getOn(currentDepartment),
				usernameFilter, password);

		if (authenticated) {
			log.debug("Successfully authenticated user by filter {}", usernameFilter);
			return; // success on trying current filter
		}
		else {
			log.debug("Probably bad login credentials of user by filter {}", usernameFilter);
			throw new BadLoginCredentialsException();
		}
	}

	/**
	 * A new template is created on each call for the department. anyMatch tries the base DNs in
	 * list order and stops at the first successful bind. An empty list returns false, which verify
	 * turns into bad credentials.
	 */
	private boolean authenticate(@NonNull Department currentDepartment, List<String> baseDNsToTry, String usernameFilter,
			String password) {
		LdapTemplate template = ldapTemplateFactory.createTemplate(currentDepartment);
		return baseDNsToTry.stream()
				.anyMatch(baseDNToTry -> template.authenticate(baseDNToTry, usernameFilter, password));
	}

}
