/*
 * Builds a Saml2Authentication from an OpenSAML 4 response token by decorating Spring Security's
 * default converter. The default converter runs first and its result is used to resolve the
 * application User. The SAML attributes are copied from that result's principal, and the user's
 * role names become the granted authorities. The returned authentication keeps the original SAML
 * response but swaps in a user-holding principal and the resolved authorities.
 */
package cz.sollania.portaro.auth.saml2.sp;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.user.RoleNamesResolver;
import cz.sollania.portaro.user.User;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.saml2.provider.service.authentication.OpenSaml4AuthenticationProvider;
import org.springframework.security.saml2.provider.service.authentication.Saml2AuthenticatedPrincipal;
import org.springframework.security.saml2.provider.service.authentication.Saml2Authentication;

@RequiredArgsConstructor
public class UserPrincipalSaml2OpenSaml4ResponseAuthenticationConverter implements Converter<OpenSaml4AuthenticationProvider.ResponseToken, Saml2Authentication> {

    /**
     * Initialized inline, so it is not a constructor parameter and always holds the library's
     * default converter.
     */
    @NonNull
    private final Converter<OpenSaml4AuthenticationProvider.ResponseToken, Saml2Authentication> originalConverter = OpenSaml4AuthenticationProvider.createDefaultResponseAuthenticationConverter();
    @NonNull
    private final Function<Saml2Authentication, User> saml2AuthenticationUserResolver;
    @NonNull
    private final RoleNamesResolver roleNamesResolver;

    @Override
    public Saml2Authentication convert(@NonNull OpenSaml4AuthenticationProvider.ResponseToken source) {
        // requireNonNull turns a null result from the default converter into a
        // NullPointerException at this point.
        Saml2Authentication original = Objects.requireNonNull(originalConverter.convert(source));
        User user = saml2AuthenticationUserResolver.apply(original);
        // The cast expects the default converter to have produced a Saml2AuthenticatedPrincipal,
        // and it throws ClassCastException for any other principal type.
        Map<String, List<Object>> saml2Attributes = ((Saml2AuthenticatedPrincipal)original.getPrincipal()).getAttributes();
        // The authorities come only from the resolved user's role names, so none from the original
        // authentication are carried over.
        List<SimpleGrantedAuthority> authorities = ListUtil.convert(roleNamesResolver.resolveRoles(user), SimpleGrantedAuthority::new);
        return new Saml2Authentication(new UserSaml2AuthenticatedPrincipal(user, saml2Attributes), original.getSaml2Response(), authorities);
    }
}
