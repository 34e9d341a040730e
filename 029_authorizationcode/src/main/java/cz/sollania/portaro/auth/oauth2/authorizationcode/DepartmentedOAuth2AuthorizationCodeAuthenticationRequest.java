package cz.sollania.portaro.auth.oauth2.authorizationcode;

import cz.sollania.portaro.auth.process.AbstractAuthenticationRequest;
import cz.sollania.portaro.auth.process.AuthenticationRequest;
import cz.sollania.portaro.department.Department;

import lombok.Getter;
import lombok.NonNull;

public class DepartmentedOAuth2AuthorizationCodeAuthenticationRequest extends AbstractAuthenticationRequest<Object>
        implements AuthenticationRequest<Object> {

    @NonNull
    @Getter
    private final String registrationId;
    @NonNull
    @Getter
    private final String code;
    @NonNull
    @Getter
    private final String redirectUri;

    public DepartmentedOAuth2AuthorizationCodeAuthenticationRequest(@NonNull String registrationId, @NonNull String code, @NonNull String redirectUri, @NonNull Department department) {
        super(department);
        this.registrationId = registrationId;
        this.code = code;
        this.redirectUri = redirectUri;
    }

    @Override
    public String toString() {
        return "OAuth2AuthorizationCodeAuthRequest{" +
                "registrationId=%s,code=%s,redirectUri=%s".formatted(
                registrationId, code, redirectUri) +
                '}';
    }

}
