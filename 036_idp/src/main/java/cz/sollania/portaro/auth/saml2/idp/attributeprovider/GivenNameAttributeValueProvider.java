/*
 * Returns the person's first name alone as a one-element list, independent of the requester and
 * the department.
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
public class GivenNameAttributeValueProvider implements AttributeValueProvider<String> {

    @Override
    public List<String> getValue(@NonNull String requesterEntityId, @NonNull Person activeUser, @NonNull Department ctx) {
        return List.of(
                getFirstName(activeUser)
        );
    }

    private @NonNull String getFirstName(@NonNull Person activeUser) {
        // A null first name throws a NullPointerException with this message. The common-name
        // provider uses the same check.
        return Objects.requireNonNull(activeUser.getFirstName(), "Person first name is not set");
    }
}
