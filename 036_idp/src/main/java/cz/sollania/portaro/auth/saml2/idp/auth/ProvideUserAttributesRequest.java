/*
 * Models the SAML redirect-binding single sign-on request that asks the user to confirm which
 * attributes are passed to a service provider, and prepares it before validation. The record holds
 * the raw query parameters, the confirmation flag and the chosen attribute names. The form
 * framework submits it by GET to the SSO path as a page. The nested modifier runs before
 * required-field validation and fills in values the client left null. The class-level constraint
 * then checks that every attribute the service requires was kept.
 */
package cz.sollania.portaro.auth.saml2.idp.auth;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.context.TypedAuthenticatedContextualObjectModifier;
import cz.sollania.portaro.auth.saml2.idp.attribute.Saml2AttributeName;
import cz.sollania.portaro.commons.api.ActionRequestMethod;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.formobject.ConfirmableRequest;
import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.property.FormPropertyLabel;
import cz.sollania.portaro.form.submit.FormSubmit;
import cz.sollania.portaro.form.validation.BeforeRequiredValidation;
import cz.sollania.portaro.form.validation.RequiredFieldsValidation;
import cz.sollania.portaro.form.editor2.multipleacceptable.MultipleAcceptableEditor;
import cz.sollania.portaro.form.property.AcceptableValuesResolver;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotEmpty;

import java.beans.ConstructorProperties;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.With;
import lombok.experimental.FieldNameConstants;

import org.springframework.lang.Nullable;

@With
@FieldNameConstants
@FormSubmit(path = "/auth/saml2-idp/redirect-binding-sso",
		method = ActionRequestMethod.GET, asPage = true)
@Form(id = "provideUserAttributesRequest",
		title = "Potvrzení předávaných údajů", modifierBean = "provideUserAttributesRequestFormModifier")
@BeforeRequiredValidation(bean = "provideUserAttributesRequestPreValidationModifier")
@ProvideUserAttributesRequestRequiredAttributesFilled
public record ProvideUserAttributesRequest(

		Boolean confirmed,

		@JsonProperty("SAMLRequest")
		@NotBlank(groups = RequiredFieldsValidation.class)
		String base64SamlRequest,

		@JsonProperty("RelayState")
		@Nullable
		String relayState,

		@JsonProperty("SigAlg")
		@Nullable
		String signatureAlgorithm,

		@JsonProperty("Signature")
		@Nullable
		String signature,

		@FormPropertyLabel("Předávané údaje")
		@MultipleAcceptableEditor(
				valuesSourceBean = "provideUserAttributesFormAttributesResolver",
				visibleIfSingleValue = true,
				switchToInlineModeThreshold = Integer.MAX_VALUE)
		@NotEmpty(groups = RequiredFieldsValidation.class)
		List<Saml2AttributeName> attributes

) implements ConfirmableRequest<ProvideUserAttributesRequest> {

	@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties({"provideUserAttributesRequiredAttributesResolver", "attributesConfirmationEnabledProvider"})))
	public static class ProvideUserAttributesRequestPreValidationModifier implements TypedAuthenticatedContextualObjectModifier<ProvideUserAttributesRequest> {

		@NonNull
		private final AcceptableValuesResolver<ProvideUserAttributesRequest, Saml2AttributeName> provideUserAttributesRequiredAttributesResolver;

		@NonNull
		private final ContextualProvider<Department, @NonNull Boolean> attributesConfirmationEnabledProvider;

		@Override
		public ProvideUserAttributesRequest modify(ProvideUserAttributesRequest formObject, Department ctx, UserAuthentication currentAuth) {
			// Only a null list is replaced by the service's required attributes. An empty list the
			// client sent is kept, and @NotEmpty in the required-fields group then rejects it.
			if (formObject.attributes() == null) {
				formObject = formObject.withAttributes(provideUserAttributesRequiredAttributesResolver.resolveAcceptableValues(formObject, ctx));
			}
			// A flag the client sent, true or false, is never overwritten. When confirmation is
			// disabled for the department the flag stays null.
			if (formObject.confirmed() == null && attributesConfirmationEnabledProvider.getOn(ctx)) {
				formObject = formObject.withConfirmed(false);
			}
			// The caller must use the returned instance, because the `with` calls produce copies
			// and leave the argument unchanged.
			return formObject;
		}
	}

}
