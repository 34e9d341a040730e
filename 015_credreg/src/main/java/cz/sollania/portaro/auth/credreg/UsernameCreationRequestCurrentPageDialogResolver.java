/*
 * Decides whether the current page must show the username creation dialog, and builds that
 * dialog's form object. Both methods load the full active user from the authentication. The dialog
 * is wanted exactly when the security manager lets that user have a username created, and the form
 * starts with that user and no username.
 */
package cz.sollania.portaro.auth.credreg;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.form.FormByFormObjectFactory;
import cz.sollania.portaro.form.submit.FormSubmitTargetByFormObjectResolver;
import cz.sollania.portaro.security.SecurityManager;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserByBasicUserLoader;

import lombok.NonNull;

public class UsernameCreationRequestCurrentPageDialogResolver extends FormCurrentPageDialogResolver {

    @NonNull
    SecurityManager securityManager;
    @NonNull
    UserByBasicUserLoader userLoader;

    public UsernameCreationRequestCurrentPageDialogResolver(@NonNull FormByFormObjectFactory formByFormObjectFactory, @NonNull FormSubmitTargetByFormObjectResolver formSubmitTargetByFormObjectResolver, @NonNull SecurityManager securityManager, @NonNull UserByBasicUserLoader userLoader) {
        super(formByFormObjectFactory, formSubmitTargetByFormObjectResolver);
        this.securityManager = securityManager;
        this.userLoader = userLoader;
    }

    @Override
    public boolean hasToCreate(UserAuthentication currentAuth, Department ctx) {
        // The check is made against the authentication's active user, loaded anew on each call.
        User activeUser = userLoader.getUser(currentAuth.getActiveUser());
        return securityManager.can(CredentialsRegistrationSecurityActions.USER_USERNAME_CREATE, currentAuth, ctx, activeUser);
    }

    @Override
    public Object createFormObject(UserAuthentication currentAuth, Department ctx) {
        User activeUser = userLoader.getUser(currentAuth.getActiveUser());
        // The null username leaves the field empty for the user to fill in.
        return new UsernameCreationRequest(activeUser, null);
    }
}
