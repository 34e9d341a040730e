/*
 * Serves as the authenticated principal for SAML logins by holding both the application User and
 * the SAML attributes. This lets it act as Spring's Saml2AuthenticatedPrincipal and as
 * user-holding details at once. Lombok generates getters and a constructor that rejects nulls.
 */
package cz.sollania.portaro.auth.saml2.sp;

import cz.sollania.portaro.auth.details.UserHoldingUserDetails;
import cz.sollania.portaro.user.User;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.security.saml2.provider.service.authentication.Saml2AuthenticatedPrincipal;

@Getter
@RequiredArgsConstructor
public class UserSaml2AuthenticatedPrincipal implements UserHoldingUserDetails, Saml2AuthenticatedPrincipal, Serializable {

    @NonNull
    private final User user;
    @NonNull
    private final Map<String, List<Object>> attributes;

    @Override
    public String getName() {
        // The name Spring Security reports for the principal is the user's printable name.
        return user.getPrintableName();
    }
}
