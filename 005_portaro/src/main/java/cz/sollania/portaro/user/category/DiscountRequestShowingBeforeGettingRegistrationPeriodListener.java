package cz.sollania.portaro.user.category;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserLoader;
import cz.sollania.portaro.user.discount.DiscountRequestOfferedException;
import cz.sollania.portaro.user.discount.UserDiscountApprovalModifier;
import cz.sollania.portaro.user.registration.AfterGettingRegistrationPeriodListener;
import cz.sollania.portaro.user.registration.AutoExtendRegistrationPeriodCommand;
import cz.sollania.portaro.user.registration.RegistrationPeriodExtension;
import cz.sollania.portaro.user.role.reader.ReaderCategory;
import cz.sollania.portaro.user.role.reader.ReaderRole;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Where discount requests are enabled, a person whose extension is not free, who never asked for a
 * discount and whose reader category may change, is offered to ask for a discount first (the
 * extension stops with an exception the client shows as the discount request). Extending with the
 * discount request ignored goes ahead.
 */
@RequiredArgsConstructor
public class DiscountRequestShowingBeforeGettingRegistrationPeriodListener implements AfterGettingRegistrationPeriodListener {

    @NonNull private final ContextualProvider<Department, @NonNull Boolean> discountRequestEnabledProvider;
    @NonNull private final UserLoader userLoader;
    @NonNull private final ContextualProvider<Department, @NonNull List<ReaderCategory>> unchangeableReaderCategoriesProvider;

    @Override
    public void handle(@NonNull AutoExtendRegistrationPeriodCommand command, @NonNull RegistrationPeriodExtension extension) {
        if (command.ignoreDiscountRequest() || extension.amountToPay().isZero() || !discountRequestEnabledProvider.getOn(command.ctx())) {
            return;
        }
        User user = userLoader.getUser(command.extendedUser());
        if (!(user instanceof Person)) {
            return;
        }
        boolean alreadyRequested = user.getUserServiceProperties().stream()
                .anyMatch(property -> UserDiscountApprovalModifier.SERVICE_DISCOUNT.equals(property.getService())
                        && UserDiscountApprovalModifier.APPROVAL_STATE_PROPERTY.equals(property.getName()));
        List<ReaderCategory> unchangeableCategories = unchangeableReaderCategoriesProvider.getOn(command.ctx());
        boolean unchangeableCategory = user.roleStreamOn(ReaderRole.class, command.ctx())
                .anyMatch(readerRole -> unchangeableCategories.contains(readerRole.getReaderCategory()));
        if (!alreadyRequested && !unchangeableCategory) {
            throw new DiscountRequestOfferedException("Discount request can be made before extending registration", user);
        }
    }
}
