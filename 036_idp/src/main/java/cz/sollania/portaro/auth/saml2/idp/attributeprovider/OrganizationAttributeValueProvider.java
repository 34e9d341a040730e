/*
 * Emits, as a single value, the name of the institution that the injected provider resolves for
 * the current department. The person and the requester do not affect the result, so every user in
 * a department gets the same organization.
 */
package cz.sollania.portaro.auth.saml2.idp.attributeprovider;

import cz.sollania.portaro.auth.saml2.idp.attribute.AttributeValueProvider;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.Institution;
import cz.sollania.portaro.user.Person;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class OrganizationAttributeValueProvider implements AttributeValueProvider<String> {

    private final @NonNull ContextualProvider<Department, @NonNull Institution> organizationProvider;

    @Override
    public List<String> getValue(@NonNull String requesterEntityId, @NonNull Person activeUser, @NonNull Department ctx) {
        return List.of(
                this.organizationProvider.getOn(ctx).getName()
        );
    }
}
