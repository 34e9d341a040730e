/*
 * Exposes a POST endpoint that merges an externally authenticated user into the internally
 * registered user when both authentications sit together in the application's authentication
 * holder. A request first passes a security check against the GUI login. Then both users are
 * picked from the holder's authentication list by role. The provider from the path selects a
 * UserMerger from the injected map, and the resolver tags the external user with the matching data
 * source before the merge.
 */
package cz.sollania.portaro.auth.pairing;

import cz.sollania.portaro.auth.AuthPairingProvider;
import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.process.AuthoritiedSuccessAuthentication;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.SourcedUser;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.merge.UserMerger;
import cz.sollania.portaro.web.GenericApiController;

import java.util.List;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.security.core.Authentication;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/** Kontroler vystavující rozhraní API pro párování účtů,
 * sbírá uživatele
 * - externě a evidenčně ověřeného
 * - přihlášeného k samotné GUI (tudíž přítomnost CurrentDepartment a UserAuth)
 * Tito uživatelé mají být propojeni
 * */
@Slf4j
@RequestMapping
@ResponseBody
@RequiredArgsConstructor
public class PairingApiController extends GenericApiController {

    /**
     * The {provider} segment is bound to an AuthPairingProvider value through the path variable.
     */
    public static final String ENDPOINT = "/api/auth/pair-with-current-auth/{provider}";

    @NonNull
    private final AuthenticationHolder authenticationHolder;

    @NonNull
    private final Map<AuthPairingProvider, UserMerger<Department>> userMergerByAuthPairingProviderMap;

    @NonNull
    private final SourceOfDataFromPairingProviderResolver sourceOfDataFromPairingProviderResolver;

    /** Provede slepení účtů.
     *
     * Externě ověřený i evidenčně ověřený uživatel jsou převzati z AuthenticationHolder komponenty aplikace.
     * */
    @PostMapping(ENDPOINT)
    public FinishedActionResponse pair(@CurrentDepartment Department ctx,
                                       UserAuthentication currentAuth,
                                       @PathVariable AuthPairingProvider provider
    ) {
        // The check runs before any user is read or merged, so a denied request changes nothing.
        securityManager.throwIfCannot(PairingAuthSecurityActions.PAIR_WITH_AUTHENTICATED_INTERNAL_USER, currentAuth, ctx);

        List<UserAuthentication> auths = authenticationHolder.getAuthentication().getAuths();

        // Each user comes from the one authentication whose roles include the given marker: the
        // external user from ROLE_EXTERNALLY_AUTHENTICATED and the internal user from ROLE_EVIDED.
        // Both lookups run before the merge, so a failed lookup stops the request before anything
        // is merged.
        User externalAuthActiveUser = ListUtil.getSingleMatchingOrThrow(auths, auth -> auth.getRole().contains("ROLE_EXTERNALLY_AUTHENTICATED"), Authentication.class, "External authentication").getActiveUser();
        User internalAuthActiveUser = ListUtil.getSingleMatchingOrThrow(auths, auth -> auth.getRole().contains("ROLE_EVIDED"), Authentication.class, "Internal authentication").getActiveUser();

        // The external user is passed wrapped with its data source and the internal user
        // unwrapped, in the order the merger's signature expects.
        UserMerger<Department> userMerger = userMergerByAuthPairingProviderMap.get(provider);
        userMerger.merge(ctx,
                currentAuth,
                getSourceUser(provider, externalAuthActiveUser),
                internalAuthActiveUser);

        // This response reports that the conversation is finished, unlike the pairing dialog
        // response, which keeps it open.
        return FinishedActionResponse.ok();
    }

    @NonNull
    private SourcedUser getSourceUser(AuthPairingProvider provider, User externalAuthActiveUser) {
        // The wrapper tags the external user with the provider's source; for example, BANKID gives
        // EXTERNAL_BANKID.
        return new SourcedUser(externalAuthActiveUser, sourceOfDataFromPairingProviderResolver.resolve(provider));
    }

}
