/*
 * Works out which debts a payment should settle and returns them as contra payment items. Balances
 * for the requested owners and amount types are loaded across the context department's whole
 * subtree and collected into plain TypedUserAmount values without departments. Only negative
 * balances are kept, minus types barred for gateway payments at ctx. Amount types default to all
 * types, and registration-fee types are removed when the first owner is a family or a non-head
 * family member.
 */
package cz.sollania.portaro.view.web.rest.payment;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.finance.AmountType;
import cz.sollania.portaro.hierarchy.HierarchyLoadScope;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.payment.Collectors;
import cz.sollania.portaro.payment.DepartmentedTypedUserAmount;
import cz.sollania.portaro.payment.PayCommand;
import cz.sollania.portaro.payment.PaymentConstants;
import cz.sollania.portaro.payment.TypedUserAmount;
import cz.sollania.portaro.payment.UserTypedBilance;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.relation.UserRelationsHelper;

import jakarta.validation.constraints.NotNull;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.lang.Nullable;

@AllArgsConstructor
public class PaymentAmountsCalculator {

    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, DepartmentedTypedUserAmount> typedUserBilanceSearchLoader;
    @NonNull
    private final HierarchyLoader<Department> departmentAccessor;
    @NonNull
    private final ContextualProvider<Department, List<Integer>> forbiddenGatewayPaymentTypes;
    @NonNull
    private final AllValuesProvider<AmountType> amountTypeLoader;
    @NonNull
    private final UserRelationsHelper userRelationsHelper;

    public List<ContraDebtablePaymentItemRequest> getAmounts(@Nullable List<AmountType> amountTypesFromRequest, @Nullable List<BasicUser> ownersFromRequest, @NotNull String provider, @NotNull Department ctx) {
        // Debts booked at ctx or any department below it count.
        List<Department> departmentSubtree = departmentAccessor.getAllByScope(ctx, HierarchyLoadScope.SUBTREE);

        // RangePaging.forAll fetches every matching balance, with no page limit.
        List<TypedUserAmount> debts = typedUserBilanceSearchLoader.getContent(RangePaging.forAll(), p -> {

            // Owners are passed as received, even when null.
            p.set(PaymentConstants.SearchParams.OWNER, ownersFromRequest);
            p.set(PaymentConstants.SearchParams.TARGET_DEPARTMENT, departmentSubtree);
            p.set(PaymentConstants.SearchParams.AMOUNT_TYPE, getAmountTypes(amountTypesFromRequest, ownersFromRequest));

        }).stream()
                .collect(Collectors.undepartmentingSummer());

        return debts.stream()
                .filter(amount -> {
                    // Zero or positive balances owe nothing and are dropped, so only debts become
                    // items.
                    if(amount.isPositiveOrZero()) return false;

                    if (PayCommand.isOfType(provider, "gateway")) {
                        // For gateway payments, e.g. with forbidden ids [3], a debt of type 3 is
                        // dropped while a cash or terminal payment keeps it; the forbidden list is
                        // fetched anew for each debt.
                        List<Integer> forbiddenGatewayPaymentTypesOn = forbiddenGatewayPaymentTypes.getOn(ctx);
                        return !forbiddenGatewayPaymentTypesOn.contains(amount.getType().getId());
                    }

                    return true;
                })
                .map(debt -> new ContraDebtablePaymentItemRequest(UserTypedBilance.createContra(debt), false))
                .toList();
    }

    private List<AmountType> getAmountTypes(@Nullable List<AmountType> amountTypesFromRequest, @Nullable List<BasicUser> ownersFromRequest) {
        // Request types are used when non-null; otherwise amountTypeLoader supplies all types.
        List<AmountType> amountTypes = ObjectUtil.firstNotNull(() -> amountTypesFromRequest, amountTypeLoader::getAll);
        // Only the first owner is checked: true if it is a family member but not its head, or is
        // itself a family; null or empty owners give false. E.g. owners [A, B] with A a plain
        // member drops registration fees for both.
        boolean potentialOwnerIsMemberOfFamilyNotHead = Optional.ofNullable(ownersFromRequest)
                .map(Collection::stream)
                .flatMap(Stream::findFirst)
                .map(basicUser -> userRelationsHelper.isMemberOfFamily(basicUser) && !userRelationsHelper.isHeadOfFamily(basicUser) || userRelationsHelper.isFamily(basicUser))
                .orElse(false);
        if(potentialOwnerIsMemberOfFamilyNotHead) {
            return filterNotRegistrationFee(amountTypes);
        }
        return amountTypes;
    }

    /**
     * Keeps input order and returns a new list; types whose category id is 5 are removed.
     */
    private List<AmountType> filterNotRegistrationFee(List<AmountType> amountTypes) {
        // category 5 holds the registration fees; a type without a category is none
        return amountTypes.stream()
                .filter(Predicate.not(amountType -> Integer.valueOf(5).equals(amountType.getCategory().getId())))
                .toList();
    }

}
