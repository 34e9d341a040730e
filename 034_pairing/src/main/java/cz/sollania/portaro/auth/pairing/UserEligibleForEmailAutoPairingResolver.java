/*
 * Finds at most one user matching any of the given emails. That user is kept only with a valid
 * reader registration and none of the reader categories the department excludes from email auto
 * pairing; otherwise the result is empty. Several matching users raise an exception that names the
 * emails.
 */
package cz.sollania.portaro.auth.pairing;

import cz.sollania.portaro.auth.MoreThanOneUserWithGivenIdentifierException;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.repo.MoreThanOneItemFoundException;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserConstants;
import cz.sollania.portaro.user.role.reader.ReaderCategory;
import cz.sollania.portaro.user.role.reader.ReaderRole;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/** Vyhledá uživatele, kterého je možné automaticky spárovat pomocí mailu z externího ověření */
@RequiredArgsConstructor
public class UserEligibleForEmailAutoPairingResolver {

    /**
     * The excluded categories are read per department through getOn(ctx) inside the filter, so
     * they are consulted only after a user with a valid registration has been found.
     */
    @NonNull
    private final ContextualProvider<Department, @NonNull List<ReaderCategory>> readerCategoriesNotEligibleForEmailAutoMerge;

    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader;

    /** Vrati (pokud existuje) uzivatele s platnou registraci ctenare, ktery nema zadnou z kategorii zakazanych pro automaticke parovani */
    public Optional<User> resolve(Department ctx, List<String> emails) {
        try {
            // When the email search finds several users, getMaxOne throws instead of picking one,
            // and the catch below handles that case.
            return userSearchLoader
                    .getMaxOne(StaticParamsModifier.of(UserConstants.SearchParams.EMAIL, emails))
                    .filter(user -> ReaderRole.hasValidRegistration(user))
                    .filter(user -> readerCategoriesNotEligibleForEmailAutoMerge.getOn(ctx)
                            .stream()
                            .noneMatch(readerCategory -> ReaderRole.hasCategory(user, readerCategory))
                    );
        } catch (MoreThanOneItemFoundException e) {
            // Rethrows as the domain exception with the emails joined by ", ", so two emails
            // appear as both addresses separated by a comma and space.
            throw new MoreThanOneUserWithGivenIdentifierException(String.join(", ", emails));
        }
    }

}
