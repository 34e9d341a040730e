/*
 * Decides whether an SSO request may go ahead, based on who issued it. When the department does
 * not allow unknown services, the base64 request is decoded and its issuer entity id is looked up
 * among the service registrations. An issuer with no registration is refused with an exception.
 */
package cz.sollania.portaro.auth.saml2.idp.auth;

import cz.sollania.portaro.auth.saml2.idp.registration.ServiceRegistration;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.department.Department;

import java.beans.ConstructorProperties;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.dao.EmptyResultDataAccessException;

@Slf4j
@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties({"saml2RequestHttpParameterConverter", "serviceRegistrationLoader", "allowUnknownServicesProvider"})))
public class ProvideUserAttributesRequestAllowedResolver {

	@NonNull
	private final Saml2RequestHttpParameterConverter saml2RequestHttpParameterConverter;

	@NonNull
	private final ByIdLoadable<ServiceRegistration, String> serviceRegistrationLoader;

	@NonNull
	private final ContextualProvider<Department, @NonNull Boolean> allowUnknownServicesProvider;



	/**
	 * @param currentDepartment kontext
	 * @param base64SamlRequest base64 zakódovaný samlRequest
	 * @throws UnsupportedOperationException pokud vydavatel požadavku není registrovaná služba a neznámé služby nejsou povolené
	 */
	public void checkAllowed(@NonNull Department currentDepartment, @NonNull String base64SamlRequest) throws UnsupportedOperationException {
		// When unknown services are allowed, the request is not decoded at all. A malformed
		// SAMLRequest therefore passes this check and is left to later steps.
		if (!allowUnknownServicesProvider.getOn(currentDepartment)) {
			Saml2AuthRequest authRequest = saml2RequestHttpParameterConverter.convertFromBase64Request(base64SamlRequest, currentDepartment);
			String issuerEntityId = authRequest.getIssuer();
			if (!isIssuerAllowed(issuerEntityId)) {
				// Example: issuer "sp.test" with no registration, and unknown services off, gives
				// "Service provider sp.test is not allowed".
				throw new UnsupportedOperationException("Service provider %s is not allowed".formatted(issuerEntityId));
			}
		}
	}

	// The loaded registration is discarded; only whether the lookup succeeds matters. Exceptions
	// other than the two caught not-found types pass up to checkAllowed's caller.
	private boolean isIssuerAllowed(String issuerEntityId) {
		try {
			serviceRegistrationLoader.getById(issuerEntityId);
			//registrace existuje, je to povolená služba
			return true;
		}
		catch (EmptyResultDataAccessException | ItemNotFoundException e) {
			return false;
		}
	}

}
