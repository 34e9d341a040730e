/*
 * Looks up a user by an identifier whose meaning the department's setting chooses, with one kind
 * of lookup per property. Most properties become a single getMaxOne call on the user search
 * loader. "id" goes to the string id loader instead, and "barCode" may run several searches in
 * turn.
 */
package cz.sollania.portaro.user;

import cz.sollania.portaro.commons.barcode.BarCodeValidator;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.commons.object.repo.MoreThanOneItemFoundException;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.hierarchy.HierarchyLoadScope;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.StaticParamsModifier;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Finds a user by an identifier whose meaning is set per department (a setting naming the user
 * property): "id", "username", "barCode" (also its valid variants by the department's bar code
 * type), "cardNumber" (within the department's family), "rfidUserId", "caseInsensitiveNetId" or
 * "email".
 */
@RequiredArgsConstructor
public class ConfigurableUserByContextualIdentifierLoader<USER extends BasicUser> implements UserByContextualIdentifierLoader<USER> {

    @NonNull private final ContextualProvider<Department, @NonNull String> identifierPropertyProvider;
    @NonNull private final ByIdLoadable<USER, String> stringIdUserLoader;
    @NonNull private final ParameterizedSearchLoader<MapBackedParams, USER> userSearchLoader;
    @NonNull private final ContextualProvider<Department, @NonNull BarCodeValidator> userBarCodeValidatorProvider;
    @NonNull private final HierarchyLoader<Department> departmentAccessor;

    @Override
    public Optional<? extends USER> getByCtxAndIdentifier(@NonNull Department ctx, @NonNull String identifier) throws MoreThanOneItemFoundException {
        // The setting is read before every lookup, and an unknown value throws
        // IllegalStateException.
        String property = identifierPropertyProvider.getOn(ctx);
        return switch (property) {
            // A missing user becomes an empty result here instead of an ItemNotFoundException.
            case "id" -> getById(identifier);
            case "username" -> userSearchLoader.getMaxOne(StaticParamsModifier.of(UserConstants.SearchParams.USERNAME, identifier));
            case "barCode" -> getByBarCode(ctx, identifier);
            // Card numbers are searched only among the departments of the context department's
            // family, as loaded by the hierarchy loader.
            case "cardNumber" -> userSearchLoader.getMaxOne(StaticParamsModifier.of(
                    UserConstants.SearchParams.CARD_NUMBER, identifier,
                    CoreSearchParams.DEPARTMENT, departmentAccessor.getAllByScope(ctx, HierarchyLoadScope.FAMILY)));
            case "rfidUserId" -> userSearchLoader.getMaxOne(StaticParamsModifier.of(UserConstants.SearchParams.RFID_USER_ID, identifier));
            // Both names use the case-insensitive NetID search. NetID and email are passed as
            // one-element lists, while the other properties are passed as plain values.
            case "caseInsensitiveNetId", "netId" -> userSearchLoader.getMaxOne(StaticParamsModifier.of(UserConstants.SearchParams.CASE_INSENSITIVE_NET_ID, List.of(identifier)));
            case "email" -> userSearchLoader.getMaxOne(StaticParamsModifier.of(UserConstants.SearchParams.EMAIL, List.of(identifier)));
            default -> throw new IllegalStateException("Unsupported user identifier property '%s' (department %s)".formatted(property, ctx));
        };
    }

    /**
     * Only ItemNotFoundException is caught, so other failures of the loader pass through.
     */
    private Optional<USER> getById(String identifier) {
        try {
            return Optional.of(stringIdUserLoader.getById(identifier));
        } catch (ItemNotFoundException e) {
            return Optional.empty();
        }
    }

    /**
     * The bar code as given first, then its other valid forms (e.g. without prefix or check digit).
     */
    private Optional<? extends USER> getByBarCode(Department ctx, String identifier) {
        // The validator is chosen by department, so the variants follow that department's bar code
        // type.
        BarCodeValidator validator = userBarCodeValidatorProvider.getOn(ctx);
        // concat keeps the given code first, and distinct drops variants equal to it or to each
        // other. The stream is lazy, so findFirst stops at the first code that finds a user. For
        // example, input "A123" with variants "123" and "A123" searches "A123" first, and "123"
        // only if nothing matched.
        return Stream.concat(Stream.of(identifier), validator.streamAllValidVariants(identifier))
                .distinct()
                .map(barCode -> userSearchLoader.getMaxOne(StaticParamsModifier.of(UserConstants.SearchParams.BAR_CODE, barCode)))
                .flatMap(Optional::stream)
                .findFirst();
    }
}
