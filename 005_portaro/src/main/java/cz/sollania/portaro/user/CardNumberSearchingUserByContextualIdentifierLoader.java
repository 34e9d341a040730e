package cz.sollania.portaro.user;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.StaticParamsModifier;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Searches the user by card number; card numbers are unique only within a department family, so
 * the search is limited to the family of the context department.
 */
@RequiredArgsConstructor
public class CardNumberSearchingUserByContextualIdentifierLoader implements UserByContextualIdentifierLoader<User> {

    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader;
    @NonNull
    private final DepartmentAccessor departmentAccessor;

    @Override
    public Optional<? extends User> getByCtxAndIdentifier(@NonNull Department ctx, @NonNull String identifier) {
        if (identifier.isEmpty()) {
            return Optional.empty();
        }
        return userSearchLoader.getMaxOne(StaticParamsModifier.of(
                UserConstants.SearchParams.CARD_NUMBER, identifier,
                CoreSearchParams.DEPARTMENT, departmentAccessor.getFamily(ctx)
        ));
    }
}
