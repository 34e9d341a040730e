/*
 * Offers a password creation dialog to the active user when the security manager allows
 * USER_PASSWORD_CREATE for that user in the department. It builds on the form dialog base, which
 * calls hasToCreate and then createFormObject.
 */
package cz.sollania.portaro.auth.credreg;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.form.FormByFormObjectFactory;
import cz.sollania.portaro.form.submit.FormSubmitTargetByFormObjectResolver;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserByBasicUserLoader;

import lombok.NonNull;

public class PasswordCreationRequestCurrentPageDialogResolver extends FormCurrentPageDialogResolver {
    @NonNull cz.sollania.portaro.security.SecurityManager securityManager;
    @NonNull UserByBasicUserLoader userLoader;

    public PasswordCreationRequestCurrentPageDialogResolver(
            @NonNull FormByFormObjectFactory formByFormObjectFactory,
            @NonNull FormSubmitTargetByFormObjectResolver formSubmitTargetByFormObjectResolver,
            @NonNull cz.sollania.portaro.security.SecurityManager securityManager,
            @NonNull UserByBasicUserLoader userLoader
    ) {
        super(formByFormObjectFactory, formSubmitTargetByFormObjectResolver);
        this.securityManager = securityManager;
        this.userLoader = userLoader;
    }

    @Override
    public boolean hasToCreate(UserAuthentication currentAuth, Department ctx) {
        // Loads the active user from the authentication. createFormObject loads the user again, so
        // a dialog that is shown loads the user twice.
        User activeUser = userLoader.getUser(currentAuth.getActiveUser());
        return securityManager.can(
                CredentialsRegistrationSecurityActions.USER_PASSWORD_CREATE,
                currentAuth,
                ctx,
                activeUser
        );
    }

    @Override
    public Object createFormObject(UserAuthentication currentAuth, Department ctx) {
        User activeUser = userLoader.getUser(currentAuth.getActiveUser());
        // The request starts with the active user and a null second component.
        return new PasswordCreationRequest(
                activeUser, null
        );
    }
}
