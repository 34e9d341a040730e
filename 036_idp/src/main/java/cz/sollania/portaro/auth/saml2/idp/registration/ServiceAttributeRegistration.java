/*
 * Immutable pairing of a SAML2 attribute name with a flag saying whether a service requires that
 * attribute or only accepts it. Equality covers both fields, so the same name marked required and
 * marked optional gives two unequal values.
 */
package cz.sollania.portaro.auth.saml2.idp.registration;

import cz.sollania.portaro.auth.saml2.idp.attribute.Saml2AttributeName;

import java.beans.ConstructorProperties;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public final class ServiceAttributeRegistration {

    @NonNull
    private final Saml2AttributeName attributeName;

    /**
     * True for a required attribute, false for an optional one; Lombok exposes it as isRequired().
     */
    private final boolean required;

    /**
     * Named factories used as method references when registrations are built from plain
     * attribute-name sets.
     */
    public static ServiceAttributeRegistration required(final @NonNull Saml2AttributeName attributeName) {
        return new ServiceAttributeRegistration(attributeName, true);
    }

    public static ServiceAttributeRegistration optional(final @NonNull Saml2AttributeName attributeName) {
        return new ServiceAttributeRegistration(attributeName, false);
    }

    @ConstructorProperties(value = {
        "attributeName", "required"
    })
    public ServiceAttributeRegistration(
            final @NonNull Saml2AttributeName attributeName,
            final boolean required) {
        this.attributeName = attributeName;
        this.required = required;
    }

}
