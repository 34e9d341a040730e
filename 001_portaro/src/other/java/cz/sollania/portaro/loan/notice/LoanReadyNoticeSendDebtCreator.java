/*
 * Charges the waiting reader a fee when an order or reservation becomes ready. addDebt looks up
 * the setting for the reader's category and the loan category of the loan's exemplar, then picks
 * the ordering or the reservation fee from the loan's state. Only for a positive fee does it call
 * addReservationFeeDebt, which chooses the amount type and department and saves a single debt
 * transaction.
 */
package cz.sollania.portaro.loan.notice;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.exemplar.loancategory.LoanCategory;
import cz.sollania.portaro.finance.AmountType;
import cz.sollania.portaro.finance.AmountTypeLoader;
import cz.sollania.portaro.loan.LoanState;
import cz.sollania.portaro.loan.ReaderCatLoanCatSettingLoader;
import cz.sollania.portaro.loan.UserCatLoanCatSetting;
import cz.sollania.portaro.payment.Transaction;
import cz.sollania.portaro.security.SecurityAccessor;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.role.reader.ReaderCategory;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.util.Assert;

@RequiredArgsConstructor
public class LoanReadyNoticeSendDebtCreator {

    private final @NonNull ReaderCatLoanCatSettingLoader readerCatLoanCatSettingLoader;
    private final @NonNull AmountTypeLoader amountTypeLoader;
    private final @NonNull Saver<List<Transaction>> transactionsSaver;
    private final @NonNull DepartmentAccessor departmentAccessor;
    private final @NonNull SecurityAccessor securityAccessor;

    public ActionResponse addDebt(LoanReadyNotice notice) {
        User waitingUser = notice.waitingUser();
        ReaderCategory rc = waitingUser.getReaderRole().getReaderCategory();
        LoanCategory lc = notice.waitingLoan().getExemplar().getLoanCategory();
        UserCatLoanCatSetting setting = readerCatLoanCatSettingLoader.getByUserCatAndLoanCat(rc, lc);
        Double fee;

        // Only these two states are accepted; any other state throws IllegalStateException before
        // anything is saved.
        if (LoanState.UNPROCESSED_ORDER.equals(notice.waitingLoan().getState())) {
            fee = setting.getOrderingFee();
        }
        else if (LoanState.UNSENT_RESERVATION.equals(notice.waitingLoan().getState())) {
            fee = setting.getReservationFee();
        }
        else {
            throw new IllegalStateException("Illegal state of loan: %s".formatted(notice.waitingLoan().getState()));
        }

        // A fee of zero or below creates no transaction. For a fee of 50.0, a transaction of -50.0
        // is saved and the message shows 50.0,- because %s prints the Double as is.
        if (fee > 0) {
            addReservationFeeDebt(waitingUser, fee, notice.currentAuth(), notice.currentDepartment());
            return new FinishedActionResponse(Texts.ofNative(String.format("Čtenáři %s byl vygenerován dluh %s,-", waitingUser.getPrintableName(), fee)));
        }
        return new FinishedActionResponse(Texts.ofNative("Čtenáři nebyl vygenerován žádný poplatek za rezervaci"));
    }

    private void addReservationFeeDebt(BasicUser user, double fee, @NonNull UserAuthentication currentAuth, Department currentDepartment) {
        // category 2 = reservation fees
        List<AmountType> allTypesOfReservationCategory = amountTypeLoader.getAllByCategory(2);
        // Spring's Assert.notEmpty throws IllegalArgumentException with this message when the
        // category has no amount types; otherwise the first type in the list is used.
        Assert.notEmpty(allTypesOfReservationCategory, "Neexistuje žádný typ poplatku pro rezervace!");
        AmountType reservationType = allTypesOfReservationCategory.get(0);

        // The debt is booked on the top-most of the departments that the current authentication
        // may edit in the current department's subtree.
        Department department = departmentAccessor.getMostTopDepartment(
                securityAccessor.getEditableTopDepartmentsInCurrentDepartmentSubtree(currentAuth, currentDepartment)
        );

        // The fee is negated, so the debt carries a negative amount, and the current
        // authentication's active user is passed alongside the debtor.
        Transaction debt = Transaction.createNewDebt(-fee, reservationType, user, currentAuth.getActiveUser(), department);
        transactionsSaver.save(List.of(debt));
    }
}
