/*
 * Decides whether a user may borrow from their money balance: all typed amounts owned by the user
 * are loaded and split by amount type into strict and relaxed groups, using a per-department list
 * of type ids. A negative strict group forbids lending outright, while the relaxed group may sink
 * down to the negated per-department limit. A refusal reports the sum of the whole balance, not
 * only of the group that failed.
 */
package cz.sollania.portaro.sip2.server.impl.handler;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.finance.AmountGroup;
import cz.sollania.portaro.payment.DepartmentedTypedUserAmount;
import cz.sollania.portaro.payment.PaymentConstants;
import cz.sollania.portaro.payment.TypedUserAmount;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.security.PermissionResolver;
import cz.sollania.portaro.security.PermissionResult;
import cz.sollania.portaro.user.BasicUser;

import jakarta.validation.constraints.DecimalMin;

import java.math.BigDecimal;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class DebtAmountLendingPermissionResolver implements PermissionResolver<BasicUser> {

    @NonNull
    private final ContextualProvider<Department, @DecimalMin("0.0") @NonNull BigDecimal> relaxedDebtLimitValueProvider;
    @NonNull
    private final ContextualProvider<Department, @NonNull List<Integer>> relaxedDebtLimitAmountTypeIdsProvider;
    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, DepartmentedTypedUserAmount> typedUserBilanceSearchLoader;

    @Override
    public PermissionResult can(UserAuthentication auth, Department ctx, BasicUser subjectUser) {
        var bilance = getBilance(subjectUser);
        // isMild reads the type-id list from the provider again for each amount, in both filters.
        var strictBilance = bilance.filter(amount -> !isMild(ctx, amount));
        if (strictBilance.isNegative()) {
            return getForbiddenResult(bilance);
        }

        var relaxedBilance = bilance.filter(amount -> isMild(ctx, amount));
        var minimalRelaxedBilance = relaxedDebtLimitValueProvider.getOn(ctx).negate();
        // With a limit of 50 the minimum is -50: relaxed amounts totalling -30 pass and -60 fail.
        // Since the limit is declared at least 0, a limit of 0 lets relaxed amounts reach zero but
        // not go below it.
        if (relaxedBilance.isLowerThan(minimalRelaxedBilance)) {
            return getForbiddenResult(bilance);
        }

        return PermissionResult.allow();
    }

    private AmountGroup<DepartmentedTypedUserAmount> getBilance(@NonNull BasicUser user) {
        // All pages are requested, and the owner is the only search parameter set.
        var bilances = typedUserBilanceSearchLoader.getContent(
                RangePaging.forAll(),
                StaticParamsModifier.of(PaymentConstants.SearchParams.OWNER, List.of(user))
        );

        return new AmountGroup<>(bilances);
    }

    private boolean isMild(Department ctx, TypedUserAmount amount) {
        return this.relaxedDebtLimitAmountTypeIdsProvider.getOn(ctx)
                .contains(amount.getType().getId());
    }

    private static PermissionResult getForbiddenResult(AmountGroup<DepartmentedTypedUserAmount> bilance) {
        return PermissionResult.forbid(Texts.ofMessageCodedWithLocalizedArgs("loan.UserHasDebtX", bilance.getSumPrice().text()));
    }
}
