/*
 * Builds one attribute value from the person's first and last name joined by a single space, for
 * example "Jan" and "Novak" give "Jan Novak". The requester entity id and the department do not
 * affect the result.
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
public class CnAttributeValueProvider implements AttributeValueProvider<String> {

    @Override
    public List<String> getValue(@NonNull String requesterEntityId, @NonNull Person activeUser, @NonNull Department ctx) {
        // If either name part is null, requireNonNull throws a NullPointerException with its
        // message. Without it, concatenation would emit "null Novak".
        return List.of(
                getFirstName(activeUser) + " " + getLastName(activeUser)
        );
    }

    private @NonNull String getFirstName(@NonNull Person activeUser) {
        return Objects.requireNonNull(activeUser.getFirstName(), "Person first name is not set");
    }

    private @NonNull String getLastName(@NonNull Person activeUser) {
        return Objects.requireNonNull(activeUser.getLastName(), "Person last name is not set");
    }
}
