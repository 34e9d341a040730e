/*
 * Immutable wrapper around the localized values for one metadata field.
 */
package cz.sollania.portaro.auth.saml2.idp.metadata;

import java.util.List;

import lombok.NonNull;
import lombok.Value;

@Value
public class Saml2MetadataLocalizedValueList {

    @NonNull
    List<Saml2MetadataLocalizedValue> values;
}
