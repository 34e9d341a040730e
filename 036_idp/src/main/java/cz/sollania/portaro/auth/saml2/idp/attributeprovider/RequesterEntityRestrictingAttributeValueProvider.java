/*
 * Decorates another provider so that its values are released only to requesters whose entity id is
 * in the allowed collection.
 */
package cz.sollania.portaro.auth.saml2.idp.attributeprovider;

import cz.sollania.portaro.auth.saml2.idp.attribute.AttributeValueProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.Person;

import java.util.Collection;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class RequesterEntityRestrictingAttributeValueProvider implements AttributeValueProvider<String> {

    private final @NonNull AttributeValueProvider<String> delegate;
    private final @NonNull Collection<String> allowedEntities;

    @Override
    public List<String> getValue(@NonNull String requesterEntityId, @NonNull Person activeUser, @NonNull Department ctx) {
        // The match is an exact contains on the collection. For any other requester the delegate
        // is never called and an empty list is returned.
        if (this.allowedEntities.contains(requesterEntityId)) {
            return this.delegate.getValue(requesterEntityId, activeUser, ctx);
        }
        return List.of();
    }
}
