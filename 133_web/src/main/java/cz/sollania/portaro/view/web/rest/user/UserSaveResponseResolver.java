/*
 * Turns the outcome of saving a user edit into a response for the client. On success it picks a
 * confirmation message and, when a user has just registered themselves, records a registration
 * action first. On a constraint-violation failure it either rethrows the exception or, when every
 * violation is recoverable, answers with a rebuilt edit form via UserEditationFormCreator. The
 * three constructor-injected collaborators are only read, so one instance can serve many requests.
 */
package cz.sollania.portaro.view.web.rest.user;

import cz.sollania.portaro.logging.Action;
import cz.sollania.portaro.logging.ActionSaver;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedSaveResponse;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.spring.ConstraintViolationExceptionObjectResolverByForm;
import cz.sollania.portaro.form.spring.RecoverableErrorResolver;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.edit.UserEditation;
import cz.sollania.portaro.user.edit.UserEditationSaveResult;
import cz.sollania.portaro.user.edit.command.UserEditationCommand;
import cz.sollania.portaro.user.edit.request.UserEditationRequest;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.ConstraintViolationException;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class UserSaveResponseResolver {

    @NonNull
    private final UserEditationFormCreator userEditationFormCreator;

    @NonNull
    private final RecoverableErrorResolver<ConstraintViolation<?>> constraintViolationRecoverableErrorResolver;

    @NonNull
    private final ActionSaver actionSaver;

    public ActionResponse successful(UserEditationSaveResult<?> saveResult, String sessionId) {
        // The action is logged only when the save created a new user and the saver is that same
        // user, so staff-created accounts and edits of existing users leave no registration
        // record.
        if (saveResult.creation() && saveResult.self()) {
            actionSaver.logAction(new Action(sessionId, "registration", "full",
                    String.valueOf(saveResult.user().getId())));
        }

        Text text = Texts.ofMessageCoded("commons.Ulozeno");
        // Uses the same two conditions as the logging step, so a self-registration gets the
        // specific success message and every other save gets the generic "saved" text.
        if (saveResult.self() && saveResult.creation()) {
            text = Texts.ofMessageCoded("registrace.full.RegistraceProbehlaUspesne");
        }

        return new FinishedSaveResponse(text, saveResult.user());
    }

    public ActionResponse exception(ConstraintViolationException e,
                                    Department currentDepartment,
                                    UserAuthentication currentAuth,
                                    UserEditation<? extends UserEditationCommand, ? extends User> userEditation,
                                    @Deprecated UserEditationRequest userEditationRequest) {
        // If no violated form object can be found among the violations, there is nothing to
        // rebuild a form from, so the original exception propagates unchanged.
        Optional<Object> violatedObject = ConstraintViolationExceptionObjectResolverByForm.findViolatedObject(e.getConstraintViolations());
        if (violatedObject.isEmpty()) {
            throw e;
        }

        // A single violation that the resolver judges not recoverable is enough to rethrow, even
        // if the other violations could be shown on the form.
        if (constraintViolationRecoverableErrorResolver.hasAnyNotRecoverableError(violatedObject.get(), e.getConstraintViolations())) {
            throw e;
        }

        // Reached only when every violation is recoverable; the request is passed along so the
        // rebuilt form can presumably show the submitted values again.
        return userEditationFormCreator.createWhenException(currentDepartment, currentAuth, userEditation, userEditationRequest);
    }
}
