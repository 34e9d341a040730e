/*
 * Finds a user for a SIP2 patron identifier by trying four searches in a fixed order and returning
 * the first that yields a user: bar code, card number within the department's family, RFID id,
 * then case-insensitive NetID. Optional.or makes each later search run only when all earlier ones
 * came back empty, so a bar code match stops the lookup even if a card number or RFID would also
 * match. Each search asks the shared search loader for at most one user. Of the four searches,
 * only the card number search is limited by department, and the bar code search only runs if the
 * department's bar code rules accept the identifier.
 */
package cz.sollania.portaro.sip2.server.impl.handler;

import cz.sollania.portaro.commons.barcode.BarCodeValidator;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.commons.object.repo.MoreThanOneItemFoundException;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.hierarchy.HierarchyLoadScope;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.UserByContextualIdentifierLoader;
import cz.sollania.portaro.user.UserConstants;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class UserBySip2ContextualIdentifierLoader<USER extends BasicUser>
        implements UserByContextualIdentifierLoader<USER> {

    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, USER> userSearchLoader;
    @NonNull
    private final ContextualProvider<Department, @NonNull BarCodeValidator> validatorProvider;
    @NonNull
    private final HierarchyLoader<Department> contextHierarchyLoader;

    @Override
    public Optional<? extends USER> getByCtxAndIdentifier(@NonNull Department ctx, @NonNull String identifier) throws MoreThanOneItemFoundException, ItemNotFoundException {
        //1. zkusím vyhledat podle BC
        return
            findByBarCode(ctx, identifier)
                //2. zkusím vyhledat podle čísla ČK v kontextu celé rodiny
                .or(() -> findByCardNumber(ctx, identifier))
                //3. zkusím vyhledat podle RFID v kontextu celé databáze
                .or(() -> findByRfId(identifier))
                //4. zkusím vyhledat podle NetID v kontextu celé databáze, ale s ignorováním velkých písmen
                .or(() -> findByCaseInsensitiveNetId(identifier));
    }

    /**
     * No department parameter goes into this search, so a valid bar code matches a user anywhere,
     * not only in ctx.
     */
    private Optional<USER> findByBarCode(
            @NonNull Department ctx,
            @NonNull String identifier
    ) {
        // The validator is chosen per department, so whether this step searches at all depends on
        // ctx's bar code rules.
        BarCodeValidator validator = validatorProvider.getOn(ctx);
        //Identifier nemá správné pravidla pro BC. Nemá smysl vyhledávat.
        if (!validator.isValid(identifier)) {
            return Optional.empty();
        }
        return userSearchLoader.getMaxOne(StaticParamsModifier.of(UserConstants.SearchParams.BAR_CODE, identifier));
    }

    private Optional<USER> findByCardNumber(
            @NonNull Department ctx,
            @NonNull String identifier
    ) {
        // The department filter is the list of departments in ctx's family from the hierarchy
        // loader, so a card number registered in a related department also matches.
        return userSearchLoader.getMaxOne(
            StaticParamsModifier.of(UserConstants.SearchParams.CARD_NUMBER, identifier,
                CoreSearchParams.DEPARTMENT, contextHierarchyLoader.getAllByScope(ctx, HierarchyLoadScope.FAMILY)
            )
        );
    }

    private Optional<USER> findByRfId(@NonNull String identifier) {
        return userSearchLoader.getMaxOne(StaticParamsModifier.of(UserConstants.SearchParams.RFID_USER_ID, identifier));
    }

    private Optional<USER> findByCaseInsensitiveNetId(@NonNull String identifier) {
        // The NetID is passed as a one-element list, unlike the plain string values of the other
        // searches.
        return userSearchLoader.getMaxOne(StaticParamsModifier.of(UserConstants.SearchParams.CASE_INSENSITIVE_NET_ID, List.of(identifier)));
    }
}
