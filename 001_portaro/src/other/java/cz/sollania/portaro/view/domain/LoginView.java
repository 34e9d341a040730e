/*
 * Holds the login page flags and authentication system views as final fields, set by the
 * constructor and read through getters.
 */
package cz.sollania.portaro.view.domain;

import cz.sollania.portaro.auth.view.AuthenticationSystemView;
import cz.sollania.portaro.commons.util.ListUtil;

import java.util.List;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@RequiredArgsConstructor
public class LoginView {
    /**
     * Returned by getShowFullRegistration and also gates the openid-based registration flag.
     */
    boolean fullRegistrationEnabled;
    boolean credentialsRegistrationEnabled;
    boolean showForgottenPassword;
    @NonNull
    List<AuthenticationSystemView> authSystemViews;
    boolean showMvsLibraryRegistration;

    public boolean getShowMvsLibraryRegistration(){
        return showMvsLibraryRegistration;
    }

    public boolean getShowCredentialsRegistration(){
        return credentialsRegistrationEnabled;
    }

    /**
     * True only when full registration is enabled and an authentication system view with the id
     * openid is present.
     */
    public boolean getShowMojeIdFullRegistration(){
        return getShowFullRegistration() && ListUtil.findById(authSystemViews, "openid").isPresent();
    }

    public boolean getShowFullRegistration(){
        return fullRegistrationEnabled;
    }

    public boolean getShowForgottenCredentials(){
        return showForgottenPassword;
    }

    public List<AuthenticationSystemView> getAuthSystemViews(){return authSystemViews;}

    /**
     * True when every authentication system is administration-only; with an empty authSystemViews
     * list, allMatch also yields true.
     */
    public boolean isForAdministrationOnly(){
        return authSystemViews.stream().allMatch(AuthenticationSystemView::isForAdministrationOnly);
    }
}
