package cz.sollania.portaro.security;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.department.Department;

import org.jspecify.annotations.Nullable;

/**
 * Overuje, zda prihlaseny uzivatel smi v danem oddeleni provest akci (nad predmetem).
 */
public interface SecurityManager {

    <SUBJECT> PermissionResult resolve(Action<SUBJECT> action, UserAuthentication currentAuth, Department currentDepartment, @Nullable SUBJECT subject);

    default PermissionResult resolve(Action<Void> action, UserAuthentication currentAuth, Department currentDepartment) {
        return resolve(action, currentAuth, currentDepartment, null);
    }

    default <SUBJECT> boolean can(Action<SUBJECT> action, UserAuthentication currentAuth, Department currentDepartment, @Nullable SUBJECT subject) {
        return resolve(action, currentAuth, currentDepartment, subject).allowed();
    }

    default boolean can(Action<Void> action, UserAuthentication currentAuth, Department currentDepartment) {
        return can(action, currentAuth, currentDepartment, null);
    }

    /**
     * Overeni akce zadane jen svym id (napr. z sablony); umi jen manager, ktery zna registrovane akce.
     */
    default <SUBJECT> boolean can(String actionId, UserAuthentication initiator, Department currentDepartment, @Nullable SUBJECT subject) {
        throw new UnsupportedOperationException("%s cannot resolve action by id %s".formatted(getClass().getSimpleName(), actionId));
    }

    /**
     * @throws NotLoggedInException pokud akce neni povolena, dokud se uzivatel neprihlasi
     * @throws NotActivatedException pokud akce neni povolena, dokud uzivatel neaktivuje ucet
     * @throws AccessDeniedException s duvodem zakazu, pokud akce neni povolena
     */
    default <SUBJECT> void throwIfCannot(Action<SUBJECT> action, UserAuthentication currentAuth, Department currentDepartment, @Nullable SUBJECT subject) throws AccessDeniedException {
        PermissionResult result = resolve(action, currentAuth, currentDepartment, subject);
        if (!result.allowed() && result.forbidding() != null && result.forbidding().type() == PermissionResult.ForbidReasonType.NOT_LOGGED) {
            throw new NotLoggedInException("Action %s needs a logged-in user".formatted(action), result.forbidding().reason());
        }
        if (!result.allowed() && result.forbidding() != null && result.forbidding().type() == PermissionResult.ForbidReasonType.NOT_ACTIVE) {
            throw new NotActivatedException("Action %s needs an activated user".formatted(action), result.forbidding().reason());
        }
        if (!result.allowed()) {
            throw new AccessDeniedException(result.forbidding() != null
                    ? result.forbidding().reason()
                    : Texts.ofNative("Action %s is not permitted".formatted(action)));
        }
    }

    default void throwIfCannot(Action<Void> action, UserAuthentication currentAuth, Department currentDepartment) throws AccessDeniedException {
        throwIfCannot(action, currentAuth, currentDepartment, null);
    }
}
