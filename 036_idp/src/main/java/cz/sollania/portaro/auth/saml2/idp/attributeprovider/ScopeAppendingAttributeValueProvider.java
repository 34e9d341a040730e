/*
 * Decorates an unscoped provider by appending "@" and the department's scope domain to each value
 * the inner provider returns for the same requester, person and department.
 */
package cz.sollania.portaro.auth.saml2.idp.attributeprovider;

import cz.sollania.portaro.auth.saml2.idp.attribute.AttributeValueProvider;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.Person;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class ScopeAppendingAttributeValueProvider implements AttributeValueProvider<String> {

    public static final String VALUE_SCOPE_SEPARATOR = "@";

    private final @NonNull AttributeValueProvider<String> unscopedValueProvider;
    private final @NonNull ContextualProvider<Department, @NonNull String> scopeDomainProvider;

    @Override
    public List<String> getValue(@NonNull String requesterEntityId, @NonNull Person activeUser, @NonNull Department ctx) {
        return ListUtil.convert(
                this.unscopedValueProvider.getValue(requesterEntityId, activeUser, ctx),
                unscopedValue -> addScope(ctx, unscopedValue)
        );
    }

    private String addScope(Department currentDepartment, String unscopedValue) {
        // The scope domain is looked up again for every value rather than once per call.
        return unscopedValue + VALUE_SCOPE_SEPARATOR + this.scopeDomainProvider.getOn(currentDepartment);
    }
}
