/*
 * Detects the return from a SAML2 IdP in an HTTP request and turns it into a
 * Saml2AuthenticationRequest for the given department. The parsing is delegated to Spring
 * Security's Saml2AuthenticationTokenConverter. That converter resolves the relying party
 * registration from the repository and loads the previously saved outbound request from the
 * request repository. The token's parts are then copied into the local request type, and an empty
 * Optional signals that the request is not a SAML2 callback.
 */
package cz.sollania.portaro.auth.saml2.sp;

import cz.sollania.portaro.auth.process.AuthenticationRequestFinder;
import cz.sollania.portaro.department.Department;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.security.saml2.provider.service.authentication.AbstractSaml2AuthenticationRequest;
import org.springframework.security.saml2.provider.service.registration.RelyingPartyRegistrationRepository;
import org.springframework.security.saml2.provider.service.web.DefaultRelyingPartyRegistrationResolver;
import org.springframework.security.saml2.provider.service.web.Saml2AuthenticationRequestRepository;
import org.springframework.security.saml2.provider.service.web.Saml2AuthenticationTokenConverter;

import static java.util.Optional.of;

/**
 * Used for obtaining {@link Saml2AuthenticationRequest} from given {@link jakarta.servlet.http.HttpServletRequest request}, when redirect back from SAML2 IdP, by the help of given {@link
 * Saml2AuthenticationRequestRepository}.
 */
@RequiredArgsConstructor
public class Saml2AuthenticationRequestFinder implements AuthenticationRequestFinder<Saml2AuthenticationRequest> {

    /**
     * Built once in the constructor and reused for every request; it holds no per-request state of
     * its own.
     */
    @NonNull
    private final Saml2AuthenticationTokenConverter converter;

    public Saml2AuthenticationRequestFinder(
            @NonNull RelyingPartyRegistrationRepository relyingPartyRegistrationRepository,
            @NonNull Saml2AuthenticationRequestRepository<AbstractSaml2AuthenticationRequest> authenticationRequestRepository
    ) {
        // The default resolver picks the relying party registration from the incoming request
        // using the given registration repository.
        var converter = new Saml2AuthenticationTokenConverter(new DefaultRelyingPartyRegistrationResolver(relyingPartyRegistrationRepository));
        // Makes the converter read the saved request from the injected repository, so that tokens
        // carry the request stored before the redirect.
        converter.setAuthenticationRequestRepository(authenticationRequestRepository);
        this.converter = converter;
    }

    @Override
    public Optional<Saml2AuthenticationRequest> findAuthenticationRequest(@NonNull HttpServletRequest request, @NonNull Department department) {
        var token = converter.convert(request);
        // The converter returns null when the request carries no SAML response or no registration
        // resolves, and this finder then declines rather than failing.
        if (token == null) {
            return Optional.empty();
        }
        // The authentication request taken from the token may be null, as happens with an
        // IdP-initiated login, and is passed on unchanged.
        return of(
                new Saml2AuthenticationRequest(
                        department,
                        token.getRelyingPartyRegistration(),
                        token.getSaml2Response(),
                        token.getAuthenticationRequest()
                )
        );
    }
}
