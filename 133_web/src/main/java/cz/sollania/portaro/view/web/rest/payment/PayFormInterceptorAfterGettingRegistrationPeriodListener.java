package cz.sollania.portaro.view.web.rest.payment;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.finance.AmountGroup;
import cz.sollania.portaro.payment.PaymentProviderOwnerPair;
import cz.sollania.portaro.payment.PaymentSecurityActions;
import cz.sollania.portaro.payment.Transaction;
import cz.sollania.portaro.payment.TransactionLoader;
import cz.sollania.portaro.security.SecurityManager;
import cz.sollania.portaro.user.registration.AfterGettingRegistrationPeriodListener;
import cz.sollania.portaro.user.registration.AutoExtendRegistrationPeriodCommand;
import cz.sollania.portaro.user.registration.RegistrationPeriodExtension;

import java.beans.ConstructorProperties;
import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import static lombok.AccessLevel.PRIVATE;

/**
 * Blocks an automatic registration-period extension until the user's balance covers the fee, but
 * only when forced payment is configured and the current user may pay the extended user by at
 * least one provider.
 */
@FieldDefaults(makeFinal = true, level = PRIVATE)
@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties({
	"enabledPaymentProviderNamesProvider",
	"forcePayBeforeExtendingRegistrationPeriod",
	"transactionLoader",
	"securityManager"})))
public class PayFormInterceptorAfterGettingRegistrationPeriodListener implements AfterGettingRegistrationPeriodListener {

	@NonNull ContextualProvider<Department, List<String>> enabledPaymentProviderNamesProvider;
	@NonNull ContextualProvider<Department, @NonNull Boolean> forcePayBeforeExtendingRegistrationPeriod;
	@NonNull TransactionLoader transactionLoader;
	@NonNull SecurityManager securityManager;

	@Override
	public void handle(AutoExtendRegistrationPeriodCommand command, RegistrationPeriodExtension extension) {

		// Keeps only the providers the current user may use to pay for the extended user; the
		// first one remaining is passed on in the exception.
		List<String> enabledPaymentProviderNames = enabledPaymentProviderNamesProvider.getOn(command.ctx()).stream()
				.filter(providerName -> securityManager.can(
						PaymentSecurityActions.PAYMENT_CREATE_ANY_OF_USER_BY_PROVIDER,
						command.currentAuth(),
						command.ctx(),
						new PaymentProviderOwnerPair(providerName, command.extendedUser())))
				.toList();
		if (forcePayBeforeExtendingRegistrationPeriod.getOn(command.ctx()) && !enabledPaymentProviderNames.isEmpty()) {
			Optional<ContraDebtablePaymentItemRequest> amount = getAmountToPay(extension);
			// only transactions of category 5 count towards the registration fee balance; a type without a category is none
			AmountGroup<Transaction> registrationFeeBalance = new AmountGroup<>(transactionLoader.getAll(extension.amountToPay().getOwner()).stream()
					.filter(transaction -> Integer.valueOf(5).equals(transaction.getType().getCategory().getId())).toList());

			// With nothing to pay, the extension goes ahead. The check compares the category-5
			// balance against the amount to pay; the pay form asks for what the balance lacks of the fee.
			if (amount.isPresent() && registrationFeeBalance.isLowerThan(amount.get())) {
				throw new UserBalanceIsNotSufficientException(
						"Balance in user account is not sufficient to complete extending registration period.",
						command.extendedUser(),
						enabledPaymentProviderNames.getFirst(),
						List.of(new ContraDebtablePaymentItemRequest(amount.get().getOwner(), extension.amountToPay().getSum().subtract(registrationFeeBalance.getSum()), amount.get().getType(), false)));
			}
		}
	}

	@NonNull
	private Optional<ContraDebtablePaymentItemRequest> getAmountToPay(RegistrationPeriodExtension extension) {
		// A zero fee means the amount is taken from the existing category-5 balance instead,
		// negated. For example, a balance of -100 gives an amount of 100. A zero or positive
		// balance owes nothing, so there is nothing to pay.
		if (extension.amountToPay().isZero()) {
			AmountGroup<Transaction> amount = new AmountGroup<>(transactionLoader.getAll(extension.amountToPay().getOwner()).stream()
					.filter(transaction -> Integer.valueOf(5).equals(transaction.getType().getCategory().getId())).toList());
			if (amount.isPositiveOrZero()) {
				return Optional.empty();
			} else {
				return Optional.of(
						new ContraDebtablePaymentItemRequest(
								extension.amountToPay().getOwner(),
								amount.getSum().negate(),
								extension.amountToPay().getType(),
								false));
			}
		} else {
			return Optional.of(
					new ContraDebtablePaymentItemRequest(
							extension.amountToPay().getOwner(),
							extension.amountToPay().getSum(),
							extension.amountToPay().getType(),
							false));
		}
	}
}
