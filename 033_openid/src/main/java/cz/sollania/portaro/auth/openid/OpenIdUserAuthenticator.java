/*
 * Turns an OpenID response into a local user: only a successful status yields an authentication,
 * and every other status becomes a Spring Security exception. On success, the populator turns the
 * request into a person editing command. That command is applied to a new person in the request's
 * department, under an authentication of the OpenID system user. Local users are then searched,
 * first by the OpenID identity URL and then by primary email. A match is merged with the external
 * data; otherwise the newly built person is returned.
 */
package cz.sollania.portaro.auth.openid;

import cz.sollania.portaro.auth.Authenticator;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.UserIsNotPersonAuthenticationException;
import cz.sollania.portaro.auth.current.CurrentAuth;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserConstants;
import cz.sollania.portaro.user.edit.UserEditationFactory;
import cz.sollania.portaro.user.edit.command.PersonEditationCommand;
import cz.sollania.portaro.user.merge.UserMerger;

import java.beans.ConstructorProperties;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.openid.AuthenticationCancelledException;
import org.springframework.security.openid.OpenIDAttribute;
import org.springframework.security.openid.OpenIDAuthenticationStatus;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@RequiredArgsConstructor(onConstructor_ = @ConstructorProperties({"userSearchLoader", "userDataPopulator", "userEditationFactory", "userMerger", "openIdUserProvider"}))
@Slf4j
public class OpenIdUserAuthenticator implements Authenticator<DepartmentedOpenIdAuthenticationRequest, OpenIdSuccessAuthentication> {

    // Searches users by a parameter map; it serves both the identity URL lookup and the email
    // lookup.
    @NonNull ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader;
    @NonNull UserDataPopulator<DepartmentedOpenIdAuthenticationRequest> userDataPopulator;
    @NonNull UserEditationFactory userEditationFactory;
    @NonNull UserMerger userMerger;
    // Supplies the user on whose behalf new persons are built and merges are done.
    @NonNull Provider<@NonNull User> openIdUserProvider;


    @Override
    public OpenIdSuccessAuthentication authenticate(DepartmentedOpenIdAuthenticationRequest authRequest) throws AuthenticationException {

        OpenIDAuthenticationStatus status = authRequest.getStatus();

        // Only SUCCESS returns; every other status ends in an exception, and the default case
        // catches any status not listed.
        switch (status) {

            case SUCCESS:
                User user = getUser(authRequest);
                return new OpenIdSuccessAuthentication(user, authRequest);

            case CANCELLED:
                throw new AuthenticationCancelledException("Log in cancelled");

            case ERROR:
                throw new AuthenticationServiceException("Error message from server: %s".formatted(authRequest.getMessage()));

            case FAILURE:
                throw new BadCredentialsException("Log in failed - identity could not be verified");

            case SETUP_NEEDED:
                throw new AuthenticationServiceException("The server responded setup was needed, which shouldn't happen");

            default:
                throw new AuthenticationServiceException("Unrecognized return value %s".formatted(status));
        }

    }

    // The external person is always built first, so the populator and factory run even when a
    // local person is found and merged instead.
    private User getUser(DepartmentedOpenIdAuthenticationRequest authRequest) throws UsernameNotFoundException {

        // Absolute authenticity makes the OpenID system user the actor for both the new-person
        // editing and the merge.
        UserAuthentication openIdCurrentAuth = CurrentAuth.createWithAbsoluteAuthenticity(openIdUserProvider.get());
        PersonEditationCommand externalUserRole = userDataPopulator.populate(authRequest);
        Person externalPerson = userEditationFactory.ofNewPerson(authRequest.getDepartment(), openIdCurrentAuth).apply(externalUserRole).user();

        Optional<Person> existingPerson = tryFindExistingPerson(authRequest);
        if( existingPerson.isPresent() ) {
            // The merge receives the raw command rather than the built person, so the external
            // data is applied onto the existing record.
            return userMerger.merge(authRequest.getDepartment(), openIdCurrentAuth, externalUserRole, existingPerson.get());
        }

        return externalPerson;

    }

    // An identity URL match takes priority over email; a matching user that is not a Person throws
    // instead of being skipped.
    private Optional<Person> tryFindExistingPerson(DepartmentedOpenIdAuthenticationRequest authRequest) {

        // find user by openId identifier
        Optional<? extends User> existingUserByOpenId = userSearchLoader.getMaxOne(
                StaticParamsModifier.ofNotEmpty( UserConstants.SearchParams.OPENID, authRequest.getIdentityUrl() )
        );
        if( existingUserByOpenId.isPresent() ) {
            if( ! (existingUserByOpenId.get() instanceof Person) ) { throw new UserIsNotPersonAuthenticationException(); }
            // The instanceof check above makes this cast hold for the present value.
            return (Optional<Person>) existingUserByOpenId;
        }

        // find user by email
        Optional<String> email = authRequest.getAttributes().stream()
                .filter(attr -> attr.getName().equals("emailPrimary"))
                .map(OpenIDAttribute::getValues)
                .flatMap(Collection::stream)
                .findFirst();
        if( email.isPresent() ) {

            // All matches are loaded rather than at most one, so that an ambiguous email can be
            // detected.
            List<User> existingUsersByEmail = userSearchLoader.getContent(RangePaging.forAll(), StaticParamsModifier.of( UserConstants.SearchParams.EMAIL, List.of(email.get()) ));
            // Pairing by email happens only on a unique match; for example, two users sharing the
            // address log a warning and yield empty.
            if( existingUsersByEmail.size() == 1 ) {
                if( ! (existingUsersByEmail.get(0) instanceof Person) ) { throw new UserIsNotPersonAuthenticationException(); }
                return Optional.of((Person) existingUsersByEmail.get(0));
            } else if (existingUsersByEmail.isEmpty()) {
                log.info("Externally authenticated user not found in local database by '{}' and no user with email '{}'. Not pairing and returning with external user role only", authRequest.getIdentityUrl(), email.get() );
            } else { // more than 1
                log.warn("Externally authenticated user not found in local database by '{}' and more than 1 user with email '{}'. Not pairing and returning with external user role only", authRequest.getIdentityUrl(), email.get() );
            }

        } // if email is present

        // Empty makes getUser return the newly built external person.
        return Optional.empty();

    }

}
