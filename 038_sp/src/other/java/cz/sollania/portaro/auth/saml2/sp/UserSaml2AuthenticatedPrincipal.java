/*
 * Wraps an application User together with SAML 2 assertion attributes, so that one object can
 * serve as both a Spring Security SAML 2 principal and user details holding that User.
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

@RequiredArgsConstructor
@Getter
public class UserSaml2AuthenticatedPrincipal implements
        UserHoldingUserDetails,
        Saml2AuthenticatedPrincipal,
        Serializable
{

    @NonNull private final User user;

    /**
     * Maps each attribute name to its values and is exposed through the Lombok getter.
     */
    @NonNull private final Map<String, List<Object>> attributes;

    /**
     * The name is whatever User.toString returns, so changing that method changes the reported
     * principal name.
     */
    @Override
    public String getName() {
        return user.toString();
    }

}
