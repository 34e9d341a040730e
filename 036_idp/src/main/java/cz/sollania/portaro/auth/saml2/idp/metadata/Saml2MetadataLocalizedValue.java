/*
 * Immutable pair of a language code and its text for localized metadata entries; the factories fix
 * the code to cs or en, and Lombok rejects null fields.
 */
package cz.sollania.portaro.auth.saml2.idp.metadata;

import lombok.NonNull;
import lombok.Value;

@Value
public class Saml2MetadataLocalizedValue {

    public static Saml2MetadataLocalizedValue cs(@NonNull String value) {
        return new Saml2MetadataLocalizedValue("cs", value);
    }

    public static Saml2MetadataLocalizedValue en(@NonNull String value) {
        return new Saml2MetadataLocalizedValue("en", value);
    }

    @NonNull
    String language;

    @NonNull
    String value;
}
