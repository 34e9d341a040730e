/*
 * Returns one opaque identifier for the person that is specific to the requesting entity. The
 * helper is keyed by the requester entity id, the user id and "personTargetedId", so each
 * requester has its own property. New values come from the UUID generator without dashes.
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
public class EduPersonTargetedIdAttributeValueProvider implements AttributeValueProvider<String> {

    private final @NonNull UserServicePropertyHelper servicePropertyHelper;

    @Override
    public List<String> getValue(@NonNull String requesterEntityId, @NonNull Person activeUser, @NonNull Department ctx) {
        return List.of(
                servicePropertyHelper.getPropertyOrCreateNew(
                        requesterEntityId,
                        activeUser.getId(),
                        "personTargetedId",
                        UuidGenerator::forIdentifierWithoutDashes
                )
        );
    }
}
