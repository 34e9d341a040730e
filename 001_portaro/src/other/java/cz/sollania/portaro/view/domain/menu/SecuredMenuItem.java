package cz.sollania.portaro.view.domain.menu;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.security.Action;
import cz.sollania.portaro.security.PermissionResult;
import cz.sollania.portaro.security.PermissionResult.ForbiddenType;
import cz.sollania.portaro.security.SecurityManager;

import java.io.Serializable;
import java.util.Objects;
import java.util.Set;

import lombok.NonNull;

import static cz.sollania.portaro.security.PermissionResult.ForbiddenType.AUTHENTICATED_INSUFFICIENTLY;
import static cz.sollania.portaro.security.PermissionResult.ForbiddenType.NOT_ACTIVE;

/**
 * MenuItem protected by security manager.
 */
public class SecuredMenuItem extends BasicMenuItem {

    /**
     * Denials of these kinds still leave the item visible. The user sees it but cannot use it
     * until the account is active or the login is strong enough.
     */
    private static final Set<ForbiddenType> SHOWABLE_FORBIDDEN_TYPES = Set.of(NOT_ACTIVE, AUTHENTICATED_INSUFFICIENTLY);

    @NonNull
    private final Action<Void> securityAction;

    @NonNull
    private final SecurityManager securityManager;

    /**
     * Convenience factory method for creation item, which will be enabled and redirect to passed path on item select.
     * @param id Menu item's identifier
     * @param text Menu item's text
     * @param path Menu item's redirection path
     * @param securityAction Action for resolution of item's visibility and enabled state according to provided security manager
     * @param securityManager Security manager which should be used for item's visibility and enabled state resolution
     * @return Created menu item
     */
    public static SecuredMenuItem enabledWithPath(Serializable id, Text text, String path, Action<Void> securityAction, SecurityManager securityManager) {
        // Login is not required here and the item is enabled. Access is decided only by the
        // security action.
        return new SecuredMenuItem(id, text, new GoToAction(path), false, true, securityAction, securityManager);
    }

    /**
     * All args constructor
     * @param id Menu item's identifier
     * @param text Menu item's text
     * @param action Menu item's action
     * @param requiresLogin Flag whether menu item is restricted for anonymous users
     * @param enabled Flag whether menu item is enabled for a user by default (will be ignored in case of unsufficient rights
     * @param securityAction Action for resolution of item's visibility and enabled state according to provided security manager
     * @param securityManager Security manager which should be used for item's visibility and enabled state resolution
     */
    public SecuredMenuItem(Serializable id, Text text, DefinedAction action, boolean requiresLogin, boolean enabled, @NonNull Action<Void> securityAction, @NonNull SecurityManager securityManager) {
        // The null checks run after super, so a missing securityAction or securityManager fails
        // construction before any field is set.
        super(id, text, action, requiresLogin, enabled);
        Objects.requireNonNull(securityAction, "securityAction is marked non-null but is null");
        Objects.requireNonNull(securityManager, "securityManager is marked non-null but is null");
        this.securityAction = securityAction;
        this.securityManager = securityManager;
    }

    /**
     * Visibility is stricter than the base rule. The base check must pass first, then the security
     * manager must either allow the action or forbid it only for a showable reason.
     */
    @Override
    public boolean isShowable(Department currentDepartment, UserAuthentication currentAuth) {
        if (!super.isShowable(currentDepartment, currentAuth)) {
            return false;
        }
        // No target object is passed, so the action is judged for the department and user alone.
        PermissionResult permissionResult = securityManager.resolve(securityAction, currentAuth, currentDepartment, null);
        return permissionResult.allowed() || SHOWABLE_FORBIDDEN_TYPES.contains(permissionResult.forbidding().type());
    }

}
