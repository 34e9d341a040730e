/*
 * Handles the browser side of CAS sign-in for the current department. Before sign-in,
 * createSSORedirectUrl points the user at the department's CAS login URL, with a service parameter
 * built by the return-to resolver. When CAS sends the browser back with a ticket parameter,
 * containsExternalAuthRequest detects it. createAuthenticationRequest then packages the ticket
 * with the department and with a service URL rebuilt from the current request. That rebuilt URL
 * must equal the one CAS issued the ticket for, or validation fails.
 */
package cz.sollania.portaro.auth.cas;

import cz.sollania.portaro.auth.AuthenticationException;
import cz.sollania.portaro.auth.external.SsoConsumer;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.StaticProvider;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.commons.web.UrlCreator;
import cz.sollania.portaro.commons.web.WebResolver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.web.DoubleWrappedReturnToUrlResolver;
import cz.sollania.portaro.web.UrlParameterReadingReturnToUrlResolver;
import cz.sollania.portaro.web.UrlWebResolver;
import cz.sollania.portaro.web.server.ServerUrlConfiguration;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.validation.constraints.NotBlank;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

/**
 * SSO consumer for CAS provider.
 *
 */
@Slf4j
@AllArgsConstructor
public class CasSsoConsumer implements SsoConsumer<CasAuthenticationRequest> {

	/**
	 * Query parameter in which CAS returns the service ticket on its redirect back to the service
	 * URL.
	 */
	private static final String TICKET_PARAMETER_NAME = "ticket";

	/**
	 * Fake principal name used for CAS authentication requests.
	 */
	public static final String CAS_STATEFUL_IDENTIFIER = "_cas_stateful_";

	@NonNull private final String serviceParameterName;
	@NonNull private final ContextualProvider<Department, @NotBlank String> casLoginUrlProvider;
	@NonNull private final UrlWebResolver returnToUrlResolver;
	@NonNull private final UrlWebResolver serverUrlWebResolver;
	@NonNull private final WebResolver<Department> currentDepartmentWebResolver;

	public CasSsoConsumer(@NonNull String serviceParameterName,
						  @NonNull ContextualProvider<Department, @NotBlank String> casLoginUrlProvider,
						  @NonNull UrlWebResolver serverUrlWebResolver,
						  @NonNull String returnPath,
						  @NonNull String returnToUrlParameterName,
						  @NonNull ServerUrlConfiguration serverUrlConfiguration,
						  @NonNull WebResolver<Department> currentDepartmentWebResolver)
	{
		this.serviceParameterName = serviceParameterName;
		this.casLoginUrlProvider = casLoginUrlProvider;
		this.currentDepartmentWebResolver = currentDepartmentWebResolver;
		this.serverUrlWebResolver = serverUrlWebResolver;
		// The service URL sent to CAS is composed by DoubleWrappedReturnToUrlResolver from this
		// server's URL, returnPath and the returnToUrlParameterName parameter. Its inner resolver
		// is configured with the same parameter name and with the server URL configuration.
		this.returnToUrlResolver = new DoubleWrappedReturnToUrlResolver(
				serverUrlWebResolver,
				returnPath,
				StaticProvider.of(returnToUrlParameterName),
				new UrlParameterReadingReturnToUrlResolver(returnToUrlParameterName, serverUrlConfiguration));
	}

	@Override
	public boolean containsExternalAuthRequest(HttpServletRequest request) {
		// An empty ticket parameter counts as absent, so only a non-empty value starts ticket
		// handling.
		return StringUtil.hasLength(request.getParameter(TICKET_PARAMETER_NAME));
	}

	@Override
	public String createSSORedirectUrl(HttpServletRequest request) throws AuthenticationException {
        Department department = currentDepartmentWebResolver.resolve(request);
		// Result shape: the department's CAS login URL with serviceParameterName set to the
		// resolved return URL.
		return new UrlCreator().serverBaseUrl(casLoginUrlProvider.getOn(department))
				.addParameter(serviceParameterName, returnToUrlResolver.resolve(request))
				.build();
	}

	@Override
	public CasAuthenticationRequest createAuthenticationRequest(HttpServletRequest request) {
		// Callers are expected to check containsExternalAuthRequest first; a missing ticket
		// reaches the CasAuthenticationRequest constructor as null and fails its @NonNull check.
		String ticket = request.getParameter(TICKET_PARAMETER_NAME);
        Department department = currentDepartmentWebResolver.resolve(request);
		String serviceUrl = getServiceUrl(request);
		log.debug("Supplied CAS ticket for service {}", serviceUrl);
		// The principal is only a placeholder; the real user identity comes from the assertion
		// after the ticket is validated.
		return new CasAuthenticationRequest(CAS_STATEFUL_IDENTIFIER, ticket, department, serviceUrl);
	}

	private String getServiceUrl(HttpServletRequest request) {
		String serverUrl = serverUrlWebResolver.resolve(request);
		// Rebuilds the current request URL on the resolved server base, dropping only the ticket
		// parameter, so it matches the service URL CAS redirected to.
		return UrlCreator.byRequest(request, serverUrl, "")
				.removeParameters(TICKET_PARAMETER_NAME)
				.build();
	}
}
