/*
 * Backs the class-level constraint on the attribute request. It checks that the attributes the
 * user kept include every attribute the issuing service requires. The required list comes from the
 * same resolver the pre-validation modifier uses, and the department comes from a provider because
 * a ConstraintValidator receives none.
 */
package cz.sollania.portaro.auth.saml2.idp.auth;

import cz.sollania.portaro.auth.saml2.idp.attribute.Saml2AttributeName;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.validation.SimpleFieldValidator;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.property.AcceptableValuesResolver;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.beans.ConstructorProperties;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties({"provideUserAttributesRequiredAttributesResolver", "currentDepartmentProvider"})))
public class ProvideUserAttributesRequestRequiredAttributesFilledValidator implements ConstraintValidator<ProvideUserAttributesRequestRequiredAttributesFilled, ProvideUserAttributesRequest> {

	@NonNull
	private final AcceptableValuesResolver<ProvideUserAttributesRequest, Saml2AttributeName> provideUserAttributesRequiredAttributesResolver;

	@NonNull
	private final Provider<Department> currentDepartmentProvider;

	@Override
	public boolean isValid(ProvideUserAttributesRequest request, ConstraintValidatorContext context) {
		// Turns off the default constraint message. A failure is reported instead on the
		// attributes field, with the message given below.
		context.disableDefaultConstraintViolation();
		if (request == null) {
			return true;
		}
		// A null list passes here, so a missing list is reported only by @NotEmpty. The
		// pre-validation modifier normally replaces null with the required set.
		if (request.attributes() == null) {
			return true;
		}
		Department currentDepartment = currentDepartmentProvider.get();
		// This decodes the SAML request again. A decoding failure propagates out of isValid rather
		// than making the request invalid.
		List<Saml2AttributeName> requiredAttributes = provideUserAttributesRequiredAttributesResolver.resolveAcceptableValues(request, currentDepartment);
		// Order and extra items do not matter. Example: required {A, B} with selected [B, A, C] is
		// valid; selected [A] fails with "Not all required attributes present".
		return SimpleFieldValidator
				.of((List<Saml2AttributeName> o) -> (o.containsAll(requiredAttributes)), "Not all required attributes present")
				.validateField(request, ProvideUserAttributesRequest.Fields.attributes)
				.setFieldFailedValidationToContextWithMessage(context)
				.isValid();
	}

}
