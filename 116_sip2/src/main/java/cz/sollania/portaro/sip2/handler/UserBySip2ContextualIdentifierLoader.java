/*
 * Finds the single user behind an identifier entered at a SIP2 terminal by trying four searches in
 * a fixed order: bar code, card number, RFID user id, then case-insensitive net id. The first
 * search that finds a user supplies the result, and the searches after it are not run. Only the
 * card-number search is limited to departments, namely those the department accessor returns for
 * ctx in FAMILY mode. The other three searches pass only the identifier.
 */
package cz.sollania.portaro.sip2.handler;

import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.commons.object.repo.MoreThanOneItemFoundException;
import cz.sollania.portaro.department.ContextHierarchySelection;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.UserByContextualIdentifierLoader;
import cz.sollania.portaro.user.UserConstants;

import java.beans.ConstructorProperties;
import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(onConstructor= @__(@ConstructorProperties({"userSearchLoader","departmentAccessor"})))
public class UserBySip2ContextualIdentifierLoader<USER extends BasicUser> implements UserByContextualIdentifierLoader<USER> {

    /** Načítač uživatelů. */
    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, USER> userSearchLoader;
    /** Přistupovač k institucím a organizačním jednotkám. */
    @NonNull
    private final DepartmentAccessor departmentAccessor;

    @Override
    public Optional<? extends USER> getByCtxAndIdentifier(@NonNull final Department ctx, @NonNull final String identifier) throws MoreThanOneItemFoundException, ItemNotFoundException {
        // Optional.or calls each supplier only when the earlier result is empty, so the order sets
        // priority: if one user's bar code and another user's card number both equal the
        // identifier, the bar-code owner is returned. An exception from any search stops the chain
        // and propagates to the caller.
        return userSearchLoader.getMaxOne(StaticParamsModifier.of(UserConstants.SearchParams.BAR_CODE, identifier))
                .or(() -> userSearchLoader.getMaxOne(StaticParamsModifier.of(UserConstants.SearchParams.CARD_NUMBER, identifier, CoreSearchParams.DEPARTMENT, departmentAccessor.getAllByMode(ctx, ContextHierarchySelection.FAMILY))))
                .or(() -> userSearchLoader.getMaxOne(StaticParamsModifier.of(UserConstants.SearchParams.RFID_USER_ID, identifier)))
                .or(() -> userSearchLoader.getMaxOne(StaticParamsModifier.of(UserConstants.SearchParams.CASE_INSENSITIVE_NET_ID, List.of(identifier))))
                ;
    }
}
