/*
 * Serves the user REST endpoints under /api/users: reading a user, saving a full or single-field
 * edit, building an edit form, deleting, drawing card-number and bar-code sequence values,
 * extending registration, activating by token, uploading files, saving relations, linking a
 * department and remote validation of relation fields. Path variables arrive already converted to
 * User and the current department and authentication are injected per request. Reading, form, ISIC
 * edit and deletion endpoints first pass a SecurityActions check through securityManager, while
 * save uses userEditationPermissionsChecker on the built editation. Each handler then delegates to
 * one injected collaborator and wraps the outcome in an ActionResponse, a plain value or a
 * Validity.
 */
package cz.sollania.portaro.view.web.rest.user;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.current.ActiveUser;
import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.localization.MultiText;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.commons.validation.Validity;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.conversation.FinishedSaveResponse;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.validation.ModelRemoteValidationRequest;
import cz.sollania.portaro.form.validation.ValidFormObject;
import cz.sollania.portaro.record.binding.department.LibraryDepartmentLinker;
import cz.sollania.portaro.record.binding.user.UserFilesSaver;
import cz.sollania.portaro.security.SecurityManager;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.deletion.UserDeletionCommand;
import cz.sollania.portaro.user.deletion.UserDeletionRequest;
import cz.sollania.portaro.user.edit.UserEditation;
import cz.sollania.portaro.user.edit.UserEditationFactory;
import cz.sollania.portaro.user.edit.UserEditationPermissionsChecker;
import cz.sollania.portaro.user.edit.UserEditationRequestToUserEditation;
import cz.sollania.portaro.user.edit.UserEditationSaveResult;
import cz.sollania.portaro.user.edit.command.UserEditationCommand;
import cz.sollania.portaro.user.edit.request.LibraryLinkToDepartmentRequest;
import cz.sollania.portaro.user.edit.request.RegistrationExtensionRequest;
import cz.sollania.portaro.user.edit.request.UserEditationRequest;
import cz.sollania.portaro.user.edit.request.UserRelationsRequest;
import cz.sollania.portaro.user.edit.request.single.IsicSingleUserFieldEditation;
import cz.sollania.portaro.user.edit.single.IsicSingleUserFieldEditor;
import cz.sollania.portaro.user.registration.AuthenticationAwareRegistrationPeriodExtender;
import cz.sollania.portaro.user.registration.RegistrationPeriodExtensionCommand;
import cz.sollania.portaro.user.registration.UserActivationCommand;
import cz.sollania.portaro.user.registration.UserActivationLinkService;
import cz.sollania.portaro.user.relation.UserRelation;
import cz.sollania.portaro.user.relation.UserRelationsSaveCommand;
import cz.sollania.portaro.user.relation.UserRelationsValidator;
import cz.sollania.portaro.user.role.reader.CardNumberSequenceItem;
import cz.sollania.portaro.user.role.reader.CardNumberSequenceItemLoader;
import cz.sollania.portaro.user.role.reader.ReaderBarCodeSequenceItem;
import cz.sollania.portaro.user.role.reader.ReaderBarCodeSequenceItemLoader;
import cz.sollania.portaro.user.sec.SecurityActions;
import cz.sollania.portaro.web.GenericApiController;

import io.swagger.v3.oas.annotations.Hidden;
import io.swagger.v3.oas.annotations.Operation;

import jakarta.servlet.http.HttpSession;
import jakarta.validation.ConstraintViolationException;

import java.util.List;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Hidden
@Slf4j
@RequestMapping("/api/users")
@ResponseBody
@AllArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class UserApiController extends GenericApiController {

    @NonNull Deleter<UserDeletionCommand> userDeleter;
    @NonNull SecurityManager securityManager;
    @NonNull CardNumberSequenceItemLoader cardNumberSequenceItemLoader;
    @NonNull
    ReaderBarCodeSequenceItemLoader readerBarCodeSequenceItemLoader;
    @NonNull UserEditationFactory userEditationFactory;
    @NonNull AuthenticationAwareRegistrationPeriodExtender registrationPeriodExtender;
    @NonNull UserActivationLinkService userActivationLinkService;
    /**
     * Used only by setRelations, which always passes an empty list as the first command argument
     * and the converted relations as the second.
     */
    @NonNull Saver<UserRelationsSaveCommand, ?> userRelationsSaver;
    @NonNull UserRelationsValidator userRelationsValidator;
    /**
     * Turns a relations request into UserRelation values in the context of the current department;
     * its result is what setRelations saves.
     */
    @NonNull ContextualFunction<UserRelationsRequest, Department, List<UserRelation>>
            userRelationsRequestToFamilyRelationsConverter;
    @NonNull UserEditationRequestToUserEditation
            userEditationRequestToUserEditation;
    @NonNull UserEditationPermissionsChecker userEditationPermissionsChecker;
    /**
     * Builds the response for both outcomes of save: the normal result together with the session
     * id, or a ConstraintViolationException.
     */
    @NonNull UserSaveResponseResolver userSaveResponseResolver;
    @NonNull UserEditationFormCreator userEditationFormCreator;
    @NonNull UserFilesSaver userFilesSaver;
    @NonNull IsicSingleUserFieldEditor isicSingleUserFieldEditor;
    @NonNull LibraryDepartmentLinker libraryDepartmentLinker;

    /**
     * Spring converts the id into a User before the method runs; the user is returned only if the
     * current authentication may show it in the current department, otherwise throwIfCannot throws
     * and nothing is returned.
     */
    @GetMapping("{id}")
    public User get(@PathVariable("id") User user, @CurrentDepartment Department currentDepartment,
                    UserAuthentication currentAuth) {
        securityManager.throwIfCannot(SecurityActions.USER_SHOW, currentAuth, currentDepartment, user);
        return user;
    }

    /**
     * Order matters: the request becomes an editation first, permissions are checked on that
     * editation, and only then is anything written.
     */
    @PostMapping
    public ActionResponse save(@RequestBody @ValidFormObject UserEditationRequest userEditationRequest,
                               @CurrentDepartment Department currentDepartment,
                               UserAuthentication currentAuth,
                               HttpSession session) {
        UserEditation<? extends UserEditationCommand, ? extends User> userEditation = userEditationRequestToUserEditation.toEditation(
                userEditationRequest,
                currentAuth,
                currentDepartment);
        // Runs before saveIfModified so the permission check sees the editation before any save
        // happens.
        userEditationPermissionsChecker.check(userEditation, currentDepartment, currentAuth);
        try {
            UserEditationSaveResult<?> saveResult = userEditation.saveIfModified();
            return userSaveResponseResolver.successful(saveResult, session.getId());
        } catch (ConstraintViolationException e) {
            return userSaveResponseResolver.exception(e, currentDepartment, currentAuth, userEditation, userEditationRequest);
        }
    }

    /**
     * The target user comes from the request body, and USER_EDIT is checked on that same user
     * before the editor changes its ISIC value; the user the editor returns is sent back in the
     * saved response.
     */
    @PostMapping("/edit/single/isic")
    public ActionResponse singleEditIsic(
            @RequestBody @ValidFormObject IsicSingleUserFieldEditation isicSingleUserFieldEditation,
            @CurrentDepartment Department ctx,
            UserAuthentication currentAuth
    ) {
        securityManager.throwIfCannot(
                SecurityActions.USER_EDIT,
                currentAuth,
                ctx,
                isicSingleUserFieldEditation.user());
        User user = isicSingleUserFieldEditor.editIsic(
                isicSingleUserFieldEditation.user(),
                isicSingleUserFieldEditation.value(),
                ctx,
                currentAuth);
        return FinishedSaveResponse.saved(user);
    }

    /**
     * Only USER_SHOW is required to obtain the form; the editation is built from the existing user
     * and passed to the form creator together with the department and authentication.
     */
    @GetMapping("{id}/form")
    public ActionResponse form(
            @PathVariable("id") User user,
            @CurrentDepartment Department currentDepartment,
            UserAuthentication currentAuth) {
        securityManager.throwIfCannot(SecurityActions.USER_SHOW, currentAuth, currentDepartment, user);
        var userEditation = userEditationFactory.ofExistingUser(user, currentDepartment, currentAuth);
        return userEditationFormCreator.create(currentDepartment, currentAuth, userEditation);
    }

    @DeleteMapping("{id}")
    public ActionResponse delete(
            @PathVariable("id") User user,
            @RequestBody @ValidFormObject UserDeletionRequest userDeletionRequest,
            @CurrentDepartment Department currentDepartment,
            UserAuthentication currentAuth) {
        // Checked before the command is built, so a refused deletion never reaches the deleter.
        securityManager.throwIfCannot(SecurityActions.USER_DELETE, currentAuth, currentDepartment, user);
        // The five ignore flags go through ObjectUtil.isTrue and are passed in the order
        // registration debt, active loans, representative of a group, member of a group, group has
        // members; this order must match the command constructor's parameters.
        var userDeletionCommand = new UserDeletionCommand(
                user,
                currentDepartment,
                currentAuth,
                ObjectUtil.isTrue(userDeletionRequest.ignoreUserRegistrationDebt()),
                ObjectUtil.isTrue(userDeletionRequest.ignoreActiveUserLoans()),
                ObjectUtil.isTrue(userDeletionRequest.ignoreUserIsRepresentativeOfGroup()),
                ObjectUtil.isTrue(userDeletionRequest.ignoreUserIsMemberOfGroup()),
                ObjectUtil.isTrue(userDeletionRequest.ignoreGroupHasMembers())
        );
        userDeleter.delete(userDeletionCommand);
        // The confirmation is a message code, resolved to text by the localization layer rather
        // than written here.
        return new FinishedActionResponse(Texts.ofMessageCoded("editace.ctenarSmazan"));
    }

    /**
     * Returns the value of the next card-number sequence item for the given departments, or null
     * when the loader yields an empty Optional.
     */
    @GetMapping("sequences/card-number")
    public String generateCardNumber(
            @RequestParam(value = "departments", defaultValue = "") List<Department> departments) {
        return cardNumberSequenceItemLoader.getNext(departments)
                .map(CardNumberSequenceItem::getValue)
                .orElse(null);
    }

    /**
     * Like generateCardNumber but for one department, and it calls get rather than getNext on its
     * loader.
     */
    @GetMapping("sequences/bar-code")
    public String generateBarCode(
            @RequestParam(value = "department", defaultValue = "") Department department) {
        return readerBarCodeSequenceItemLoader.get(department)
                .map(ReaderBarCodeSequenceItem::getValue)
                .orElse(null);
    }

    /**
     * The user whose registration is extended comes from the request body, while the acting user
     * is the session's active user; both travel in one command together with the discount-ignore
     * flag.
     */
    @PostMapping("/registration-extend")
    public ActionResponse extendRegistration(
            @RequestBody @ValidFormObject RegistrationExtensionRequest registrationExtensionRequest,
            UserAuthentication currentAuth,
            @ActiveUser User activeUser,
            @CurrentDepartment Department currentDepartment
    ) {
        registrationPeriodExtender.extendRegistrationPeriod(new RegistrationPeriodExtensionCommand(
                registrationExtensionRequest.extendingUser(),
                activeUser,
                currentAuth,
                currentDepartment,
                registrationExtensionRequest.ignoreDiscountRequest()
        ));
        return FinishedActionResponse.ok();
    }

    @PostMapping("{id}/activation")
    public ActionResponse activation(
            @PathVariable("id") User user,
            @RequestParam("token") String token,
            UserAuthentication currentAuth,
            @CurrentDepartment Department currentDepartment
    ) {
        // Runs before the editation, so the active flag is set only after acceptToken returns
        // without throwing.
        userActivationLinkService.acceptToken(new UserActivationCommand(user, currentDepartment,
                currentAuth, token));
        // Reuses the edit path of save: an editation of the existing user gets its active field
        // set to Optional.of(true) and is saved through saveIfModified.
        userEditationFactory.ofExistingUser(user, currentDepartment, currentAuth)
                .apply(editationRequest -> editationRequest.setActive(Optional.of(true)))
                .saveIfModified();
        // The {} placeholder receives the user's text, so the message names the activated user.
        return new FinishedActionResponse(MultiText.ofTexts("Uživatel {} byl úspěšně aktivován. "
                + "Nyní můžete využívat všechny služby katalogu", user.getText()));
    }

    @Operation(summary = "Upload user files")
    @PostMapping(path = "/upload-user-files")
    public FinishedSaveResponse createFromFiles(
            @ValidFormObject @NonNull UploadedUserFilesRequest request,
            UserAuthentication currentAuth,
            @CurrentDepartment Department ctx
    ) {
        List<String> savedFiles = userFilesSaver.save(request.toCommand(ctx, currentAuth));
        return new FinishedSaveResponse(getFileUploadResponseText(savedFiles), savedFiles);
    }

    /**
     * Picks the singular text only when exactly one file was saved; zero files, or for example
     * three, give the plural text.
     */
    private static Text getFileUploadResponseText(List<String> savedFiles) {
        if (savedFiles.size() == 1) {
            return Texts.ofNative("Soubor byl úspěšně nahrán");
        } else {
            return Texts.ofNative("Soubory byly úspěšně nahrány");
        }
    }

    /**
     * The request is converted into relations in the current department and saved as creations,
     * with an empty list in the command's first position.
     */
    @PostMapping("relations")
    public ActionResponse setRelations(
            @RequestBody @ValidFormObject UserRelationsRequest userRelationsRequest,
            @CurrentDepartment Department currentDepartment
    ) {
        List<UserRelation> relationsToCreate =
                userRelationsRequestToFamilyRelationsConverter.getOn(userRelationsRequest, currentDepartment);
        userRelationsSaver.save(new UserRelationsSaveCommand(List.of(), relationsToCreate, currentDepartment));
        return FinishedActionResponse.ok();
    }

    @PostMapping("link-department")
    public ActionResponse linkDepartment(
            @RequestBody @ValidFormObject LibraryLinkToDepartmentRequest request,
            UserAuthentication currentAuth,
            @CurrentDepartment Department currentDepartment
    ) {
        // The request builds its own command from the current department and authentication, and
        // the linker applies it.
        libraryDepartmentLinker.link(request.toCommand(currentDepartment, currentAuth));
        return FinishedActionResponse.ok();
    }

    /**
     * Dispatches on the validated field name: representative and target accept an empty value, any
     * field whose name starts with sources (for example sources[0]) rejects an empty value with
     * the code empty, and every other name is reported valid.
     */
    @PostMapping("relations-validator")
    public Validity validate(@RequestBody @ValidFormObject
                             ModelRemoteValidationRequest<User, UserRelationsRequest> validationRequest) {
        String fieldName = validationRequest.fieldName();
        if (fieldName.equals("representative")) {
            if (validationRequest.value() == null) {
                return Validity.ofEmptyAsValid(fieldName);
            }
            return userRelationsValidator.canBeRepresentative(validationRequest.value())
                    .toValidity(validationRequest.fieldName());
        }
        if (fieldName.startsWith("sources")) {
            if (validationRequest.value() == null) {
                return new Validity(fieldName, "empty", false, Texts.ofNative("User cannot be empty"));
            }
            // A family member is judged together with the representative and target already
            // entered in the same form, so the answer can change when those fields change.
            return userRelationsValidator.canBeFamilyMember(
                            validationRequest.value(),
                            validationRequest.formModel().representative(),
                            validationRequest.formModel().target()
                    )
                    .toValidity(validationRequest.fieldName());
        }
        if (fieldName.equals("target")) {
            if (validationRequest.value() == null) {
                return Validity.ofEmptyAsValid(fieldName);
            }
            return userRelationsValidator.canBeFamily(validationRequest.value())
                    .toValidity(validationRequest.fieldName());
        }
        // Field names that match none of the cases above are reported as valid.
        return Validity.ofEmptyAsValid(fieldName);
    }
}
