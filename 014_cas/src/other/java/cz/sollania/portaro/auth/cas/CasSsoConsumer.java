/*
 * Handles the browser side of a CAS login. createSSORedirectUrl sends the user to the department's
 * CAS login URL with a service parameter that points back at this server's return path. When CAS
 * redirects back with a ticket parameter, containsExternalAuthRequest detects it.
 * createAuthenticationRequest then packages the ticket, the current department and a service URL
 * into a CasAuthenticationRequest. That service URL is rebuilt from the current request with the
 * ticket parameter removed.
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
 * Redirects to CAS if necessary and ensures user authentication within CAS.
 * After CAS returns, creates the authentication request from the supplied ticket
 */
@Slf4j
@AllArgsConstructor
public class CasSsoConsumer implements SsoConsumer<CasAuthenticationRequest> {

    /**
     * Query parameter that carries the CAS ticket back; it is used for detection, for reading the
     * ticket and for stripping it from the service URL.
     */
    private static final String TICKET_PARAMETER_NAME = "ticket";

    @NonNull
    private final String serviceParameterName;

    @NonNull
    private final ContextualProvider<Department, @NotBlank String> casLoginUrlProvider;

    @NonNull
    private final UrlWebResolver returnToUrlResolver;


    @NonNull
    private final UrlWebResolver serverUrlWebResolver;

    @NonNull
    private final WebResolver<Department> currentDepartmentWebResolver;

    /**
     * returnPath, returnToUrlParameterName and serverUrlConfiguration are not stored; they are
     * consumed only to compose returnToUrlResolver.
     */
    public CasSsoConsumer(
            @NonNull String serviceParameterName,
            @NonNull ContextualProvider<Department, @NotBlank String> casLoginUrlProvider,
            @NonNull UrlWebResolver serverUrlWebResolver,
            @NonNull String returnPath,
            @NonNull String returnToUrlParameterName,
            @NonNull ServerUrlConfiguration serverUrlConfiguration,
            @NonNull WebResolver<Department> currentDepartmentWebResolver
    ) {
        this.serviceParameterName = serviceParameterName;
        this.casLoginUrlProvider = casLoginUrlProvider;
        this.currentDepartmentWebResolver = currentDepartmentWebResolver;
        this.serverUrlWebResolver = serverUrlWebResolver;

        // Composes the return resolver from the server URL, the return path and the return-to
        // parameter name. Its inner resolver reads that same parameter from the incoming request.
        this.returnToUrlResolver = new DoubleWrappedReturnToUrlResolver(
                serverUrlWebResolver, returnPath, StaticProvider.of(returnToUrlParameterName),
                new UrlParameterReadingReturnToUrlResolver(
                        returnToUrlParameterName, serverUrlConfiguration
                ));
    }

    public boolean containsExternalAuthRequest(HttpServletRequest request) {
        // A missing parameter yields null and an empty value has no length, so both count as no
        // CAS response.
        return StringUtil.hasLength(request.getParameter(TICKET_PARAMETER_NAME));
    }

    public String createSSORedirectUrl(HttpServletRequest request) throws AuthenticationException {
        // The department is resolved per request so the matching CAS login URL is used.
        Department department = currentDepartmentWebResolver.resolve(request);

        // For a login URL L and service parameter name s, this produces L with s set to the
        // resolved return URL.
        return new UrlCreator().serverBaseUrl(casLoginUrlProvider.getOn(department))
                .addParameter(serviceParameterName, returnToUrlResolver.resolve(request))
                .build();
    }

    @Override
    public CasAuthenticationRequest createAuthenticationRequest(HttpServletRequest request) {
        // Not checked here; a null or empty ticket is rejected later by CasAuthenticator.
        String ticket = request.getParameter(TICKET_PARAMETER_NAME);

        Department department = currentDepartmentWebResolver.resolve(request);

        String serviceUrl = getServiceUrl(request);

        log.debug("Supplied CAS ticket is {}, service is {}", ticket, serviceUrl);
        return new CasAuthenticationRequest("_cas_stateful_", ticket, department, serviceUrl);
    }

    private String getServiceUrl(HttpServletRequest request) {
        final String serverUrl = serverUrlWebResolver.resolve(request);
        // For a callback like /return?x=1&ticket=T, this yields the server URL plus /return?x=1,
        // the service URL without the ticket.
        return UrlCreator.byRequest(request, serverUrl, "")
                .removeParameters(TICKET_PARAMETER_NAME).build();
    }
}
