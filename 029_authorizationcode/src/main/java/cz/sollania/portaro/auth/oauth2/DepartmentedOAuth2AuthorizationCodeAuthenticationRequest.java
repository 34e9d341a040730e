/*
 * Holds the inputs of an OAuth2 authorization-code login: the provider, the code it returned and
 * the redirect URI, plus a Department handed to the parent request. Lombok generates the getters.
 */
package cz.sollania.portaro.auth.oauth2;

import cz.sollania.portaro.auth.process.AbstractAuthenticationRequest;
import cz.sollania.portaro.auth.process.AuthenticationRequest;
import cz.sollania.portaro.department.Department;

import lombok.Getter;
import lombok.NonNull;

public class DepartmentedOAuth2AuthorizationCodeAuthenticationRequest extends AbstractAuthenticationRequest<Object>
        implements AuthenticationRequest<Object> {

    @NonNull
    @Getter
    private final OAuth2Provider provider;
    @NonNull
    @Getter
    private final String code;
    @NonNull
    @Getter
    private final String redirectUri;

    public DepartmentedOAuth2AuthorizationCodeAuthenticationRequest(@NonNull OAuth2Provider provider, @NonNull String code, @NonNull String redirectUri, @NonNull Department department) {
        super(department);
        this.provider = provider;
        this.code = code;
        this.redirectUri = redirectUri;
    }

    @Override
    public String toString() {
        // Renders the three fields through String.formatted; the department is left out of the
        // text.
        return "OAuth2AuthorizationCodeAuthRequest{" +
                "provider=%s,code=%s,redirectUri=%s".formatted(
                provider, code, redirectUri) +
                '}';
    }

}
