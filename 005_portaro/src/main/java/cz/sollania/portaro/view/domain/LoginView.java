/*
 * Login page view flags and the authentication systems to offer.
 */
package cz.sollania.portaro.view.domain;

import cz.sollania.portaro.auth.view.AuthenticationSystemView;

import java.util.List;

import lombok.NonNull;

public record LoginView(
        boolean showFullRegistration,
        boolean showExternalFullRegistration,
        boolean showCredentialsRegistration,
        boolean showForgottenCredentials,
        boolean showMvsLibraryRegistration,
        @NonNull
        List<AuthenticationSystemView> authSystemViews
) {

    /**
     * True when every auth system is administration-only. This includes an empty list, because
     * allMatch on an empty stream returns true.
     */
    public boolean isForAdministrationOnly() {
        return authSystemViews.stream().allMatch(AuthenticationSystemView::isForAdministrationOnly);
    }

}
