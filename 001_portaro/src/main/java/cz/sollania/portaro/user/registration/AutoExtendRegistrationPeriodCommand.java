package cz.sollania.portaro.user.registration;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.User;

import lombok.NonNull;

/**
 * One automatic registration extension.
 *
 * @param extendWhenNotFree     extend also when the extension costs a fee (the fee is then left as a debt)
 * @param ignoreDiscountRequest extend even when a discount request of the user waits for approval
 */
public record AutoExtendRegistrationPeriodCommand(
        @NonNull User extendedUser,
        @NonNull BasicUser extenderUser,
        @NonNull Department ctx,
        @NonNull UserAuthentication currentAuth,
        boolean extendWhenNotFree,
        boolean ignoreDiscountRequest
) {
}
