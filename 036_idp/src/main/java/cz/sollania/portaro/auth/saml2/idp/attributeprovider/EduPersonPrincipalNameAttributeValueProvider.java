/*
 * Supplies a single principal-name value for the person through the user service property helper.
 * The value is keyed by the fixed service "global", the user id and "eduPersonPrincipalName", so
 * it does not depend on the requester, unlike the targeted-id provider. A supplier is handed to
 * the helper to build the value as the username or OpenID id, then "@", then the department's
 * scope domain.
 */
package cz.sollania.portaro.auth.saml2.idp.attributeprovider;

import cz.sollania.portaro.auth.saml2.idp.attribute.AttributeValueProvider;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.prop.UserServicePropertyHelper;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class EduPersonPrincipalNameAttributeValueProvider implements AttributeValueProvider<String> {

    private final @NonNull ContextualProvider<Department, @NonNull String> scopeDomainProvider;
    private final @NonNull UserServicePropertyHelper servicePropertyHelper;

    @Override
    public List<String> getValue(@NonNull String requesterEntityId, @NonNull Person activeUser, @NonNull Department ctx) {
        return List.of(
                servicePropertyHelper.getPropertyOrCreateNew(
                        "global",
                        activeUser.getId(),
                        "eduPersonPrincipalName",
                        () -> createNewValue(activeUser, ctx)
                )
        );
    }

    private @NonNull String createNewValue(Person activeUser, Department currentDepartment) {
        return getUsernameOrOpenidId(activeUser) + "@" + getScopeDomain(currentDepartment);
    }

    private @NonNull String getUsernameOrOpenidId(@NonNull Person activeUser) {
        // The username takes precedence and the OpenID identifier is used only when the username
        // is null. If both are null, an ItemNotFoundException naming the user id is thrown.
        return ObjectUtil.firstNotNullOptional(activeUser::getUsername, activeUser::getOpenidId)
                .orElseThrow(() -> new ItemNotFoundException("username or openid identifier", activeUser.getId(), Texts.ofNative("User has no username or openid")));
    }

    private @NonNull String getScopeDomain(Department currentDepartment) {
        return this.scopeDomainProvider.getOn(currentDepartment);
    }
}
