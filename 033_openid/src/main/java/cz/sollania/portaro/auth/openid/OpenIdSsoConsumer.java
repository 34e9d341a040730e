/*
 * Serves both legs of the OpenID exchange for the SSO filter. createSSORedirectUrl picks the
 * claimed identity, taken from the request field or, failing that, the department's endpoint. It
 * then builds a return_to URL that keeps only whitelisted parameters, derives a realm from it, and
 * asks the consumer for the provider redirect. On the callback, containsExternalAuthRequest and
 * containsExternalCancelRequest tell the outcomes apart. createAuthenticationRequest then has the
 * consumer end the exchange and wraps its result with the current department.
 */
package cz.sollania.portaro.auth.openid;

import cz.sollania.portaro.auth.AuthenticationException;
import cz.sollania.portaro.auth.external.SsoConsumer;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.commons.web.WebResolver;
import cz.sollania.portaro.department.Department;

import jakarta.servlet.http.HttpServletRequest;

import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Set;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.openid.OpenIDAuthenticationToken;
import org.springframework.security.openid.OpenIDConsumerException;
import org.springframework.util.StringUtils;

@Slf4j
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@RequiredArgsConstructor
public class OpenIdSsoConsumer implements SsoConsumer<DepartmentedOpenIdAuthenticationRequest> {

    public static final String ENDPOINT_URL_GOOGLE = "https://www.google.com/accounts/o8/id";

    public static final String ENDPOINT_URL_MOJEID = "https://mojeid.cz/endpoint/";
    public static final String ENDPOINT_URL_MOJEID_TEST_SERVER = "https://mojeid.fred.nic.cz/endpoint/";

    public static final String DEFAULT_CLAIMED_IDENTITY_FIELD = "openid_identifier";

    /**
     * Because this field is initialized here, Lombok leaves it out of the generated constructor,
     * so the field name is always "openid_identifier".
     */
    @NonNull String claimedIdentityFieldName = DEFAULT_CLAIMED_IDENTITY_FIELD;

    @NonNull JakartaOpenID4JavaConsumer consumer;
    /**
     * Supplies the endpoint used as the claimed identity when the request names none.
     */
    @NonNull ContextualProvider<Department, @NonNull String> openIdEndpointUrlProvider;

    @NonNull WebResolver<Department> currentDepartmentWebResolver;

    /**
     * Only these request parameters are copied into return_to; all others are dropped.
     */
    @NonNull Set<String> returnToUrlParameters;

    @Override
    public boolean containsExternalAuthRequest(HttpServletRequest request) {
        // A non-empty openid.identity parameter marks a provider callback rather than a fresh
        // login request.
        return StringUtil.hasLength(request.getParameter("openid.identity"));
    }

    @Override
    public boolean containsExternalCancelRequest(HttpServletRequest request) {
        // The provider signals that the user cancelled by sending openid.mode=cancel.
        return "cancel".equals(request.getParameter("openid.mode"));
    }

    @Override
    public String createSSORedirectUrl(HttpServletRequest request) throws AuthenticationException {
        String claimedIdentity = obtainUsername(request);

        try {
            String returnToUrl = buildReturnToUrl(request);
            String realm = lookupRealm(returnToUrl);

            // The returned value is the provider URL that the browser is sent to.
            return consumer.beginConsumption(request, claimedIdentity, returnToUrl, realm);
        } catch (OpenIDConsumerException e) {
            // The consumer error is logged at debug level only; the thrown exception carries the
            // identity but not the cause.
            log.debug("Failed to consume claimedIdentity: {}", claimedIdentity, e);
            throw new AuthenticationServiceException(
                    "Unable to process claimed identity '%s'".formatted(claimedIdentity));
        }
    }

    @Override
    public DepartmentedOpenIdAuthenticationRequest createAuthenticationRequest(HttpServletRequest request) {
        try {
            // Reads the provider's response from the callback parameters; a consumer failure
            // becomes an AuthenticationServiceException that keeps the cause.
            final OpenIDAuthenticationToken consumerSuccessAuth = consumer.endConsumption(request);
            final Department department = currentDepartmentWebResolver.resolve(request);
            return new DepartmentedOpenIdAuthenticationRequest(
                    consumerSuccessAuth.getStatus(),
                    consumerSuccessAuth.getIdentityUrl(),
                    consumerSuccessAuth.getMessage(),
                    consumerSuccessAuth.getAttributes(),
                    department
            );
        } catch (OpenIDConsumerException e) {
            throw new AuthenticationServiceException("Consumer error", e);
        }
    }

    /**
     * Builds the <code>return_to</code> URL and request attributes if available.
     *
     * @param request the request
     * @return the return to URL
     */
    protected String buildReturnToUrl(HttpServletRequest request) {
        // getRequestURL carries no query string, so only whitelisted parameters reach return_to.
        // For example, redirect=/x y turns ".../login/openid" into
        // ".../login/openid?redirect=%2Fx+y".
        StringBuffer sb = request.getRequestURL();

        Iterator<String> iterator = returnToUrlParameters.iterator();
        boolean isFirst = true;

        while(iterator.hasNext()) {
            String name = iterator.next();
            String value = request.getParameter(name);
            // An absent parameter is skipped entirely, leaving neither its name nor an empty
            // value.
            if ( value == null ) {
                continue;
            }
            // "?" is written only before the first parameter actually emitted, so a request with
            // none of them keeps a bare URL.
            if (isFirst) {
                sb.append("?");
                isFirst = false;
            }

            sb.append(utf8UrlEncode(name)).append("=").append(utf8UrlEncode(value));
            if (iterator.hasNext()) {
                sb.append("&");
            }
        }

        return sb.toString();
    }

    private String utf8UrlEncode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    @SneakyThrows
    protected String lookupRealm(String returnToUrl) {
        URL url = new URL(returnToUrl);
        // getPort returns -1 when the URL names no port, so a default port is left out of the
        // realm.
        int port = url.getPort();

        StringBuilder realmBuffer = new StringBuilder(returnToUrl.length());
        realmBuffer.append(url.getProtocol()).append("://").append(url.getHost());

        if (port > 0) {
            realmBuffer.append(":").append(port);
        }

        realmBuffer.append("/");

        return realmBuffer.toString();
    }

    protected String obtainUsername(HttpServletRequest req) {
        String claimedIdentity = req.getParameter(claimedIdentityFieldName);
        // A missing, empty or whitespace-only field falls back to the current department's
        // endpoint; otherwise the trimmed value is used.
        if ( !StringUtils.hasText(claimedIdentity)) {
            final Department currentDepartment = currentDepartmentWebResolver.resolve(req);
            return openIdEndpointUrlProvider.getOn(currentDepartment);
        }
        return claimedIdentity.trim();
    }

}
