/*
 * Stops an automatic registration extension while the extended user's discount request still waits
 * for a decision. It runs before the extension period is computed. It first checks the command
 * flag and the department setting, then reads the user's approval-state service property. It
 * throws when that property holds the in-progress state id.
 */
package cz.sollania.portaro.user.category;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.UserLoader;
import cz.sollania.portaro.user.discount.DiscountApprovalInProgressException;
import cz.sollania.portaro.user.discount.DiscountApprovalState;
import cz.sollania.portaro.user.discount.UserDiscountApprovalModifier;
import cz.sollania.portaro.user.prop.UserServicePropertyHelper;
import cz.sollania.portaro.user.registration.AutoExtendRegistrationPeriodCommand;
import cz.sollania.portaro.user.registration.BeforeGettingRegistrationPeriodListener;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Where discount requests are enabled, the registration of a user whose discount request waits for
 * approval is not extended (unless the extension ignores discount requests): the fee depends on
 * the decision.
 */
@RequiredArgsConstructor
public class DiscountApprovelInProgressBeforeGettingRegistrationPeriodListener implements BeforeGettingRegistrationPeriodListener {

    /**
     * Read for the command's department, so the check runs only where discount requests are
     * switched on.
     */
    @NonNull private final ContextualProvider<Department, @NonNull Boolean> discountRequestEnabledProvider;
    @NonNull private final UserServicePropertyHelper userServicePropertyHelper;
    @NonNull private final UserLoader userLoader;

    @Override
    public void handle(@NonNull AutoExtendRegistrationPeriodCommand command) {
        // Both checks come before any user loading, so no user is loaded when the check does not
        // apply.
        if (command.ignoreDiscountRequest() || !discountRequestEnabledProvider.getOn(command.ctx())) {
            return;
        }
        // getUser loads the full user only when given a basic one; its id is the key for the
        // service property lookup.
        Integer userId = userLoader.getUser(command.extendedUser()).getId();
        // A missing property maps to false, so a user who never asked for a discount passes; any
        // stored state other than the in-progress id also passes.
        boolean inProgress = userServicePropertyHelper.getProperty(UserDiscountApprovalModifier.SERVICE_DISCOUNT, userId, UserDiscountApprovalModifier.APPROVAL_STATE_PROPERTY)
                .map(DiscountApprovalState.IN_PROGRESS.getId()::equals)
                .orElse(false);
        if (inProgress) {
            // The exception stops the extension, and its message carries the user id.
            throw new DiscountApprovalInProgressException("Discount request of user %s waits for approval".formatted(userId));
        }
    }
}
