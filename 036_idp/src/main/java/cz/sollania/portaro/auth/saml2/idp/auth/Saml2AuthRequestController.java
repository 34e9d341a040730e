/*
 * Serves the SAML 2.0 single sign-on endpoint for a department. A GET carrying a base64
 * SAMLRequest passes four checks in order: the identity provider is enabled, the signature
 * parameters are acceptable, the request is allowed, and the current user holds the
 * attribute-providing permission. Only then is the request decoded into a Saml2AuthRequest,
 * answered with an OpenSAML Response for the active user, and returned as HTML rendered from the
 * saml2-post-binding Velocity template. A caller who is not logged in is redirected to the login
 * page instead. That redirect carries every received parameter inside a URL back to this endpoint,
 * so the same flow restarts after login.
 */
package cz.sollania.portaro.auth.saml2.idp.auth;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.saml2.idp.Saml2IdentityProviderSecurityActions;
import cz.sollania.portaro.auth.saml2.idp.attribute.Saml2AttributeName;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.file.FileUtils;
import cz.sollania.portaro.commons.web.UrlCreator;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.validation.AdhocValidator;
import cz.sollania.portaro.security.NotLoggedInException;
import cz.sollania.portaro.web.GenericController;
import cz.sollania.portaro.web.page.ModelAndPageViewFactory;

import java.io.StringWriter;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.opensaml.saml.saml2.core.Response;
import org.springframework.core.convert.converter.Converter;
import org.springframework.core.io.ClassPathResource;
import org.springframework.lang.Nullable;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * Handles authentication requests received via the HTTP Redirect Binding of the OASIS Security Assertion Markup
 * Language (SAML) V2.0 Bindings Specification and answers them via the HTTP POST Binding.
 */
@Slf4j
@RequestMapping
@AllArgsConstructor
public class Saml2AuthRequestController extends GenericController {

    /**
     * Serves both as the GET mapping and as the path of the after-login redirect built in
     * createLoginFormUrl, so changing it keeps the two in step.
     */
    public static final String SAML2_AUTH_ENDPOINT = "/auth/saml2-idp/redirect-binding-sso";
    /**
     * These names are reused when rebuilding the after-login URL, so the replayed request binds to
     * the same parameters. RelayState is also used as a Velocity context key.
     */
    public static final String SAML_REQUEST_PARAMETER_NAME = "SAMLRequest";
    public static final String RELAY_STATE_PARAMETER_NAME = "RelayState";
    public static final String SIG_ALG_PARAMETER_NAME = "SigAlg";
    public static final String SIGNATURE_PARAMETER_NAME = "Signature";


    /**
     * Returns nothing, so it can only stop a request for a department without the identity
     * provider by throwing.
     */
    private final @NonNull Consumer<Department> saml2IdentityProviderEnabledAsserter;
    private final @NonNull Saml2RequestHttpParameterConverter saml2RequestHttpParameterConverter;
    private final @NonNull Saml2RequestSignatureValidator saml2RequestSignatureValidator;
    private final @NonNull ProvideUserAttributesRequestAllowedResolver provideUserAttributesRequestAllowedResolver;
    private final @NonNull Saml2ResponseCreator saml2ResponseCreator;
    /**
     * Produces the base64 SAMLResponse value for the form. A null result is rejected in
     * handleRequest.
     */
    private final @NonNull Converter<Response, String> saml2ResponseHttpParameterConverter;
    private final @NonNull VelocityEngine velocityEngine;
    /**
     * Supplies the per-department server base URL, which becomes the base of the login redirect.
     */
    private final @NonNull ContextualProvider<Department, @NonNull String> serverUrlProvider;
    /**
     * May return a different request instance. handleRequest keeps the returned one, so all later
     * steps read the validated values.
     */
    private final @NonNull AdhocValidator adhocValidator;
    private final @NonNull cz.sollania.portaro.security.SecurityManager securityManager;

    /**
     * The attributes and confirmed parameters are not part of the SAML binding. They are still
     * carried through the login redirect, so they survive a round trip through login.
     */
    @GetMapping(SAML2_AUTH_ENDPOINT)
    public @ResponseBody ModelAndView redirectBindingSsoAuth(
        @RequestParam(SAML_REQUEST_PARAMETER_NAME) String base64SamlRequest,
        @RequestParam(value = RELAY_STATE_PARAMETER_NAME, required = false) @Nullable String relayState,
        @RequestParam(value = SIG_ALG_PARAMETER_NAME, required = false) @Nullable String signatureAlgorithm,
        @RequestParam(value = SIGNATURE_PARAMETER_NAME, required = false) @Nullable String signature,
        @RequestParam(value = "attributes", required = false) @Nullable List<Saml2AttributeName> attributes,
        @RequestParam(value = "confirmed", required = false) @Nullable Boolean confirmed,
        @CurrentDepartment Department currentDepartment,
        UserAuthentication currentAuth) {

        // Both checks run before the login check. A disabled provider or bad signature parameters
        // therefore fail with an error even for anonymous users, rather than sending them to
        // login.
        saml2IdentityProviderEnabledAsserter.accept(currentDepartment);
        saml2RequestSignatureValidator.validate(currentDepartment, signatureAlgorithm, signature);
        // Bundles the raw parameters so they can be validated later or rebuilt into the
        // after-login URL unchanged.
        ProvideUserAttributesRequest request = new ProvideUserAttributesRequest(
            confirmed,
            base64SamlRequest,
            relayState,
            signatureAlgorithm,
            signature,
            attributes);

        return handleRequest(currentDepartment, currentAuth, request);
    }


    private ModelAndView handleRequest(@NonNull Department currentDepartment, @NonNull UserAuthentication currentAuth,
        @NonNull ProvideUserAttributesRequest request) {

        // Works on the still-encoded request, before any permission check or decoding.
        provideUserAttributesRequestAllowedResolver.checkAllowed(currentDepartment, request.base64SamlRequest());
        // Only NotLoggedInException turns into a login redirect. Any other failure from the
        // permission check propagates to the caller.
        try {
            securityManager.throwIfCannot(Saml2IdentityProviderSecurityActions.SAML2_PROVIDE_USER_ATTRIBUTES, currentAuth, currentDepartment, currentAuth.getActiveUser());
        } catch (NotLoggedInException e) {
            String loginFormUrl = createLoginFormUrl(request, currentDepartment);
            return ModelAndPageViewFactory.redirect(loginFormUrl);
        }
        // Runs only for logged-in users, because anonymous users have already been redirected
        // above.
        request = adhocValidator.validate(request, currentDepartment);

        // Decoding happens only after every check has passed.
        Saml2AuthRequest saml2AuthRequest = saml2RequestHttpParameterConverter.convertFromBase64Request(request.base64SamlRequest(), currentDepartment);
        // Copying the list into a set collapses duplicates, for example [A, A, B] becomes {A, B}.
        Response authResponse = saml2ResponseCreator.createResponse(saml2AuthRequest, currentAuth.getActiveUser(), new HashSet<>(request.attributes()));
        String base64SamlResponse = Objects.requireNonNull(saml2ResponseHttpParameterConverter.convert(authResponse));
        // The form target is the assertion consumer URL resolved during decoding. RelayState is
        // passed through unchanged and may be null.
        String redirectingFormHtml = createRedirectionFormResponse(base64SamlResponse, saml2AuthRequest.getAssertionConsumerServiceURL(), request.relayState());

        return ModelAndPageViewFactory.html(redirectingFormHtml);
    }

    /**
     * Fills three template variables (action, RelayState, SAMLResponse) and evaluates the template
     * into a string. The template is read from the classpath on every call.
     */
    private String createRedirectionFormResponse(@NonNull String base64SamlResponse, @NonNull String assertionConsumerServiceURL, @Nullable String relayState) {
        VelocityContext vm = new VelocityContext();

        vm.put("action", assertionConsumerServiceURL);
        // A null relay state is still put into the context under the same key as the request
        // parameter.
        vm.put(RELAY_STATE_PARAMETER_NAME, relayState);
        vm.put("SAMLResponse", base64SamlResponse);

        StringWriter writer = new StringWriter();
        // The name "saml2-post-binding" is only the log tag Velocity uses for this evaluation.
        velocityEngine.evaluate(vm, writer, "saml2-post-binding",
            FileUtils.readTextResource(new ClassPathResource("/saml2-post-binding.vtl")));
        return writer.toString();
    }

    /**
     * Builds two nested URLs. The inner one repeats this endpoint with the non-null parameters,
     * for example /auth/saml2-idp/redirect-binding-sso?SAMLRequest=X&RelayState=Y. The outer one
     * is the server base URL with showLogin=true and redirect set to the inner URL.
     */
    private String createLoginFormUrl(@NonNull ProvideUserAttributesRequest request, @NonNull Department currentDepartment) {
        UrlCreator afterLoginUrl = new UrlCreator()
            .path(SAML2_AUTH_ENDPOINT)
            .addParameter(SAML_REQUEST_PARAMETER_NAME, request.base64SamlRequest());
        // Absent optional parameters are left out rather than sent empty, so they bind as null
        // again when the request is replayed.
        if (request.relayState() != null) {
            afterLoginUrl.addParameter(RELAY_STATE_PARAMETER_NAME, request.relayState());
        }
        if (request.signatureAlgorithm() != null) {
            afterLoginUrl.addParameter(SIG_ALG_PARAMETER_NAME, request.signatureAlgorithm());
        }
        if (request.signature() != null) {
            afterLoginUrl.addParameter(SIGNATURE_PARAMETER_NAME, request.signature());
        }
        if (request.attributes() != null) {
            // Adds one repeated parameter per element, such as attributes=A&attributes=B, which
            // binds back to the List parameter on replay.
            afterLoginUrl.addMultiValueParameter("attributes", request.attributes());
        }
        if (request.confirmed() != null) {
            afterLoginUrl.addParameter("confirmed", request.confirmed());
        }
        return new UrlCreator()
            .serverBaseUrl(serverUrlProvider.getOn(currentDepartment))
            .addParameter("showLogin", true)
            .addParameter("redirect", afterLoginUrl.build())
            .build();
    }
}
