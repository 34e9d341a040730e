/*
 * Lists the attributes the identity provider can give out. Each constant pairs a urn:oid SAML2
 * name with a native-language label, and the label is shown to users through the LabeledIdentified
 * contract. The identifier is the constant's own name. The declaration order is also the sort
 * order, because COMPARATOR uses natural enum order and Saml2AssertionFactory sorts the attributes
 * it gives out with it. Moving a constant therefore changes the order of attributes in issued
 * assertions.
 */
package cz.sollania.portaro.auth.saml2.idp.attribute;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.LabeledIdentified;

import java.util.Comparator;
import java.util.Set;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Attributes the identity provider can give out, with their SAML2 (urn:oid) names. The id is the
 * constant name, so form values and request parameters convert back to the constant.
 */
@RequiredArgsConstructor
@Getter
public enum Saml2AttributeName implements LabeledIdentified<String> {

    /**
     * Each constant holds the SAML2 name first and its label second. The Lombok-generated
     * constructor takes them in field order.
     */
    EDU_PERSON_TARGETED_ID("urn:oid:1.3.6.1.4.1.5923.1.1.1.10", Texts.ofNative("Identifikátor pro službu (eduPersonTargetedID)")),
    EDU_PERSON_PRINCIPAL_NAME("urn:oid:1.3.6.1.4.1.5923.1.1.1.6", Texts.ofNative("Přihlašovací identita (eduPersonPrincipalName)")),
    EDU_PERSON_AFFILIATION("urn:oid:1.3.6.1.4.1.5923.1.1.1.1", Texts.ofNative("Vztah k instituci (eduPersonAffiliation)")),
    EDU_PERSON_SCOPED_AFFILIATION("urn:oid:1.3.6.1.4.1.5923.1.1.1.9", Texts.ofNative("Vztah k instituci s doménou (eduPersonScopedAffiliation)")),
    EDU_PERSON_ENTITLEMENT("urn:oid:1.3.6.1.4.1.5923.1.1.1.7", Texts.ofNative("Oprávnění (eduPersonEntitlement)")),
    UNSTRUCTURED_NAME("urn:oid:1.2.840.113549.1.9.2", Texts.ofNative("Neadresný identifikátor (unstructuredName)")),
    CN("urn:oid:2.5.4.3", Texts.ofNative("Celé jméno (cn)")),
    DISPLAY_NAME("urn:oid:2.16.840.1.113730.3.1.241", Texts.ofNative("Zobrazované jméno (displayName)")),
    GIVEN_NAME("urn:oid:2.5.4.42", Texts.ofNative("Jméno (givenName)")),
    SN("urn:oid:2.5.4.4", Texts.ofNative("Příjmení (sn)")),
    MAIL("urn:oid:0.9.2342.19200300.100.1.3", Texts.ofNative("E-mail (mail)")),
    O("urn:oid:2.5.4.10", Texts.ofNative("Organizace (o)")),
    SCHAC_HOME_ORGANIZATION("urn:oid:1.3.6.1.4.1.25178.1.2.9", Texts.ofNative("Domovská organizace (schacHomeOrganization)"));

    /**
     * Required from services without a registration: only the pseudonymous per-service identifier.
     */
    public static final Set<Saml2AttributeName> FALLBACK_REQUIRED_ATTRIBUTES = Set.of(EDU_PERSON_TARGETED_ID);

    /**
     * Order of declaration.
     */
    public static final Comparator<Saml2AttributeName> COMPARATOR = Comparator.naturalOrder();

    /**
     * Exposed through the Lombok-generated getSaml2AttributeName. Null is rejected when the
     * constant is built.
     */
    @NonNull
    private final String saml2AttributeName;
    @NonNull
    private final Text text;

    @Override
    public String getId() {
        // Renaming a constant changes its id. Any form value or request parameter that still uses
        // the old name will no longer resolve to the constant.
        return name();
    }

}
