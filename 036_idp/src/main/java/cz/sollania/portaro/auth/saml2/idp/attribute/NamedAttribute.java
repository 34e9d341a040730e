package cz.sollania.portaro.auth.saml2.idp.attribute;

import java.util.List;

import lombok.NonNull;
import lombok.Value;

/**
 * An attribute with its values for one user; no values means the attribute is not given out.
 */
@Value(staticConstructor = "create")
public class NamedAttribute {

    @NonNull
    Saml2AttributeName name;

    @NonNull
    List<?> values;

}
