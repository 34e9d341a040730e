/*
 * Registers login credentials for an existing user during first login. authenticate finds the user
 * by the identifier pair that the department's settings require, and rejects users who already
 * hold the credentials that the enabled login modes need. It then adds a success authentication
 * for that user to the holder and checks the create-credentials permission, clearing the holder if
 * the check fails. setUsername and setPassword then save the new credential with validation
 * skipped. setUsername and validateUsername both treat a username as taken when any user has it,
 * deleted users included.
 */
package cz.sollania.portaro.auth.credreg;

import cz.sollania.portaro.auth.AuthenticationException;
import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.commons.validation.Validity;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.validation.RemoteValidationRequest;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.user.StringPairUserProvider;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserConstants;
import cz.sollania.portaro.user.edit.UserEditationFactory;

import java.beans.ConstructorProperties;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@AllArgsConstructor(onConstructor_ = @ConstructorProperties(
        {
                "credentialsRegistrationSettingsDepartmentedProvider",
                "userSearchLoader",
                "cardNumberOrBarCodeAndLastNameUserProvider",
                "cardNumberOrEmailAndLastNameUserProvider",
                "barCodeOrEmailAndLastNameUserProvider",
                "emailAndLastNameUserProvider",
                "userEditationFactory",
                "authenticationHolder",
                "securityManager",
                "usernameLoginEnabled",
                "passwordLoginEnabled"
        }))
public class DefaultCredentialsRegistrationService implements CredentialsRegistrationService {
    // Per-department settings; only their identifier prop list is read, and that list decides
    // which of the four providers findUser calls.
    @NonNull private final ContextualProvider<Department, CredentialsRegistrationSettings> credentialsRegistrationSettingsDepartmentedProvider;
    @NonNull private final ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader;
    // Each of the four providers is called by findUser with the department, the matching
    // identifier value and the lastName value, in that order.
    @NonNull private final StringPairUserProvider<Department> cardNumberOrBarCodeAndLastNameUserProvider;
    @NonNull private final StringPairUserProvider<Department> cardNumberOrEmailAndLastNameUserProvider;
    @NonNull private final StringPairUserProvider<Department> barCodeOrEmailAndLastNameUserProvider;
    @NonNull private final StringPairUserProvider<Department> emailAndLastNameUserProvider;
    @NonNull private final UserEditationFactory userEditationFactory;
    @NonNull private final AuthenticationHolder authenticationHolder;
    @NonNull private final cz.sollania.portaro.security.SecurityManager securityManager;
    // Together with passwordLoginEnabled this flag decides which existing credentials count as a
    // finished registration in authenticate.
    @NonNull private final ContextualProvider<Department, Boolean> usernameLoginEnabled;
    @NonNull private final ContextualProvider<Department, Boolean> passwordLoginEnabled;

    @Override
    public User authenticate(Department ctx, Map<String, String> userIdentifiers) {
        Optional<? extends User> user = findUser(ctx, userIdentifiers);
        if (user.isEmpty()) {
            throw new ItemNotFoundException(
                    User.class,
                    userIdentifiers,
                    "User with given identifiers (%s) does not exist".formatted(
                            userIdentifiers
                    ),
                    Texts.ofMessageCoded("ctenar.ReaderWithThisCisLegOrBarCodAndLastNameDoesNotExist")
            );
        }
        // With only username login enabled, a user who has a username is rejected even without a
        // password hash. With both modes enabled, a user who has only a username passes and can
        // add the missing password. With neither enabled, no branch matches, so no user is
        // rejected here.
        boolean userHasUsername = user.get().getUsername() != null;
        boolean userHasPassword = user.get().getPasswordHash() != null;
        boolean onlyPasswordIsEnabled = passwordLoginEnabled.getOn(ctx) && !usernameLoginEnabled.getOn(ctx);
        boolean onlyUsernameIsEnabled = usernameLoginEnabled.getOn(ctx) && !passwordLoginEnabled.getOn(ctx);
        boolean usernameAndPasswordAreEnabled = usernameLoginEnabled.getOn(ctx) && passwordLoginEnabled.getOn(ctx);
        if (
                onlyUsernameIsEnabled && userHasUsername
                || onlyPasswordIsEnabled && userHasPassword
                || usernameAndPasswordAreEnabled && userHasUsername && userHasPassword
        ) {
            throw new AuthenticationException(
                    "User with given identifiers (%s) already has registration".formatted(
                            userIdentifiers
                    ),
                    Texts.ofMessageCoded("ctenar.ReaderWithThisCisLegOrBarCodAlreadyHasRegistration"),
                    2
            );
        }
        // The permission check reads the holder's current authentication after this addition, so
        // the user must be added first.
        authenticationHolder.addAuthentication(ElementarySuccessAuthentication.authenticated(
                user.get(),
                ctx
        ));
        checkPermissions(ctx, authenticationHolder.getCurrentAuth(), user.get());
        return user.get();
    }

    private void checkPermissions(Department ctx, UserAuthentication currentAuth, User subject) {
        try {
            securityManager.throwIfCannot(
                    CredentialsRegistrationSecurityActions.USER_CREDENTIALS_CREATE,
                    currentAuth,
                    ctx,
                    subject
            );
        } catch (Exception e) {
            // Undoes the authentication added in authenticate, so a user who lacks the permission
            // is not left authenticated, and then rethrows the original exception.
            authenticationHolder.clearAuthentication();
            throw e;
        }
    }

    @Override
    public User setUsername(UserAuthentication currentAuth, Department ctx, User user, String username) {
        // The check runs before the name is set on the user object, so a taken name leaves that
        // object unchanged.
        throwIfUsernameAlreadyUsed(username);
        user.setUsername(username);
        // Always saves. setPassword below uses saveIfModified instead.
        return userEditationFactory.ofExistingUser(user, ctx, currentAuth).skipValidation().save().user();
    }

    @Override
    public User setPassword(UserAuthentication currentAuth, Department ctx, User user, String password) {
        return userEditationFactory.ofExistingUser(user, ctx, currentAuth).skipValidation().setPassword(
                password
        ).saveIfModified().user();
    }

    @Override
    public Validity validateUsername(RemoteValidationRequest<String> usernameRemoteValidationRequest) {
        String username = usernameRemoteValidationRequest.getValue();
        // Null or blank input returns an invalid result with code "empty" without searching; for
        // example "   " ends here.
        if (StringUtil.isNullOrBlank(username)) {
            return new Validity(
                    usernameRemoteValidationRequest.getFieldName(),
                    "empty",
                    false,
                    Texts.ofNative("Given username is empty")
            );
        }
        Optional<User> existingUser = findUserByUsername(username);
        // Valid only when no user at all, deleted or not, has this username.
        boolean isUnique = existingUser.isEmpty();
        return new Validity(
                usernameRemoteValidationRequest.getFieldName(),
                "unique",
                isUnique,
                Texts.ofArgumentedMessageCoded("commons.ValueXIsAlreadyUsed", username)
        );
    }

    private Optional<User> findUserByUsername(String username) {
        // deleted users too: a deleted user may keep his user name (legacy rows, a reader-only deletion) and user names are unique over all users
        return userSearchLoader.getMaxOne(
                StaticParamsModifier.ofNotEmpty(UserConstants.SearchParams.USERNAME, username).andThen(p -> p.set(CoreSearchParams.INCLUDE_DELETED, true))
        );
    }

    // Applies the same rule as validateUsername, but on the saving path, and throws a plain
    // RuntimeException naming the username.
    private void throwIfUsernameAlreadyUsed(String username) {
        Optional<User> existingUser = findUserByUsername(username);
        if (existingUser.isPresent()) {
            throw new RuntimeException("Username %s is already used".formatted(
                    username
            ));
        }
    }

    private Optional<? extends User> findUser(
            Department ctx,
            final Map<String, String> identifiers
    ) {
        // The list must have exactly two entries: "lastName" and one of four identifier names, in
        // any order because only contains is used. For example, ["email","lastName"] selects the
        // email provider with identifiers.get("email"). A missing map key passes null to the
        // provider.
        List<String> requiredProps = credentialsRegistrationSettingsDepartmentedProvider.getOn(ctx)
                .getIdentifierProps();
        if (
                requiredProps.size() == 2
                && requiredProps.contains("cardNumberOrBarCode")
                && requiredProps.contains("lastName")
        ) {
            String cardNumberOrBarCode = identifiers.get("cardNumberOrBarCode");
            String lastName = identifiers.get("lastName");
            return cardNumberOrBarCodeAndLastNameUserProvider.get(
                    ctx,
                    cardNumberOrBarCode,
                    lastName
            );
        }
        if (
                requiredProps.size() == 2
                && requiredProps.contains("cardNumberOrEmail")
                && requiredProps.contains("lastName")
        ) {
            String cardNumberOrEmail = identifiers.get("cardNumberOrEmail");
            String lastName = identifiers.get("lastName");
            return cardNumberOrEmailAndLastNameUserProvider.get(
                    ctx,
                    cardNumberOrEmail,
                    lastName
            );
        }
        if (
                requiredProps.size() == 2
                && requiredProps.contains("barCodeOrEmail")
                && requiredProps.contains("lastName")
        ) {
            String barCodeOrEmail = identifiers.get("barCodeOrEmail");
            String lastName = identifiers.get("lastName");
            return barCodeOrEmailAndLastNameUserProvider.get(
                    ctx,
                    barCodeOrEmail,
                    lastName
            );
        }
        if (
                requiredProps.size() == 2
                && requiredProps.contains("email")
                && requiredProps.contains("lastName")
        ) {
            String email = identifiers.get("email");
            String lastName = identifiers.get("lastName");
            return emailAndLastNameUserProvider.get(
                    ctx,
                    email,
                    lastName
            );
        }
        // Reached for any other list, for example a list of three props, or "lastName" alone.
        throw new UnsupportedOperationException("Identifiers %s are not supported for credentials registration".formatted(
                requiredProps
        ));
    }
}
