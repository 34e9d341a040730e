/*
 * Runs a three-step OAuth2 authorization-code login through one URL pattern, and the request
 * parameters pick the handler. A request without a code sends the browser to the provider's
 * authorization page. It carries an encoded state that records the target page and the server
 * where the login started. The provider's return with code and state is sent back to that original
 * server, with the code and target page as plain parameters. That last request, with a code but no
 * state, trades the code for an authentication and installs it, then either shows the SPA page
 * with a pairing response or redirects to the target page.
 */
package cz.sollania.portaro.auth.oauth2.authorizationcode;

import com.fasterxml.jackson.core.type.TypeReference;

import cz.sollania.portaro.auth.AuthenticationSetter;
import cz.sollania.portaro.auth.Authenticator;
import cz.sollania.portaro.auth.oauth2.DepartmentedOAuth2AuthorizationCodeAuthenticationRequest;
import cz.sollania.portaro.auth.oauth2.OAuth2Provider;
import cz.sollania.portaro.auth.pairing.AuthPairingResponse;
import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.crypto.SecuredRandomStringGenerator;
import cz.sollania.portaro.commons.object.repo.InJsonTokenSingleValueRepository;
import cz.sollania.portaro.commons.object.repo.SingleValueRepository;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.commons.web.UrlCreator;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.id.UuidGenerator;
import cz.sollania.portaro.user.AuthableUser;
import cz.sollania.portaro.web.GenericController;
import cz.sollania.portaro.web.page.ModelAndPageViewFactory;
import cz.sollania.portaro.web.server.ServerUrl;

import jakarta.servlet.http.HttpServletRequest;

import java.beans.ConstructorProperties;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

@RequiredArgsConstructor(onConstructor_ = @ConstructorProperties({
        "clientIdProvider",
        "requiredScopeProvider",
        "authorizationUrlProvider",
        "claimsRequestValueProvider",
        "redirectUriProvider",
        "authPairingResponseProvider",
        "oAuth2AuthorizationCodeAuthenticator",
        "authenticationHolder",
        "modelAndPageViewFactory",
        "securedRandomStringGenerator"
}))
@RequestMapping({"/login/oauth2/code", "/login/oauth/code"})
public class OAuth2AuthorizationCodeReturnRedirectionController extends GenericController {

    // The first and last steps share this parameter: the first reads it as the page to return to
    // and the last requires it. Its presence keeps a request out of the middle step.
    static final String TARGET_PAGE_URL_PARAM = "redirect";

    @NonNull
    private final ContextualFunction<OAuth2Provider, Department, @NonNull String> clientIdProvider;
    @NonNull
    private final ContextualFunction<OAuth2Provider, Department, @NonNull String> requiredScopeProvider;
    @NonNull
    private final ContextualFunction<OAuth2Provider, Department, @NonNull String> authorizationUrlProvider;
    @NonNull
    private final ContextualFunction<OAuth2Provider, Department, @NonNull String> claimsRequestValueProvider;
    @NonNull
    private final ContextualFunction<OAuth2Provider, Department, String> redirectUriProvider;
    @NonNull
    private final ContextualFunction<AuthableUser, OAuth2Provider, @NonNull AuthPairingResponse> authPairingResponseProvider;
    @NonNull
    private final Authenticator<DepartmentedOAuth2AuthorizationCodeAuthenticationRequest, OAuth2AuthorizationCodeSuccessAuthentication> oAuth2AuthorizationCodeAuthenticator;
    @NonNull
    private final AuthenticationSetter authenticationHolder;
    // This is built here with the default object mapper, not injected. store turns a
    // SecuredDecodedState into the string sent as state, and restore turns that string back into
    // an Optional of it.
    @NonNull
    private final SingleValueRepository<SecuredDecodedState, String> stateRepository = InJsonTokenSingleValueRepository.ofDefaultObjectMapper(new TypeReference<>() {});
    @NonNull
    private final ModelAndPageViewFactory modelAndPageViewFactory;
    @NonNull
    private final SecuredRandomStringGenerator securedRandomStringGenerator;

    // Step one runs only when no code parameter is present. Without a redirect parameter the
    // server URL itself becomes the target page.
    @GetMapping(value = "{registrationId}", params = "!code")
    public ModelAndView redirectToLoginServer(
            @PathVariable("registrationId") OAuth2Provider provider,
            @RequestParam(value = TARGET_PAGE_URL_PARAM, required = false) String targetPageUrl,
            @CurrentDepartment Department ctx,
            @ServerUrl String serverUrl
    ) {
        // The target passes through targetPageUrlOnServer, so the state holds no page outside this
        // server. The server URL is stored too, so that step two knows where to send the browser.
        String encodedState = stateRepository.store(new SecuredDecodedState(
                targetPageUrlOnServer(ObjectUtil.firstNotNull(targetPageUrl, serverUrl), serverUrl),
                serverUrl,
                UuidGenerator.forIdentifier()
        ));

        String url = new UrlCreator()
                .serverBaseUrl(authorizationUrlProvider.getOn(provider, ctx))
                .addParameter("response_type", "code")
                .addParameter("client_id", clientIdProvider.getOn(provider, ctx))
                .addParameter("scope", requiredScopeProvider.getOn(provider, ctx))
                .addParameter("state", encodedState)
                .addParameter("nonce", securedRandomStringGenerator.generateLetters(20))
                .addParameter("redirect_uri", redirectUriProvider.getOn(provider, ctx))
                .addParameterIfNotNull("claims", claimsRequestValueProvider.getOn(provider, ctx))
                .build();

        return ModelAndPageViewFactory.redirect(url);
    }

    // Step two is the provider's callback. It needs code and state and is skipped when redirect is
    // present, so the bounced request for step three, which has code and redirect but no state,
    // never lands here.
    @GetMapping(value = "{registrationId}", params = {"!redirect", "code", "state"})
    public ModelAndView returnFromLoginServerAndRedirectToOriginServer(
            @PathVariable("registrationId") OAuth2Provider provider,
            @RequestParam("code") String code,
            @RequestParam("state") String state
    ) {
        // If the state does not restore, orElseThrow throws NoSuchElementException, so the request
        // fails and redirects nowhere.
        SecuredDecodedState securedDecodedState = stateRepository.restore(state).orElseThrow();

        // The target comes from the decoded state, not from this request. The new URL carries no
        // state parameter, which routes it to step three on the original server.
        String url = new UrlCreator()
                .serverBaseUrl(securedDecodedState.origServerUrl())
                .path("/login/oauth2/code", provider)
                .addParameter("code", code)
                .addParameter(TARGET_PAGE_URL_PARAM, securedDecodedState.targetPageUrl())
                .build();

        return ModelAndPageViewFactory.redirect(url);
    }

    // Step three runs on the server where the login began. Because redirect is required here, a
    // request with a code but neither state nor redirect is rejected by Spring as missing a
    // parameter.
    @GetMapping(value = "{registrationId}", params = {"code", "!state"})
    public ModelAndView authenticateAndRedirectToOriginUrl(
            @PathVariable("registrationId") OAuth2Provider provider,
            @RequestParam("code") String code,
            @RequestParam(TARGET_PAGE_URL_PARAM) String targetPageUrl,
            @CurrentDepartment Department ctx,
            HttpServletRequest request
    ) {
        // The redirect URI is worked out again from the provider and department, not taken from
        // the request.
        DepartmentedOAuth2AuthorizationCodeAuthenticationRequest authRequest = new DepartmentedOAuth2AuthorizationCodeAuthenticationRequest(provider, code, redirectUriProvider.getOn(provider, ctx), ctx);

        OAuth2AuthorizationCodeSuccessAuthentication successAuth = oAuth2AuthorizationCodeAuthenticator.authenticate(authRequest);

        // The authentication is installed before the role check, so the user is logged in
        // whichever view follows.
        authenticationHolder.addAuthentication(successAuth);

        // When the user has the external marker but not ROLE_EVIDED, the SPA page is rendered with
        // the pairing response for the active user and targetPageUrl is ignored. Otherwise the
        // browser goes straight to the target.
        if (successAuth.getRole().contains("ROLE_EXTERNALLY_AUTHENTICATED") && !successAuth.getRole().contains("ROLE_EVIDED")) {
            return modelAndPageViewFactory.pageView("spa", ctx, request, Map.of(), List.of(
                    authPairingResponseProvider.getOn(successAuth.getActiveUser(), provider)
            ));
        }

        // When this request comes from step two, this value is the one filtered in step one and
        // carried through the state.
        return ModelAndPageViewFactory.redirect(targetPageUrl);
    }

    // Keeps a target only if it stays on this server. A path starting with a single slash is kept,
    // but one starting with // or /\ is refused, since browsers can read those as another host.
    // With server URL S, the values S and S/page are kept, and anything refused becomes S.
    private static String targetPageUrlOnServer(String targetPageUrl, String serverUrl) {
        if (targetPageUrl.startsWith("/") && !targetPageUrl.startsWith("//") && !targetPageUrl.startsWith("/\\")) {
            return targetPageUrl;
        }
        // Adding the slash stops a longer prefix such as S-other from matching S. A server URL
        // that already ends in / is used as it is.
        String serverBase = serverUrl.endsWith("/") ? serverUrl : serverUrl + "/";
        if (targetPageUrl.equals(serverUrl) || targetPageUrl.startsWith(serverBase)) {
            return targetPageUrl;
        }
        return serverUrl;
    }

    // These are the contents of the state parameter. securityToken gives each stored state its own
    // UUID, so two states for the same page encode differently.
    public record SecuredDecodedState(
            @NonNull String targetPageUrl,
            @NonNull String origServerUrl,
            @NonNull UUID securityToken
    ) {
    }
}
