/*
 * Builds the attribute rows for a form that asks the user to provide SAML attributes. It decodes
 * the SAMLRequest carried by the form request to learn the issuer, then takes the attribute names
 * offered by the injected resolver and sorts them. For each name, it asks the generator for that
 * attribute's values for the issuer, active user and department. Each row pairs the attribute id
 * with a "name: values" label and is built with its enablable flag set to false.
 */
package cz.sollania.portaro.auth.saml2.idp.auth;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.saml2.idp.attribute.CurrentAuthSaml2AttributesGenerator;
import cz.sollania.portaro.auth.saml2.idp.attribute.NamedAttribute;
import cz.sollania.portaro.auth.saml2.idp.attribute.Saml2AttributeName;
import cz.sollania.portaro.commons.localization.MultiText;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.EnablableLabeledIdentified;
import cz.sollania.portaro.commons.object.LabeledId;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.property.AcceptableValuesResolver;
import cz.sollania.portaro.formconfig.valueeditor.AuthenticatedAcceptableValuesResolver;

import java.util.List;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class ProvideUserAttributesFormAttributesResolver implements AuthenticatedAcceptableValuesResolver<ProvideUserAttributesRequest, EnablableLabeledIdentified<?>> {

    @NonNull
    private final AcceptableValuesResolver<ProvideUserAttributesRequest,Saml2AttributeName> allAttributesResolver;
    @NonNull
    private final CurrentAuthSaml2AttributesGenerator currentAuthSaml2AttributesGenerator;
    @NonNull
    private final Saml2RequestHttpParameterConverter saml2RequestHttpParameterConverter;

    @Override
    public List<EnablableLabeledIdentified<?>> resolveAcceptableValues(ProvideUserAttributesRequest request, Department ctx, UserAuthentication currentAuth) {

        // Decoded once up front, and its issuer is reused for every attribute row instead of being
        // decoded per attribute.
        Saml2AuthRequest authRequest = saml2RequestHttpParameterConverter.convertFromBase64Request(request.base64SamlRequest(), ctx);

        // The comparator fixes the row order regardless of the order the resolver returns. The
        // collected list cannot be modified.
        return allAttributesResolver.resolveAcceptableValues(request, ctx)
                .stream()
                .sorted(Saml2AttributeName.COMPARATOR)
                .map(attribute -> mapAcceptableValue(attribute, ctx, authRequest, currentAuth))
                .collect(Collectors.toUnmodifiableList());
    }

    private EnablableLabeledIdentified<String> mapAcceptableValue(Saml2AttributeName attribute, Department ctx, Saml2AuthRequest authRequest, UserAuthentication currentAuth) {

        // The values depend on the issuer taken from the decoded request, as well as on the active
        // user and the department.
        NamedAttribute namedAttribute = currentAuthSaml2AttributesGenerator.getNamedAttribute(attribute, authRequest.getIssuer(), currentAuth.getActiveUser(), ctx);

        // Each value, whatever its type, is rendered through toString as untranslated native text.
        List<Text> attributeValuesTexts = ListUtil.convert(namedAttribute.getValues(), attributeValue -> {
            String attributeValueString = attributeValue.toString();
            return Texts.ofNative(attributeValueString);
        });

        // An attribute with no values shows " - " instead of an empty label. Otherwise the values
        // are joined, so values a and b become "a, b".
        Text attributeValuesText = attributeValuesTexts.isEmpty()
                ? Texts.ofNative(" - ")
                : MultiText.ofTexts(attributeValuesTexts)
                .withCommaSpaceDelimiter();

        // Puts the attribute's text before the joined values. For example, an attribute with
        // values a and b becomes "<attribute text>: a, b".
        Text text = MultiText.ofTexts(
                "{}: {}",
                attribute.getText(),
                attributeValuesText
        );

        // The row id is the attribute id, and false is passed as the enablable flag of every row
        // this resolver returns.
        return new EnablableLabeledIdentified<String>(new LabeledId(attribute.getId(), text), false);
    }
    
}
