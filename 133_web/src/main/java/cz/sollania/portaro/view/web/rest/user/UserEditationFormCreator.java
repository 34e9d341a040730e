package cz.sollania.portaro.view.web.rest.user;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.conversation.SubmittingFormPackage;
import cz.sollania.portaro.form.Form;
import cz.sollania.portaro.form.submit.FormSubmitTarget;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.edit.UserEditation;
import cz.sollania.portaro.user.edit.command.UserEditationCommand;
import cz.sollania.portaro.user.edit.form.UserEditationFormFactory;
import cz.sollania.portaro.user.edit.request.UserEditationRequest;
import cz.sollania.portaro.user.edit.request.UserToEditationRequestConverter;

import java.beans.ConstructorProperties;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(onConstructor_ = {@ConstructorProperties({"userEditationFormFactory", "userToEditationRequestConverter"})})
public class UserEditationFormCreator {

    @NonNull
    private final UserEditationFormFactory userEditationFormFactory;
    @NonNull
    private final UserToEditationRequestConverter userToEditationRequestConverter;

    // The form fields depend on the current authentication and department. The prefilled values
    // come from userEditation.user() as it is at call time.
    public ActionResponse create(Department currentDepartment, UserAuthentication currentAuth, UserEditation<? extends UserEditationCommand, ? extends User> userEditation) {
        Form form = userEditationFormFactory.createForm(userEditation.user(), currentAuth, currentDepartment);
        return new SubmittingFormPackage(
                form,
                userToEditationRequestConverter.toRequest(userEditation.user()),
                FormSubmitTarget.ofStdPost("/api/users")
        );
    }

    // Rebuilds the form after a failed submission. The id from the submitted request is written
    // onto the prefilled request, so the response keeps pointing at the same record.
    @Deprecated
    public ActionResponse createWhenException(Department currentDepartment, UserAuthentication currentAuth,
                                              UserEditation<? extends UserEditationCommand, ? extends User> userEditation,
                                              UserEditationRequest userEditationRequest) {
        User user = userEditation.user();
        // The form is created before the id is copied, so its fields are decided by the user as
        // passed in. Only the prefilled request sees the submitted id.
        Form form = userEditationFormFactory.createForm(user, currentAuth, currentDepartment);
        // The id goes onto the prefilled request, not onto the user: a new user keeps his
        // NEW_USER_ID, and his form comes back without id, as it was sent.
        UserEditationRequest prefilledRequest = userToEditationRequestConverter.toRequest(user);
        prefilledRequest.setId(userEditationRequest.getId());
        return new SubmittingFormPackage(
                form,
                prefilledRequest,
                FormSubmitTarget.ofStdPost("/api/users")
        );
    }

}
