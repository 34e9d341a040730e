/*
 * Checks that a renewal request relaxes reader restrictions differently by who renews. When the
 * active user is the borrower, only the exceptions the department settings allow are granted.
 * Another active user, taken to be a librarian, gets all three allowances.
 */
package cz.sollania.portaro.loan.renewal;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.User;

import org.junit.jupiter.api.Test;
import org.mockito.Mockito;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RenewalAppserverRequestCreatorTest {

    private final Department ctx = new Department(1, "Knihovna");

    /**
     * The borrower has id 10 and the active user takes the given id; whether the two match decides
     * which branch create takes.
     */
    private RenewalAppserverRequestCreator.RenewalAppserverRequest request(int renewingUserId) {
        RenewalAppserverRequestCreator creator = new RenewalAppserverRequestCreator();
        // The department forbids readers from renewing delayed loans but allows readers with
        // debts.
        creator.setRenewalByReaderOfDelayedLoansAllowed(department -> false);
        creator.setRenewalByReaderWithDebtsAllowed(department -> true);
        BasicUser lender = Mockito.mock(BasicUser.class);
        Mockito.when(lender.getId()).thenReturn(10);
        Loan loan = Mockito.mock(Loan.class);
        Mockito.when(loan.getUser()).thenReturn(lender);
        Mockito.when(loan.getLoanRealizationId()).thenReturn(55);
        User active = Mockito.mock(User.class);
        Mockito.when(active.getId()).thenReturn(renewingUserId);
        UserAuthentication auth = Mockito.mock(UserAuthentication.class);
        Mockito.when(auth.getActiveUser()).thenReturn(active);
        return creator.create(new RenewalCommand(loan, ctx, ctx, auth));
    }

    @Test
    void readerRenewingOwnLoanGetsOnlyTheExceptionsTheDepartmentAllows() {
        // Id 10 equals the borrower's id, so the settings apply: delayed renewals are refused,
        // debtors are allowed, and expired readers are refused.
        var byReader = request(10);
        assertFalse(byReader.delayedLoanAllowed());
        assertTrue(byReader.debtorAllowed());
        assertFalse(byReader.expiredReaderAllowed());
    }

    @Test
    void librarianRenewsWithoutTheReaderRestrictions() {
        // Id 99 differs from the borrower's, so every allowance is granted regardless of the
        // settings.
        var byLibrarian = request(99);
        assertTrue(byLibrarian.delayedLoanAllowed());
        assertTrue(byLibrarian.debtorAllowed());
        assertTrue(byLibrarian.expiredReaderAllowed());
    }
}
