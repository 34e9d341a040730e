package cz.sollania.portaro.auth.view;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.commons.object.Provider;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * Login by redirecting to a login page (of an identity provider); the url may contain the
 * {currentUrl} placeholder for the page to return to.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class LoginPageRedirectingAuthenticationSystemView implements AuthenticationSystemView {

    @NonNull String id;
    @JsonIgnore @NonNull Provider<@NonNull String> urlProvider;
    boolean forAdministrationOnly;
    boolean showInMainLogin;

    public LoginPageRedirectingAuthenticationSystemView(@NonNull String id, @NonNull Provider<@NonNull String> urlProvider) {
        this(id, urlProvider, false, true);
    }

    public String getUrl() {
        return urlProvider.get();
    }

    public LoginPageRedirectingAuthenticationSystemView notShowInMainLogin() {
        return new LoginPageRedirectingAuthenticationSystemView(id, urlProvider, forAdministrationOnly, false);
    }
}
