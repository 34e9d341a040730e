/*
 * Adds a permission check to a basic menu item, so that whether it shows depends on both the base
 * class rules and a permission result for the current department and authentication. The
 * permission comes from a provider function. Callers can pass that function directly, or pass a
 * security action and a SecurityManager, which are wrapped into one. The enabledWithPath factories
 * build the usual case: an enabled item that does not itself require login, that navigates to a
 * path, and that is guarded by a security action.
 */
package cz.sollania.portaro.view.domain.menu;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.context.AuthenticatedContextualProvider;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.intent.DefinedAction;
import cz.sollania.portaro.intent.GoToAction;
import cz.sollania.portaro.security.Action;
import cz.sollania.portaro.security.PermissionResult;
import cz.sollania.portaro.security.SecurityManager;

import java.io.Serializable;
import java.util.Set;

import lombok.NonNull;

public class SecuredMenuItem extends BasicMenuItem{

    /**
     * Forbid reasons that still leave the item visible; any other forbid reason hides it.
     */
    private static final Set<PermissionResult.ForbidReasonType> SHOWABLE_FORBIDDEN_TYPES = Set.of(
            PermissionResult.ForbidReasonType.NOT_ACTIVE,
            PermissionResult.ForbidReasonType.AUTHENTICATED_INSUFFICIENTLY
    );

    @NonNull
    private final AuthenticatedContextualProvider<Department, PermissionResult> permissionProvider;

    public static SecuredMenuItem enabledWithPath(Serializable id,
                                                  Text text,
                                                  String path,
                                                  Action<Void> securityAction,
                                                  SecurityManager securityManager,
                                                  String iconName) {
        // Fixed choices: GoToAction for navigation, requiresLogin false and enabled true.
        return new SecuredMenuItem(
                id,
                text,
                new GoToAction(path),
                false,
                true,
                securityAction,
                securityManager,
                iconName
        );
    }

    public static SecuredMenuItem enabledWithPath(Serializable id,
                                                  Text text,
                                                  String path,
                                                  Action<Void> securityAction,
                                                  SecurityManager securityManager) {
        // Same as the six-argument factory with no icon, so getIconName stays null and the
        // id-based icon fallback applies.
        return enabledWithPath(id, text, path, securityAction, securityManager, null);
    }

    public SecuredMenuItem(Serializable id,
                           Text text,
                           DefinedAction action,
                           boolean requiresLogin,
                           boolean enabled,
                           @NonNull Action<Void> securityAction,
                           @NonNull SecurityManager securityManager,
                           String iconName) {
        // Adapts the security action into a provider that calls securityManager.resolve with the
        // authentication, the department and null as the last argument. This path always sets
        // actionRequired to false.
        this(id, text, action, requiresLogin, enabled, (currentAuth, ctx) -> securityManager.resolve(securityAction, currentAuth, ctx, null), false, iconName);
    }

    public SecuredMenuItem(Serializable id,
                           Text text,
                           DefinedAction action,
                           boolean requiresLogin,
                           boolean enabled,
                           @NonNull AuthenticatedContextualProvider<Department, PermissionResult> permissionProvider,
                           boolean actionRequired,
                           String iconName) {
        super(id, text, action, requiresLogin, enabled, actionRequired, iconName);
        this.permissionProvider = permissionProvider;
    }

    @Override
    public boolean isShowable(Department ctx, UserAuthentication currentAuth) {
        // The base class rules are checked first, so the permission provider is only called for
        // items that would otherwise show.
        if(!super.isShowable(ctx, currentAuth)){
            return false;
        }

        PermissionResult permissionResult = permissionProvider.getOn(currentAuth, ctx);
        // The || short-circuits, so forbidding() is read only when the result is not allowed. For
        // example, a result forbidden with NOT_ACTIVE keeps the item shown, while a forbidden
        // result of any type outside the set hides it.
        return permissionResult.allowed() || SHOWABLE_FORBIDDEN_TYPES.contains(permissionResult.forbidding().type());
    }
}
