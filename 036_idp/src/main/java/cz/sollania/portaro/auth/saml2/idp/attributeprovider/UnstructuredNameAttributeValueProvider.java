/*
 * Supplies a single-value attribute read from a per-user service property, asking the helper to
 * create one with a generated dashless UUID when none exists. The requester and the department are
 * ignored.
 */
package cz.sollania.portaro.auth.saml2.idp.attributeprovider;

import cz.sollania.portaro.auth.saml2.idp.attribute.AttributeValueProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.id.UuidGenerator;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.prop.UserServicePropertyHelper;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class UnstructuredNameAttributeValueProvider implements AttributeValueProvider<String> {

    @NonNull
    private final UserServicePropertyHelper servicePropertyHelper;

    @Override
    public List<String> getValue(@NonNull String requesterEntityId, @NonNull Person activeUser, @NonNull Department ctx) {
        // The lookup key is the "global" service plus the user id, so every requester and
        // department gets the same value for a user. The generator is passed as a method reference
        // to cover the create case.
        return List.of(servicePropertyHelper.getPropertyOrCreateNew("global", activeUser.getId(), "personUnstructuredName", UuidGenerator::forIdentifierWithoutDashes));
    }
    
}
