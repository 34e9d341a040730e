/*
 * Returns the registration actions a user needs attention for, as a list holding at most one
 * labeled action. When the user has no registration and the current authentication may extend
 * registration periods in the department, the action offers completing the registration;
 * otherwise, if the same permission holds, it offers extending it. Both cases use the same action
 * id carrying the user's id and differ only in their message codes, and the list is empty when the
 * permission is refused.
 */
package cz.sollania.portaro.view.web.rest.user;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualBiFunction;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.BasicIdentified;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.intent.LabeledMappedAction;
import cz.sollania.portaro.intent.MappedAction;
import cz.sollania.portaro.security.SecurityManager;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.role.reader.ReaderRole;
import cz.sollania.portaro.user.sec.SecurityActions;

import java.util.ArrayList;
import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

@AllArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class UserAttentionRequiringActionsProvider
        implements ContextualBiFunction<User,
        UserAuthentication,
        Department,
        List<LabeledMappedAction<?>>>
{

    /**
     * Action id shared by both branches, so completing and extending a registration are the same
     * action and differ only in their labels.
     */
    public static final String EXTEND_USER_REGISTRATION_ACTION = "extend-user-registration";

    @NonNull SecurityManager securityManager;

    @Override
    public List<LabeledMappedAction<?>> getOn(
            @NonNull User user,
            UserAuthentication currentAuth,
            Department ctx
    ) throws ItemNotFoundException {
        var result = new ArrayList<LabeledMappedAction<?>>();
        // The permission is checked only when the user has no registration; if that check fails,
        // control still reaches the else branch below.
        if (ReaderRole.isRegistrationNonExisting(user)
                && securityManager.can(
                    SecurityActions.USER_REGISTRATION_PERIOD_EXTEND,
                    currentAuth,
                    ctx,
                    user
                )) {
            // The mapped action carries only the user's id wrapped in BasicIdentified, with the
            // complete-registration description and label codes.
            result.add(new LabeledMappedAction<>(
                    new MappedAction<>(
                            EXTEND_USER_REGISTRATION_ACTION,
                            new BasicIdentified(user.getId())
                    ),
                    Texts.ofMessageCoded("ctenar.CompleteRegistrationDescription"),
                    Texts.ofMessageCoded("ctenar.CompleteRegistration")
            ));
        } else
            if (securityManager.can(
                    SecurityActions.USER_REGISTRATION_PERIOD_EXTEND,
                    currentAuth,
                    ctx,
                    user
            )) {
            // Reached when the user has a registration, or when it has none but the first
            // permission check failed; the same action is labeled with the extension message
            // codes.
            result.add(new LabeledMappedAction<>(
                    new MappedAction<>(
                            EXTEND_USER_REGISTRATION_ACTION,
                            new BasicIdentified(user.getId())
                    ),
                    Texts.ofMessageCoded("ctenar.ProdlouzitRegistraciDescription"),
                    Texts.ofMessageCoded("ctenar.ProdlouzitRegistraci")
            ));
        }
        // A new ArrayList on every call, empty when neither branch added an action.
        return result;
    }
}
