/*
 * Returns the person's email as a single attribute value, ignoring the requester and the
 * department.
 */
package cz.sollania.portaro.auth.saml2.idp.attributeprovider;

import cz.sollania.portaro.auth.saml2.idp.attribute.AttributeValueProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.Person;

import java.util.List;
import java.util.Objects;

import lombok.NoArgsConstructor;
import lombok.NonNull;

@NoArgsConstructor
public class EmailAttributeValueProvider implements AttributeValueProvider<String> {

    @Override
    public List<String> getValue(@NonNull String requesterEntityId, @NonNull Person activeUser, @NonNull Department ctx) {
        return List.of(
                getUserEmail(activeUser)
        );
    }

    private @NonNull String getUserEmail(@NonNull Person activeUser) {
        // A missing email fails the request with a NullPointerException carrying this message.
        // List.of would also reject a null element.
        return Objects.requireNonNull(activeUser.getEmail(), "User email is not set");
    }
}
