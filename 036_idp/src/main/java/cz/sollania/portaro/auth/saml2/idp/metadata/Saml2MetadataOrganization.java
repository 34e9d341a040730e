/*
 * Immutable value object holding the five localized text lists that describe an organization in
 * SAML2 metadata: UI display name, UI description, and the organization's names, display names and
 * URLs. Lombok generates getters for all fields, plus value-based equality and toString over all
 * of them.
 */
package cz.sollania.portaro.auth.saml2.idp.metadata;

import java.beans.ConstructorProperties;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

/**
 * Basic organization and service provider description.
 */
@Getter
@EqualsAndHashCode
@ToString
public final class Saml2MetadataOrganization {

    /**
     * Lokalizovaný identifikační řetězec (název) organizace.
     */
    @NonNull
    private final Saml2MetadataLocalizedValueList uiInfoDisplayName;

    /**
     * Lokalizovaný popis organizace.
     */
    @NonNull
    private final Saml2MetadataLocalizedValueList uiInfoDescription;

    /**
     * Lokalizované názvy organizace.
     */
    @NonNull
    private final Saml2MetadataLocalizedValueList organizationName;

    /**
     * Lokalizované zobrazované názvy organizace.
     */
    @NonNull
    private final Saml2MetadataLocalizedValueList organizationDisplayName;

    /**
     * Lokalizované URL adresy organizace.
     */
    @NonNull
    private final Saml2MetadataLocalizedValueList organizationUrl;

    @ConstructorProperties(value = {
        "uiInfoDisplayName", "uiInfoDescription",
        "organizationName", "organizationDisplayName", "organizationUrl"
    })
    public Saml2MetadataOrganization(
            final @NonNull Saml2MetadataLocalizedValueList uiInfoDisplayName,
            final @NonNull Saml2MetadataLocalizedValueList uiInfoDescription,
            final @NonNull Saml2MetadataLocalizedValueList organizationName,
            final @NonNull Saml2MetadataLocalizedValueList organizationDisplayName,
            final @NonNull Saml2MetadataLocalizedValueList organizationUrl) {
        this.uiInfoDisplayName = uiInfoDisplayName;
        this.uiInfoDescription = uiInfoDescription;
        this.organizationName = organizationName;
        this.organizationDisplayName = organizationDisplayName;
        this.organizationUrl = organizationUrl;
    }

}
