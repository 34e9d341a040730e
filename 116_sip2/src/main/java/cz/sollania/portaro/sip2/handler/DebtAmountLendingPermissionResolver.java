/*
 * Decides whether a user may borrow by checking their money balances. All amounts owned by the
 * user are loaded and split by amount type into strict and relaxed groups, and each group is
 * checked against its own floor. Strict amounts may never sum below zero, while relaxed amounts
 * may go down to the negative of a per-department limit. Both the limit and the list of relaxed
 * type ids come from providers scoped to the department.
 */
package cz.sollania.portaro.sip2.handler;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.finance.AmountGroup;
import cz.sollania.portaro.payment.PaymentConstants;
import cz.sollania.portaro.payment.TypedUserAmount;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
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
public class DebtAmountLendingPermissionResolver implements PermissionResolver<BasicUser>
{
    @NonNull
    private final ContextualProvider<Department, @DecimalMin("0.0") @NonNull Double> relaxedDebtLimitValueProvider;

    @NonNull
    private final ContextualProvider<Department, @NonNull List<Integer>> relaxedDebtLimitAmountTypeIdsProvider;

    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, TypedUserAmount> typedUserBilanceSearchLoader;

    @Override
    public PermissionResult can(UserAuthentication auth, Department ctx, BasicUser subjectUser)
    {
        var bilance = getBilance(subjectUser);
        // Strict amounts are those whose type id is not in the relaxed list, and any net negative
        // sum here forbids lending whatever the relaxed limit is.
        var strictBilance = bilance
                .filter(amount -> !isMild(ctx, amount))
                .getSum();

        //Strict and not margined bilance should allways be >= 0
        if (strictBilance.signum() < 0)
        {
            return getForbiddenResult(bilance);
        }

        var relaxedBilance = bilance
                .filter(amount -> isMild(ctx, amount))
                .getSum();

        final var relaxedDebtLimit = relaxedDebtLimitValueProvider.getOn(ctx);
        // The limit is negated and compared with the relaxed sum. With a limit of 50.0, a relaxed
        // sum of -30 passes, -50 also passes because the comparison is strict, and -60 is
        // forbidden.
        if (relaxedBilance.compareTo(BigDecimal.valueOf(-relaxedDebtLimit)) < 0)
        {
            return getForbiddenResult(bilance);
        }

        return PermissionResult.allow();
    }

    private AmountGroup<TypedUserAmount> getBilance(@NonNull BasicUser user)
    {
        // The search is narrowed to the single given user as owner and asks for all pages, so
        // every typed amount of that user is summed.
        var bilances = typedUserBilanceSearchLoader.getContent(RangePaging.forAll(),
                StaticParamsModifier.of(PaymentConstants.SearchParams.OWNER, List.of(user)));
        return new AmountGroup<>(bilances);
    }

    private boolean isMild(Department ctx, TypedUserAmount amount)
    {
        // The relaxed type id list is fetched from the provider for every amount tested, in each
        // of the two filters.
        return relaxedDebtLimitAmountTypeIdsProvider.getOn(ctx).contains(amount.getType().getId());
    }


    private static PermissionResult getForbiddenResult(AmountGroup<TypedUserAmount> bilance)
    {
        // The message reports the sum of all amounts, strict and relaxed together, to one decimal
        // place, not just the group that failed.
        return PermissionResult.forbidden(Texts
                .ofNative("Uživatel má dluh %.1fKč".formatted(bilance.getSum())));
    }
}
