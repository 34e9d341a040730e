/*
 * Reads and writes a reader's discount approval through user service properties: getState reads
 * the stored state, and resolve checks the department settings and hands the decision to
 * UserDiscountApprovalModifier, which writes and saves it.
 */
package cz.sollania.portaro.user.discount;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.edit.UserEditationFactory;
import cz.sollania.portaro.user.prop.UserServicePropertyHelper;

import java.util.Optional;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Decides discount requests of readers: approves or rejects the requested discount. Works only
 * where discount requests and the automatic reader category resolving are enabled.
 */
@RequiredArgsConstructor
public class DiscountApprovalResolver {

    @NonNull private final Consumer<Department> discountRequestEnabledAsserter;
    @NonNull private final Consumer<Department> automaticReaderCategoryResolvingEnabledAsserter;
    @NonNull private final UserDiscountApprovalModifier userDiscountApprovalModifier;
    @NonNull private final UserEditationFactory userEditationFactory;
    @NonNull private final UserServicePropertyHelper userServicePropertyHelper;

    public Optional<DiscountApprovalState> getState(@NonNull User user) {
        // Looks up service discount, property approvalState, by user id; a stored "APPROVED" maps
        // through the codebook to APPROVED, and a missing property gives an empty result.
        return userServicePropertyHelper.getProperty(UserDiscountApprovalModifier.SERVICE_DISCOUNT, user.getId(), UserDiscountApprovalModifier.APPROVAL_STATE_PROPERTY)
                .map(DiscountApprovalState.CODEBOOK::getById);
    }

    /**
     * @param approved whether the discount is granted (else the request is rejected)
     */
    public DiscountApprovalState resolve(@NonNull User user, @NonNull String discountName, boolean approved, @NonNull Department ctx, @NonNull UserAuthentication currentAuth) {
        // Both asserters run before any write, so an exception from either leaves the user
        // unchanged.
        discountRequestEnabledAsserter.accept(ctx);
        automaticReaderCategoryResolvingEnabledAsserter.accept(ctx);
        // A decision never yields IN_PROGRESS: true gives APPROVED, false gives REJECTED.
        DiscountApprovalState newState = approved ? DiscountApprovalState.APPROVED : DiscountApprovalState.REJECTED;
        // The five-argument modify also stores the discount itself, e.g. student = true on
        // approval.
        userDiscountApprovalModifier.modify(user, ctx, currentAuth, newState, discountName);
        return newState;
    }
}
