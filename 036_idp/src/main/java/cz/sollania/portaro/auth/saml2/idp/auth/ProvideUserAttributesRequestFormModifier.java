/*
 * Builds the consent text around the attribute form. It decodes the SAML request to find the
 * issuing service, then sets a header naming that service and a footer with the consent sentence
 * and any information or privacy links from the service's registration. Each of the three helpers
 * loads the registration by issuer id on its own. A missing registration never fails the form: the
 * name falls back to a host-like part of the entity id, and the links are simply left out.
 */
package cz.sollania.portaro.auth.saml2.idp.auth;

import cz.sollania.portaro.auth.saml2.idp.registration.ServiceRegistration;
import cz.sollania.portaro.commons.localization.MultiText;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.commons.util.UrlUtils;
import cz.sollania.portaro.commons.web.StaticLink;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.Form;
import cz.sollania.portaro.form.FormModifier;

import java.beans.ConstructorProperties;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.dao.EmptyResultDataAccessException;

@Slf4j
@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties({"saml2RequestHttpParameterConverter", "serviceRegistrationLoader"})))
public class ProvideUserAttributesRequestFormModifier implements FormModifier<ProvideUserAttributesRequest> {

	@NonNull
	private final Saml2RequestHttpParameterConverter saml2RequestHttpParameterConverter;

	@NonNull
	private final ByIdLoadable<ServiceRegistration, String> serviceRegistrationLoader;


	@Override
	public @NonNull Form modify(@NonNull Form form, @NonNull ProvideUserAttributesRequest formObject, @NonNull Department currentDepartment) {
		// The request is decoded again on every form render. Any decoding failure propagates out
		// of modify.
		Saml2AuthRequest authRequest = saml2RequestHttpParameterConverter.convertFromBase64Request(formObject.base64SamlRequest(), currentDepartment);

		Text serviceName = getIssuerServiceName(authRequest.getIssuer());
		// Space-joined, this gives for example "Služba sp.test žádá o následující údaje:".
		Text header = MultiText
				.ofTexts(
						Texts.ofNative("Služba"),
						serviceName,
						Texts.ofNative("žádá o následující údaje:")
				)
				.withSpaceDelimiter();

		// The footer uses newline delimiters, so each link passed to it below sits on its own line
		// after the consent sentence.
		MultiText footer = MultiText
				.ofTexts(
						Texts.ofNative("Pokračováním vyjadřujete souhlas s jejich předáním")
				)
				.withNewlineDelimiter();
		// The information link is passed to footer.withText before the privacy link. Either one is
		// skipped when the registration is missing or has no URL.
		getIssuerInformationUrl(authRequest.getIssuer())
				.ifPresent(footer::withText);
		getIssuerPrivacyStatementUrl(authRequest.getIssuer())
				.ifPresent(footer::withText);

		return form
				.setHeader(header)
				.setFooter(footer);
	}

	// Uses the registered service text when a registration exists. Otherwise it derives a short
	// name from the entity id.
	private Text getIssuerServiceName(@NonNull String issuerEntityId) {
		try {
			return serviceRegistrationLoader.getById(issuerEntityId).getText();
		}
		catch (EmptyResultDataAccessException | ItemNotFoundException e) {
			log.warn("Cannot resolve service name, because cannot find issuer service from registered services by entityId '{}'", issuerEntityId);
			String res = issuerEntityId;
			try {
				//Neznámý název služby zjednodušuju na název hostu
				res = UrlUtils.removeScheme(res);
				// Example: if removeScheme leaves "sp.test/metadata", the text up to the first "/"
				// gives "sp.test". An id with no slash is kept whole.
				if (res.contains("/")) {
					res = res.substring(0, res.indexOf("/"));
				}
			}
			catch (Exception e1) {
				// Whatever res held when the exception hit is shown, so a failure inside
				// removeScheme leaves the raw entity id.
				log.warn("Cannot heuristic-determine issuer service name from '{}'", issuerEntityId, e1);
			}
			return Texts.ofNative(res);
		}
	}

	// Returns an empty Optional both when the service is unregistered and when it has no
	// information URL.
	private Optional<Text> getIssuerInformationUrl(@NonNull String issuerEntityId) {
		try {
			return serviceRegistrationLoader.getById(issuerEntityId).getInformationUrl()
					.map(url -> Texts.ofLink(new StaticLink(url, Texts.ofNative("Informace o službě"))));
		}
		catch (EmptyResultDataAccessException | ItemNotFoundException e) {
			return Optional.empty();
		}
	}

	// Same pattern as the information link: the registration is loaded again and a missing one
	// yields no link.
	private Optional<Text> getIssuerPrivacyStatementUrl(@NonNull String issuerEntityId) {
		try {
			return serviceRegistrationLoader.getById(issuerEntityId).getPrivacyStatementUrl()
					.map(url -> Texts.ofLink(new StaticLink(url, Texts.ofNative("Prohlášení o ochraně osobních údajů"))));
		}
		catch (EmptyResultDataAccessException | ItemNotFoundException e) {
			return Optional.empty();
		}
	}

}
