/*
 * Exposes the credentials registration REST endpoints under one root path: a first-login step that
 * identifies a user by submitted fields, two steps that set a username or a password, and a remote
 * username check. The two set steps first check a permission, then have
 * CredentialsRegistrationService save the change, and then log an action tagged with the HTTP
 * session id. The first-login and validation steps only hand their input to the service.
 */
package cz.sollania.portaro.auth.credreg;

import cz.sollania.portaro.logging.Action;
import cz.sollania.portaro.logging.ActionSaver;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.validation.Validity;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.validation.RemoteValidationRequest;
import cz.sollania.portaro.form.validation.ValidFormObject;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.web.GenericApiController;

import jakarta.servlet.http.HttpSession;

import java.util.HashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@ResponseBody
@RequestMapping(UserCredentialsRegistrationApiController.CREDENTIALS_REGISTRATION_ROOT_PATH)
@AllArgsConstructor
public class UserCredentialsRegistrationApiController extends GenericApiController {

    /**
     * Every mapping below is relative to this root, so the first-login endpoint answers at
     * /api/users/credentials-registration/first-login.
     */
    public static final String CREDENTIALS_REGISTRATION_ROOT_PATH = "/api/users/credentials-registration";
    public static final String FIRST_LOGIN_URL_PART = "/first-login";
    public static final String USERNAME_SET_URL_PART = "/username";
    public static final String PASSWORD_SET_URL_PART = "/password";
    public static final String USERNAME_VALIDATION_URL_PART = "/validation/username";

    @NonNull
    private final CredentialsRegistrationService credentialsRegistrationService;
    @NonNull
    private final ActionSaver actionSaver;

    @PostMapping(FIRST_LOGIN_URL_PART)
    public ActionResponse registrationStep0(@RequestBody @ValidFormObject FirstLoginCredentialsRequest request, @CurrentDepartment Department currentDepartment) {
        Map<String, String> userIdentifiers = getUserIdentifiers(request);
        credentialsRegistrationService.authenticate(currentDepartment, userIdentifiers);
        return FinishedActionResponse.ok();
    }

    @PostMapping(USERNAME_SET_URL_PART)
    public ActionResponse setUsername(@RequestBody @ValidFormObject UsernameCreationRequest request, @CurrentDepartment Department currentDepartment, UserAuthentication currentAuth, HttpSession session) {
        // The permission check runs before anything is saved, so a refused caller changes nothing
        // and leaves no log entry; securityManager comes from GenericApiController.
        securityManager.throwIfCannot(CredentialsRegistrationSecurityActions.USER_USERNAME_CREATE, currentAuth, currentDepartment, request.getUser());
        User savedUser = credentialsRegistrationService.setUsername(currentAuth, currentDepartment, request.getUser(), request.getUsername());
        // The logged id is taken from the user the service returned, not from the user sent in the
        // request.
        actionSaver.logAction(new Action(session.getId(), "registration", "credentials", String.valueOf(savedUser.getId())));
        return new FinishedActionResponse(Texts.ofMessageCoded("commons.Ulozeno"));
    }

    @PostMapping(PASSWORD_SET_URL_PART)
    public ActionResponse setPassword(@RequestBody @ValidFormObject PasswordCreationRequest request, @CurrentDepartment Department currentDepartment, UserAuthentication currentAuth, HttpSession session) {
        // Mirrors setUsername step for step, but checks the password-create permission and calls
        // setPassword.
        securityManager.throwIfCannot(CredentialsRegistrationSecurityActions.USER_PASSWORD_CREATE, currentAuth, currentDepartment, request.getUser());
        User savedUser = credentialsRegistrationService.setPassword(currentAuth, currentDepartment, request.getUser(), request.getPassword());
        actionSaver.logAction(new Action(session.getId(), "registration", "credentials", String.valueOf(savedUser.getId())));
        return new FinishedActionResponse(Texts.ofMessageCoded("commons.Ulozeno"));
    }

    @PostMapping(USERNAME_VALIDATION_URL_PART)
    public Validity validateUsername(@RequestBody @ValidFormObject RemoteValidationRequest<String> validationDto) {
        return credentialsRegistrationService.validateUsername(validationDto);
    }

    /**
     * Always returns the same five keys. A request field left empty becomes a null value, which
     * HashMap accepts, so the service sees every key and has to treat null as absent.
     */
    private Map<String,String> getUserIdentifiers(FirstLoginCredentialsRequest request) {
        Map<String,String> userIdentifiers = new HashMap<>();
        userIdentifiers.put("cardNumberOrBarCode", request.cardNumberOrBarCode());
        userIdentifiers.put("cardNumberOrEmail", request.cardNumberOrEmail());
        userIdentifiers.put("barCodeOrEmail", request.barCodeOrEmail());
        userIdentifiers.put("email", request.email());
        userIdentifiers.put("lastName", request.lastName());
        return userIdentifiers;
    }
}
