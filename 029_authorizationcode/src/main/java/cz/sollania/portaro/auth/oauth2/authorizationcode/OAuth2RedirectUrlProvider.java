/*
 * Builds the OAuth2 redirect URI for a provider and the current department. Each of the four
 * providers has its own lookup, which may name a department whose server URL should be used
 * instead. When the lookup yields no department, the current department's server URL is used. The
 * result is that server URL followed by /login/oauth2/code/ and the provider's string form.
 */
package cz.sollania.portaro.auth.oauth2.authorizationcode;

import cz.sollania.portaro.auth.oauth2.OAuth2Provider;
import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;

import java.beans.ConstructorProperties;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(onConstructor_ = @ConstructorProperties({
        "serverUrlProvider",
        "googleDepartmentForRedirectUrl",
        "bankidDepartmentForRedirectUrl",
        "mojeidDepartmentForRedirectUrl",
        "facebookDepartmentForRedirectUrl"
}))
public class OAuth2RedirectUrlProvider implements ContextualFunction<OAuth2Provider, Department, String> {

    @NonNull
    private final ContextualProvider<Department, @NonNull String> serverUrlProvider;
    @NonNull
    private final ContextualProvider<Department, Optional<Department>> googleDepartmentForRedirectUrl;
    @NonNull
    private final ContextualProvider<Department, Optional<Department>> bankidDepartmentForRedirectUrl;
    @NonNull
    private final ContextualProvider<Department, Optional<Department>> mojeidDepartmentForRedirectUrl;
    @NonNull
    private final ContextualProvider<Department, Optional<Department>> facebookDepartmentForRedirectUrl;

    @Override
    public String getOn(OAuth2Provider provider, Department ctx) {
        // The switch expression lists every constant and has no default, so a new OAuth2Provider
        // constant breaks compilation until a case is added.
        return switch (provider) {
            case GOOGLE -> getServerUrlIfDepartmentSetOrRoot(provider, googleDepartmentForRedirectUrl.getOn(ctx), ctx);
            case BANKID -> getServerUrlIfDepartmentSetOrRoot(provider, bankidDepartmentForRedirectUrl.getOn(ctx), ctx);
            case MOJEID -> getServerUrlIfDepartmentSetOrRoot(provider, mojeidDepartmentForRedirectUrl.getOn(ctx), ctx);
            case FACEBOOK -> getServerUrlIfDepartmentSetOrRoot(provider, facebookDepartmentForRedirectUrl.getOn(ctx), ctx);
        };
    }

    private String getServerUrlIfDepartmentSetOrRoot(OAuth2Provider provider, Optional<Department> department, Department ctx) {
        // orElse is evaluated eagerly, so the current department's URL is fetched even when a
        // configured department is used. For example, with current URL S and no Google department,
        // GOOGLE gives S/login/oauth2/code/ followed by the provider's string form.
        return department.map(serverUrlProvider::getOn).orElse(serverUrlProvider.getOn(ctx)) + "/login/oauth2/code/" + provider;
    }
}
