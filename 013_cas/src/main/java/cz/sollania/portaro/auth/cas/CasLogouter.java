/*
 * Ends the CAS single sign-on session during logout, but only for users whose sign-in involved
 * CAS. It sends the browser to the logout endpoint of the CAS server configured for the current
 * department. The request carries this server's URL as the service parameter. Other
 * authentications leave the response untouched.
 */
package cz.sollania.portaro.auth.cas;

import cz.sollania.portaro.auth.composite.CompositeSuccessAuthentication;
import cz.sollania.portaro.auth.logout.Logouter;
import cz.sollania.portaro.auth.switchuser.SwitchedSuccessAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.web.UrlCreator;
import cz.sollania.portaro.commons.web.WebResolver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.web.UrlWebResolver;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class CasLogouter implements Logouter {

	@NonNull private final String serviceParameterName;
	@NonNull private final WebResolver<Department> currentDepartmentWebResolver;
	@NonNull private final ContextualProvider<Department, @NonNull String> casSystemUrlProvider;
	@NonNull private final UrlWebResolver serverUrlWebResolver;

	@Override
	public void logout(HttpServletRequest request, HttpServletResponse response, CompositeSuccessAuthentication authentication) {
		// Non-CAS sign-ins return without writing anything to the response.
		if (!wasAuthenticatedByCas(authentication)) {
			return;
		}
        Department currentDepartment = currentDepartmentWebResolver.resolve(request);
		// Result shape: the department's CAS system URL, then path logout, then
		// serviceParameterName set to this server's URL resolved from the request.
		String logoutUrl = new UrlCreator().serverBaseUrl(casSystemUrlProvider.getOn(currentDepartment))
				.path("logout")
				.addParameter(serviceParameterName, serverUrlWebResolver.resolve(request))
				.build();
		try {
			response.sendRedirect(logoutUrl);
		} catch (IOException ex) {
			// Rethrown unchecked with the target URL in the message, because logout declares no
			// checked exceptions.
			throw new RuntimeException(String.format("Error while sending logout redirect to %s", logoutUrl), ex);
		}
	}

	/**
	 * Recursive: each switched authentication is searched through its previous composite
	 * authentication, so a CAS sign-in is found however many switches are nested.
	 */
	private boolean wasAuthenticatedByCas(CompositeSuccessAuthentication authentication) {
		// also a sign-in by CAS held before a switch to another user (impersonation), which the switched sign-in keeps
		return authentication.getAuths().stream().anyMatch(auth -> auth instanceof CasSuccessAuthentication
				|| auth instanceof SwitchedSuccessAuthentication switched && wasAuthenticatedByCas(switched.getPreviousAuthentication()));
	}

}
