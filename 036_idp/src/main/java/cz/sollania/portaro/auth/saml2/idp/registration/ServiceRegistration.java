/*
 * Immutable registration of a SAML2 service: id, localized text, the attributes it requires or
 * accepts, and two optional URLs. The static factories take separate required and optional name
 * sets and merge them into one set of attribute entries. getRequiredAttributes recovers the
 * required names from that merged set. Equality and hashing use only the id.
 */
package cz.sollania.portaro.auth.saml2.idp.registration;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.auth.saml2.idp.attribute.Saml2AttributeName;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.LabeledIdentified;

import java.beans.ConstructorProperties;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;
import lombok.With;

import org.springframework.lang.Nullable;

/**
 * Registration information for SAML2 services.
 */
@Getter
@EqualsAndHashCode(of = {"id"})
@ToString
public final class ServiceRegistration implements LabeledIdentified<String> {

    // The only field used by equals and hashCode, so two registrations with the same id are equal
    // even if their text or attributes differ.
    @NonNull
    private final String id;

    @NonNull
    private final Text text;

    /**
     * Atributy vyžadované/nepovinné pro poskytování služby.
     */
    @NonNull
    private final Set<ServiceAttributeRegistration> attributes;

    // @With generates withInformationUrl, which returns a copy with a new value. The explicit
    // getter below replaces Lombok's and wraps a null in Optional.
    @With
    @Nullable
    private final String informationUrl;

    @With
    @Nullable
    private final String privacyStatementUrl;

    public static ServiceRegistration of(
            final @NonNull String id,
            final @NonNull Text text,
            final @NonNull Set<Saml2AttributeName> requiredAttributes) {
        // Shortcut for a service with required attributes only; it passes an empty optional set.
        return of(id, text, requiredAttributes, Set.of());
    }

    public static ServiceRegistration of(
            final @NonNull String id,
            final @NonNull Text text,
            final @NonNull Set<Saml2AttributeName> requiredAttributes,
            final @NonNull Set<Saml2AttributeName> optionalAttributes) {
        // A name present in both input sets yields two entries, one required and one optional,
        // because their flags make them unequal. getRequiredAttributes still reports that name.
        final Set<ServiceAttributeRegistration> attributes = Stream.concat(
                requiredAttributes.stream().map(ServiceAttributeRegistration::required),
                optionalAttributes.stream().map(ServiceAttributeRegistration::optional))
            .collect(Collectors.toUnmodifiableSet());
        // The factories leave both URLs null; callers can set them afterwards with the generated
        // with-methods.
        return new ServiceRegistration(id, text, attributes, null, null);
    }

    /**
     * Vrací požadované atributy.
     *
     * @return Požadované atributy.
     */
    @JsonIgnore
    public Set<Saml2AttributeName> getRequiredAttributes() {
        // Example: entries {A required, B optional, C required} give {A, C}. The @JsonIgnore above
        // keeps this derived view out of JSON output, so serialization goes through the attributes
        // field.
        return attributes.stream()
            .filter(ServiceAttributeRegistration::isRequired)
            .map(ServiceAttributeRegistration::getAttributeName)
            .collect(Collectors.toUnmodifiableSet());
    }

    /**
     * Returns URL address of service description.
     *
     * @return URL, if set
     */
    public Optional<String> getInformationUrl() {
        return Optional.ofNullable(informationUrl);
    }

    /**
     * Returns URL address of service privacy statement.
     *
     * @return URL, if set
     */
    public Optional<String> getPrivacyStatementUrl() {
        return Optional.ofNullable(privacyStatementUrl);
    }

    // The attribute set is stored as passed in, so the immutability of this object depends on the
    // caller supplying an unmodifiable set.
    @ConstructorProperties(value = {
        "id", "text",
        "attributes",
        "informationUrl", "privacyStatementUrl"
    })
    public ServiceRegistration(
            final @NonNull String id,
            final @NonNull Text text,
            final @NonNull Set<ServiceAttributeRegistration> attributes,
            final @Nullable String informationUrl,
            final @Nullable String privacyStatementUrl) {
        this.id = id;
        this.text = text;
        this.attributes = attributes;
        this.informationUrl = informationUrl;
        this.privacyStatementUrl = privacyStatementUrl;
    }

}
