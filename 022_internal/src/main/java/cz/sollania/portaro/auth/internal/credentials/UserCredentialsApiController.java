/*
 * Exposes the credential endpoints under /api/users: changing a password, remote validation of the
 * old password, mailing a password-reset link and deleting a user's login credentials. Change and
 * delete first ask the security manager whether the current authentication may act on the target
 * user in the current department, and only then call the changer or deleter. The reset-mail
 * endpoint loads the full user and builds template data from their login identifier and a
 * recreation link. It then renders the reset template and sends the result from the system sender
 * to that user. Each action ends with a finished response carrying a coded message.
 */
package cz.sollania.portaro.auth.internal.credentials;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.UserHasNotAPasswordException;
import cz.sollania.portaro.auth.internal.InternalAuthSecurityActions;
import cz.sollania.portaro.auth.password.PasswordChecker;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.validation.Validity;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.validation.ModelRemoteValidationRequest;
import cz.sollania.portaro.form.validation.ValidFormObject;
import cz.sollania.portaro.mail.From;
import cz.sollania.portaro.mail.MailService;
import cz.sollania.portaro.mail.RawBodyMailSendCommand;
import cz.sollania.portaro.mail.To;
import cz.sollania.portaro.template.TemplateEngine;
import cz.sollania.portaro.template.Templates;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserLoader;
import cz.sollania.portaro.user.registration.PersonLoginIdentifierValueProvider;
import cz.sollania.portaro.web.GenericApiController;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Slf4j
@RequestMapping("/api/users")
@ResponseBody
@RequiredArgsConstructor
public class UserCredentialsApiController extends GenericApiController {

    @NonNull
    private final UserLoader userLoader;
    @NonNull
    private final PasswordChanger passwordChanger;
    @NonNull
    private final cz.sollania.portaro.security.SecurityManager securityManager;
    @NonNull
    private final MailService mailService;
    @NonNull
    private final TemplateEngine templateEngine;
    @NonNull
    private final PersonLoginIdentifierValueProvider personLoginIdentifierValueProvider;
    @NonNull
    private final UserCredentialsDeleter userCredentialsDeleter;
    @NonNull
    private final PasswordRecreationLinkService passwordRecreationLinkService;
    @NonNull
    private final PasswordChecker passwordChecker;

    @PostMapping("password-change")
    public ActionResponse passwordChange(@RequestBody @ValidFormObject PasswordChangeRequest request,
                                         UserAuthentication currentAuth,
                                         @CurrentDepartment Department currentDepartment) {
        // The permission check runs before changePassword, so a refused request changes nothing.
        securityManager.throwIfCannot(InternalAuthSecurityActions.USER_PASSWORD_CHANGE, currentAuth, currentDepartment, request.user());
        passwordChanger.changePassword(currentDepartment, request.user(), currentAuth, request.oldPassword(), request.newPassword());
        return new FinishedActionResponse(Texts.ofMessageCoded("ctenar.HesloByloUspesneZmeneno"));
    }

    @PostMapping("password-change-validator")
    public Validity validate(@RequestBody ModelRemoteValidationRequest<String, PasswordChangeRequest> validationRequest) {

        final String fieldName = validationRequest.getFieldName();
        // Only the oldPassword field is checked against the stored password; every other field
        // name is reported valid.
        if (fieldName.equals("oldPassword")) {
            // A null value is reported valid, so this endpoint never flags an unfilled old
            // password.
            if (validationRequest.getValue() == null) {
                return Validity.ofEmptyAsValid(fieldName);
            }
            // The result is valid only when the typed value matches the password of the user in
            // the form model; otherwise it carries the wrong-old-password message under the
            // passwordmatch code.
            return new Validity("oldPassword",
                    "passwordmatch",
                    passwordChecker.check(validationRequest.getValue(), validationRequest.getFormModel().user()),
                    Texts.ofMessageCoded("login.WrongOldPassword"));
        }
        return Validity.ofEmptyAsValid(fieldName);
    }

    @PostMapping("tokened-password-change-mail")
    public ActionResponse tokenedPasswordChange(@RequestBody @ValidFormObject TokenedPasswordChangeMailRequest request,
                                                @CurrentDepartment Department currentDepartment,
                                                UserAuthentication currentAuth,
                                                Locale locale) {

        // The form holds a BasicUser; the full User is loaded to read the password hash and login
        // fields.
        User user = userLoader.getUser(request.user());
        // A user without a password hash has nothing to reset, so the request fails before any
        // link is created or mail is sent.
        if (user.getPasswordHash() == null) {
            throw new UserHasNotAPasswordException("User wants to reset password but has not set login credentials");
        }
        Map<String, Object> tm = new HashMap<>();
        // Template data: the first login identifier, which is null when no login way yields a
        // value, and a link built for this user on the current department.
        tm.put("loginPropertyValue", personLoginIdentifierValueProvider.getFirstLoginWayIdentifierValue(currentDepartment, user).orElse(null));
        tm.put("changePasswordUrl", passwordRecreationLinkService.createLink(currentDepartment, user));
        // Rendered with the request locale, the current authentication and the department.
        final String body = templateEngine.build(Templates.TEMPLATE_USER_PASSWORD_RESET_MAIL, currentAuth, currentDepartment, tm, locale);

        // Sent with an empty attachment list, from the system sender to the loaded user.
        mailService.sendRawBodyMail(new RawBodyMailSendCommand(
                currentDepartment,
                From.system(),
                To.user(user),
                Texts.ofMessageCoded("login.resetPassword.mail.subject"),
                body,
                List.of()
        ));
        return new FinishedActionResponse(Texts.ofMessageCoded("mail.MailWasSuccessfullySent"));
    }

    @GetMapping("{id}/credentials-delete")
    public ActionResponse credentialsDeletion(@PathVariable("id") User user, @CurrentDepartment Department currentDepartment, UserAuthentication currentAuth) {
        // The check comes before deletion, so a refused request leaves the credentials intact.
        securityManager.throwIfCannot(InternalAuthSecurityActions.USER_CREDENTIALS_DELETE, currentAuth, currentDepartment, user);
        userCredentialsDeleter.deleteCredentials(user);
        return new FinishedActionResponse(Texts.ofMessageCoded("commons.HasBeenDeleted"));
    }
}
