/*
 * Turns a CAS authentication request into a successful authentication bound to a local user. A
 * missing ticket is rejected first. Otherwise the ticket is validated by the validator chosen for
 * the request's department. The returned assertion yields an identifier that must match exactly
 * one local user in that department. The department also decides whether that identifier is the
 * principal name or one of the principal's attributes, and ticket validation failures surface as
 * Spring's BadCredentialsException.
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

import org.apereo.cas.client.validation.Assertion;
import org.apereo.cas.client.validation.TicketValidationException;
import org.apereo.cas.client.validation.TicketValidator;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.AuthenticationException;

/**
 * Authenticator for CAS provider.
 *
 */
@Slf4j
@RequiredArgsConstructor
public class CasAuthenticator implements Authenticator<CasAuthenticationRequest, CasSuccessAuthentication> {

	/**
	 * Special attribute name that means "use the assertion's principal name" instead of looking up
	 * an attribute of the principal.
	 */
	public static final String PRINCIPAL_ASSERTION_ATTRIBUTE = "assertionUserName";

	@NonNull private final ContextualProvider<Department, @NonNull TicketValidator> ticketValidatorProvider;
	@NonNull private final ContextualProvider<Department, @NonNull String> userAssertionAttribute;
	@NonNull private final UserByContextualIdentifierLoader<User> userByCasIdentifierLoader;

	@Override
	public CasSuccessAuthentication authenticate(CasAuthenticationRequest authRequest)
		throws AuthenticationException
	{
		// Null and empty tickets are refused before any call to the CAS server.
		if (StringUtil.isNullOrEmpty(authRequest.getTicket())) {
			throw new BadCredentialsException("Failed to provide a CAS service ticket to validate");
		}
		Assertion assertion = verifyAndGetAssertion(authRequest);
		User user = getUser(authRequest, assertion);
		CasSuccessAuthentication successAuth = new CasSuccessAuthentication(assertion, user, authRequest.getDepartment());
		// Copies the request's details onto the result so they are kept after the request token is
		// replaced by the authenticated one.
		successAuth.setDetails(authRequest.getDetails());
		return successAuth;
	}

	private Assertion verifyAndGetAssertion(CasAuthenticationRequest authRequest) {
		try {
			TicketValidator ticketValidator = ticketValidatorProvider.getOn(authRequest.getDepartment());
			// The ticket is checked together with the service URL it was issued for, because CAS
			// accepts a ticket only for the service that requested it.
			return ticketValidator.validate(authRequest.getTicket(), authRequest.getServiceUrl());
		} catch (TicketValidationException e) {
			// Rewrapped so callers handle a rejected ticket like any other failed credential
			// check, with the original cause kept.
			throw new BadCredentialsException(e.getMessage(), e);
		}
	}

	private User getUser(CasAuthenticationRequest authRequest, Assertion assertion) {
		String identifier = getIdentifierFromAssertion(authRequest, assertion);
		try {
			// No match raises ExternallyAuthenticatedUserIsNotInLocalException, and several
			// matches become MoreThanOneUserWithGivenIdentifierException, so only a unique user is
			// ever returned.
			return userByCasIdentifierLoader.getByCtxAndIdentifier(authRequest.getDepartment(), identifier)
					.orElseThrow(() -> new ExternallyAuthenticatedUserIsNotInLocalException(identifier, false));
		} catch (MoreThanOneItemFoundException e) {
			throw new MoreThanOneUserWithGivenIdentifierException(identifier, e);
		}
	}

	private String getIdentifierFromAssertion(CasAuthenticationRequest authRequest, Assertion assertion) {
		String attribute = this.userAssertionAttribute.getOn(authRequest.getDepartment());
		if (attribute.equals(PRINCIPAL_ASSERTION_ATTRIBUTE)) {
			return assertion.getPrincipal().getName();
		}
		// A missing attribute fails with a NullPointerException that names the attribute, not with
		// a credential error.
		Object obj = Objects.requireNonNull(
				assertion.getPrincipal().getAttributes().get(attribute),
				() -> "CAS assertion did not contain attribute %s".formatted(attribute));

		// Non-string attribute values become their String.valueOf text, so a collection value
		// would be matched by its toString form.
		return String.valueOf(obj);
	}
}
