/*
 * Turns a CAS service ticket from a request into a local user authentication. authenticate rejects
 * a null or empty ticket first. It then has the department's ticket validator check the ticket
 * against the request's service URL and reads a user identifier from the returned assertion. It
 * loads the matching local user for that department. Validation failures become
 * BadCredentialsException, and an unknown user or several matching users raise their own
 * exceptions. The result carries the assertion, user, department and the request's details.
 */
package cz.sollania.portaro.auth.cas;

import cz.sollania.portaro.auth.Authenticator;
import cz.sollania.portaro.auth.MoreThanOneUserWithGivenIdentifierException;
import cz.sollania.portaro.auth.external.ExternallyAuthenticatedUserIsNotInLocalException;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.repo.MoreThanOneItemFoundException;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserByContextualIdentifierLoader;

import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jasig.cas.client.validation.Assertion;
import org.jasig.cas.client.validation.TicketValidationException;
import org.jasig.cas.client.validation.TicketValidator;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.AuthenticationException;

@Slf4j
@RequiredArgsConstructor
public class CasAuthenticator implements Authenticator<CasAuthenticationRequest, CasSuccessAuthentication> {

    /**
     * Marker setting value: when a department's configured attribute equals this string, the
     * principal name itself is used as the identifier and no attribute is looked up.
     */
    public static final String PRINCIPAL_ASSERTION_ATTRIBUTE = "assertionUserName";

    @NonNull
    private final ContextualProvider<Department, @NonNull TicketValidator> ticketValidatorProvider;

    @NonNull
    private final ContextualProvider<Department, @NonNull String> userAssertionAttribute;

    @NonNull
    private final UserByContextualIdentifierLoader<User> userByCasIdentifierLoader;

    @Override
    public CasSuccessAuthentication authenticate(CasAuthenticationRequest authRequest) throws AuthenticationException {

        // Checked before any validator is resolved, so a missing or empty ticket never triggers a
        // call to CAS.
        if (StringUtil.isNullOrEmpty(authRequest.getTicket()))
            throw new BadCredentialsException("Failed to provide a CAS service ticket to validate");

        // validates the ticket in CAS
        Assertion assertion = verifyAndGetAssertion(authRequest);

        // resolve user
        User user = getUser(authRequest, assertion);

        CasSuccessAuthentication successAuth = new CasSuccessAuthentication(assertion, user, authRequest.getDepartment());
        // Copies the request details onto the result; without this step the success authentication
        // would carry no details.
        successAuth.setDetails(authRequest.getDetails());
        return successAuth;
    }


    private Assertion verifyAndGetAssertion(CasAuthenticationRequest authRequest) {
        try {
            // The service URL must be the one CAS redirected back to, because CAS only accepts a
            // ticket for the service it was issued to.
            TicketValidator ticketValidator = ticketValidatorProvider.getOn(authRequest.getDepartment());
            return ticketValidator.validate(authRequest.getTicket(), authRequest.getServiceUrl());
        } catch (TicketValidationException e) {
            // Maps the CAS client's checked failure to Spring Security's bad-credentials type and
            // keeps the original as the cause.
            throw new BadCredentialsException(e.getMessage(), e);
        }
    }

    private User getUser(CasAuthenticationRequest authRequest, Assertion assertion) {
        // The identifier is either the principal name or String.valueOf of the configured
        // principal attribute. A missing attribute ends in a NullPointerException naming the
        // attribute, not a BadCredentialsException.
        final String identifier = getIdentifierFromAssertion(authRequest, assertion);

        // load local user from identifier
        try {
            // An empty Optional means CAS knows the user but no local account matches, which is
            // reported with the identifier.
            return userByCasIdentifierLoader.getByCtxAndIdentifier(authRequest.getDepartment(), identifier)
                    .orElseThrow(() -> new ExternallyAuthenticatedUserIsNotInLocalException(identifier, false));
        } catch (MoreThanOneItemFoundException e) {
            // Wraps the ambiguity so the caller learns which identifier matched several local
            // users.
            throw new MoreThanOneUserWithGivenIdentifierException(identifier, e);
        }
    }

    /**
     * Obtain user identifier from the response
     */
    private String getIdentifierFromAssertion(CasAuthenticationRequest authRequest, Assertion assertion) {
        // get assertion attribute to be used to the user identification
        String attribute = userAssertionAttribute.getOn(authRequest.getDepartment());

        // open attribute or attribute value based on setting
        if (attribute.equals(PRINCIPAL_ASSERTION_ATTRIBUTE))
            return assertion.getPrincipal().getName();
        else
            return String.valueOf(Objects.requireNonNull(
                    assertion.getPrincipal().getAttributes().get(attribute),
                    "CAS assertion did not contain attribute %s".formatted(attribute)));
    }
}
