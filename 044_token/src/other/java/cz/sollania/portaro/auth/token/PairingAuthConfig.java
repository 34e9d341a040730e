/*
 * Spring configuration that builds the pairing API and page controllers from injected
 * collaborators and, once the application is ready, registers the permission rule guarding pairing
 * with an authenticated internal user. The controllers and the permission registration share only
 * the constructor-injected fields.
 */
package cz.sollania.portaro.auth.token;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.pairing.PairingApiController;
import cz.sollania.portaro.auth.pairing.PairingAuthSecurityActions;
import cz.sollania.portaro.auth.pairing.PairingPageController;
import cz.sollania.portaro.security.PermissionFactory;
import cz.sollania.portaro.security.PermissionRegistry;
import cz.sollania.portaro.user.edit.UserEditationFactory;
import cz.sollania.portaro.user.merge.UserMerger;
import cz.sollania.portaro.web.page.ModelAndPageViewFactory;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;

import static cz.sollania.portaro.security.PermissionResolver.and;

@RequiredArgsConstructor
@Configuration
public class PairingAuthConfig {

    @NonNull
    private final AuthenticationHolder authenticationHolder;

    @NonNull
    private final UserEditationFactory userEditationFactory;

    @NonNull
    private final UserMerger userMerger;

    @NonNull
    private final ModelAndPageViewFactory modelAndPageViewFactory;

    @NonNull
    private final PermissionRegistry permissionRegistry;

    @NonNull
    private final PermissionFactory permissionFactory;

    /**
     * The API controller receives the authentication holder together with the user editing factory
     * and merger.
     */
    @Bean
    public PairingApiController pairingApiController() {
        return new PairingApiController(
                authenticationHolder,
                userEditationFactory,
                userMerger
        );
    }

    @Bean
    public PairingPageController userPairingPageController() {
        return new PairingPageController(
                modelAndPageViewFactory
        );
    }

    /**
     * Runs on ApplicationReadyEvent, so the rule is added after the whole context, registry
     * included, has started.
     */
    @EventListener(ApplicationReadyEvent.class)
    public void registerPermissions() {
        // The and(...) holds a single rule, built from currentEvidedAuthenticActiveWithAllRoles
        // with the role ROLE_EXTERNALLY_AUTHENTICATED.
        permissionRegistry.add(
                PairingAuthSecurityActions.PAIR_WITH_AUTHENTICATED_INTERNAL_USER,
                and(
                        permissionFactory.currentEvidedAuthenticActiveWithAllRoles("ROLE_EXTERNALLY_AUTHENTICATED")
                )
        );
    }

}
