/*
 * Charges the waiting reader a fee when a loan-ready notice is processed. addDebt runs the work in
 * one read-write transaction. It finds the reader category on the notice's department and the
 * exemplar's loan category, then loads the setting for that pair. The loan's state picks the
 * ordering or reservation fee, and a positive fee is booked as a negative balance transaction. The
 * user and the fee, priced in the default currency, come back as the result; every failure is
 * thrown and so rolls the transaction back.
 */
package cz.sollania.portaro.loan.notice;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.context.AuthenticatedContextualProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.exemplar.loancategory.LoanCategory;
import cz.sollania.portaro.finance.AmountType;
import cz.sollania.portaro.finance.AmountTypeLoader;
import cz.sollania.portaro.finance.Currency;
import cz.sollania.portaro.finance.Price;
import cz.sollania.portaro.loan.LoanState;
import cz.sollania.portaro.loan.ReaderCatLoanCatSettingLoader;
import cz.sollania.portaro.loan.UserCatLoanCatSetting;
import cz.sollania.portaro.payment.TransactionCreateCommand;
import cz.sollania.portaro.payment.TransactionCreator;
import cz.sollania.portaro.payment.UserTypedBilance;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.role.reader.ReaderCategory;
import cz.sollania.portaro.user.role.reader.ReaderRole;

import java.math.BigDecimal;
import java.time.Instant;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.util.Assert;

@AllArgsConstructor
public class LoanReadyNoticeSendDebtCreator {

	public record DebtCreationResult(BasicUser user, Price debt) {}

	@NonNull
	private final TransactionTemplate readwriteTransactionTemplate;
	@NonNull
	private final ReaderCatLoanCatSettingLoader readerCatLoanCatSettingLoader;
	@NonNull
	private final AmountTypeLoader amountTypeLoader;
	@NonNull
	private final DepartmentAccessor departmentAccessor;
	/**
	 * Gives the departments the authenticated user may edit in a given department context; the
	 * topmost of them owns the fee transaction.
	 */
	@NonNull
	private final AuthenticatedContextualProvider<Department, List<Department>> editableDepartmentsAuthenticatedContextualProvider;
	@NonNull
	private final Provider<@NonNull Currency> defaultCurrencyProvider;

	@NonNull
	private final TransactionCreator transactionCreator;

	public DebtCreationResult addDebt(@NonNull LoanReadyNotice notice) {
		// TransactionTemplate rolls back when the callback throws, so an unknown loan state, a
		// missing reader role or a missing amount type leaves no partial booking; the callback's
		// result is returned as is.
		return readwriteTransactionTemplate.execute(status -> addDebtInTransaction(notice));
	}

	@NonNull
	private DebtCreationResult addDebtInTransaction(LoanReadyNotice notice) {
		User user = notice.waitingUser();
		// Only the first reader role active on the notice's department counts, and orElseThrow
		// raises NoSuchElementException when the user has none there.
		ReaderCategory rc = user.roleStreamOn(ReaderRole.class, notice.ctx()).map(ReaderRole::getReaderCategory).findFirst().orElseThrow();
		LoanCategory lc = notice.waitingLoan().getExemplar().getLoanCategory();
		UserCatLoanCatSetting setting = readerCatLoanCatSettingLoader.getByUserCatAndLoanCat(rc, lc);
		Double fee;
		// An UNPROCESSED_ORDER loan uses the ordering fee and an UNSENT_RESERVATION loan uses the
		// reservation fee; any other state aborts the transaction.
		if (LoanState.UNPROCESSED_ORDER.equals(notice.waitingLoan().getState())) {
			fee = setting.getOrderingFee();
		} else if (LoanState.UNSENT_RESERVATION.equals(notice.waitingLoan().getState())) {
			fee = setting.getReservationFee();
		} else {
			throw new IllegalStateException("Illegal state of loan: %s".formatted(notice.waitingLoan().getState()));
		}
		// A zero or negative fee creates no transaction, but the result still reports that fee as
		// the debt. A fee the setting lacks comes as zero.
		if (fee > 0d) {
			addReservationFeeDebt(user, fee, notice.currentAuth(), notice.ctx());
		}
		// BigDecimal.valueOf goes through the double's decimal string, so a fee of 30.5 becomes
		// exactly 30.5; the currency always comes from the default provider, not from the setting.
		return new DebtCreationResult(user, new Price(BigDecimal.valueOf(fee), defaultCurrencyProvider.get()));
	}

	private void addReservationFeeDebt(BasicUser user, double fee, @NonNull UserAuthentication currentAuth, Department ctx) {
		// The first amount type returned for category 2 is used, and Assert.notEmpty throws
		// IllegalArgumentException when there is none, which rolls back the outer transaction.
		List<AmountType> allTypesOfReservationCategory = amountTypeLoader.getAllByCategory(2);
		Assert.notEmpty(allTypesOfReservationCategory, "Neexistuje žádný typ poplatku pro rezervace!");
		AmountType reservationType = allTypesOfReservationCategory.getFirst();
		// The same topmost editable department is passed as both department arguments of the
		// command and as the department for creation.
		Department department = departmentAccessor.getMostTopDepartment(editableDepartmentsAuthenticatedContextualProvider.getOn(currentAuth, ctx));
		TransactionCreateCommand transactionCreateCommand =
				new TransactionCreateCommand(
						department,
						new UserTypedBilance(user, BigDecimal.valueOf(fee).negate(), reservationType),
						Instant.now(),
						currentAuth.getActiveUser(),
						department,
						null);
		transactionCreator.createWithoutSecurityCheck(List.of(transactionCreateCommand), department);
	}
}
