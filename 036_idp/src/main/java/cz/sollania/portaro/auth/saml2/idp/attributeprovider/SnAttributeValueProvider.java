/*
 * Supplies a single-value attribute holding the active user's last name. The requester entity id
 * and the department are accepted but never consulted.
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
public class SnAttributeValueProvider implements AttributeValueProvider<String> {

    @Override
    public List<String> getValue(@NonNull String requesterEntityId, @NonNull Person activeUser, @NonNull Department ctx) {
        return List.of(getLastName(activeUser));
    }

    /**
     * Fails fast with a NullPointerException whose message names the missing last name. Without
     * this check, List.of would still reject the null, but with a less helpful message.
     */
    private @NonNull String getLastName(@NonNull Person activeUser) {
        return Objects.requireNonNull(activeUser.getLastName(), "Person last name is not set");
    }

}
