/*
 * Forbids an evided, active Person access to their own user record while the ANONYMIZATION_TIME
 * preference has no effective value, if the department's dialog setting is on. Every other case is
 * allowed. The conditions short-circuit, so the preference is read only after all cheaper checks
 * pass.
 */
package cz.sollania.portaro.userpreferences.gdpr;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.security.PermissionResolver;
import cz.sollania.portaro.security.PermissionResult;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.userpreferences.UserPrefAccessor;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * Přihlášený čtenář, který ještě nevyplnil souhlas GDPR (preference ANONYMIZATION_TIME), nesmí
 * k vlastnímu uživateli, dokud ho nevyplní; platí, jen když je v oddělení zapnuté nastavení
 * ShowAnonymizationDialogIfNotSet.
 */
@RequiredArgsConstructor
public class GdprNotSetPermissionResolver implements PermissionResolver<BasicUser> {

    @NonNull private final UserPrefAccessor userPrefAccessor;
    @NonNull private final ContextualProvider<Department, @NonNull Boolean> showAnonymizationQuestionDialog;

    @Override
    public PermissionResult can(UserAuthentication auth, Department ctx, @Nullable BasicUser subject) {
        User activeUser = auth.getActiveUser();
        // A forbid needs every condition: evided authentication, an active Person as active user,
        // a subject with that same id, a true department setting and a null effective value. A
        // null subject or a different user is always allowed.
        boolean gdprNotSet = auth.isEvided()
                && activeUser instanceof Person
                && activeUser.isActive()
                && subject != null && activeUser.getId().equals(subject.getId())
                && showAnonymizationQuestionDialog.getOn(ctx)
                && userPrefAccessor.getEffectiveValue(UserPrefAccessor.ANONYMIZATION_TIME, activeUser, ctx) == null;
        // The forbid carries a message-coded text for the user.
        return gdprNotSet ? PermissionResult.forbid(Texts.ofMessageCoded("registrace.gdpr.nastavitGdpr")) : PermissionResult.allow();
    }
}
