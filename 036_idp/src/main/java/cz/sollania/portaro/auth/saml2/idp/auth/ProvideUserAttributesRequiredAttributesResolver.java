/*
 * Works out which SAML attributes an issuing service requires. It decodes the request to get the
 * issuer entity id and reads the required attributes from that service's registration. An
 * unregistered issuer gets a fixed fallback set. The result serves both as the form's preset
 * selection and as the validator's reference list.
 */
package cz.sollania.portaro.auth.saml2.idp.auth;

import cz.sollania.portaro.auth.saml2.idp.attribute.Saml2AttributeName;
import cz.sollania.portaro.auth.saml2.idp.registration.ServiceRegistration;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.property.AcceptableValuesResolver;

import java.beans.ConstructorProperties;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.dao.EmptyResultDataAccessException;

@Slf4j
@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties({"saml2RequestHttpParameterConverter", "serviceRegistrationLoader"})))
public class ProvideUserAttributesRequiredAttributesResolver implements AcceptableValuesResolver<ProvideUserAttributesRequest, Saml2AttributeName> {

	@NonNull
	private final Saml2RequestHttpParameterConverter saml2RequestHttpParameterConverter;

	@NonNull
	private final ByIdLoadable<ServiceRegistration, String> serviceRegistrationLoader;

	// Being initialized here, this field is not a parameter of the Lombok constructor. That is why
	// only two names appear in @ConstructorProperties.
	@NonNull
	private final Set<Saml2AttributeName> fallbackRequiredAttributes = Saml2AttributeName.FALLBACK_REQUIRED_ATTRIBUTES;


	@Override
	public List<Saml2AttributeName> resolveAcceptableValues(ProvideUserAttributesRequest request, Department ctx) {
		// No fallback applies when decoding fails; the exception reaches the caller.
		Saml2AuthRequest authRequest = saml2RequestHttpParameterConverter.convertFromBase64Request(request.base64SamlRequest(), ctx);

		String issuerEntityId = authRequest.getIssuer();
		// Each call copies into a new mutable list. Its order follows set iteration and is not
		// defined.
		return new ArrayList<>(getRequiredAttributes(issuerEntityId));
	}

	private Set<Saml2AttributeName> getRequiredAttributes(String issuerEntityId) {
		try {
			ServiceRegistration registration = serviceRegistrationLoader.getById(issuerEntityId);
			// Collecting into a set drops duplicate attribute names from the registration.
			return registration.getRequiredAttributes()
					.stream()
					.collect(Collectors.toUnmodifiableSet());
		}
		catch (EmptyResultDataAccessException | ItemNotFoundException e) {
			// Services without a registration must still provide the fallback attributes.
			return fallbackRequiredAttributes;
		}

	}

}
