/*
 * Checks which loan states can be cancelled, given five per-department switches passed to the
 * service. Orders and reservations follow those switches, a place on the waiting list can be
 * cancelled and a lent loan cannot. A last test checks that a numeric waiting-list position maps
 * to a loan state.
 */
package cz.sollania.portaro.loan.cancellation;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.loan.LoanState;

import org.junit.jupiter.api.Test;
import org.mockito.Mockito;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CancelabilityServiceImplTest {

    private final Department ctx = new Department(1, "Knihovna");

    /**
     * Only the fourth switch depends on the department, answering true for id 2 alone. Sent
     * reservations are the only case below whose result changes with the department.
     */
    private final CancelabilityServiceImpl service = new CancelabilityServiceImpl(
            department -> true,
            department -> false,
            department -> true,
            department -> department.getId() == 2,
            department -> false
    );

    /**
     * The loan is a mock that only reports its state, so the cancelability here is decided by the
     * state and the department switches.
     */
    private boolean cancelable(LoanState state, Department department) {
        Loan loan = Mockito.mock(Loan.class);
        Mockito.when(loan.getState()).thenReturn(state);
        return service.getCancelability(loan, department, Mockito.mock(UserAuthentication.class)).cancelable();
    }

    @Test
    void ordersAndReservationsFollowTheDepartmentSettings() {
        assertTrue(cancelable(LoanState.UNPROCESSED_ORDER, ctx));
        assertFalse(cancelable(LoanState.PROCESSED_ORDER, ctx));
        assertTrue(cancelable(LoanState.UNSENT_RESERVATION, ctx));
        assertFalse(cancelable(LoanState.SENT_RESERVATION, ctx));
        // The same sent reservation becomes cancelable once the department has id 2.
        assertTrue(cancelable(LoanState.SENT_RESERVATION, new Department(2, "Pobocka")));
    }

    @Test
    void queuedReservationIsAlwaysCancelableAndLentLoanNever() {
        // A waiting-list reservation is cancelable in a department whose sent-reservation switch
        // is off.
        assertTrue(cancelable(LoanState.ON_WAITING_LIST, ctx));
        assertFalse(cancelable(LoanState.LENT, ctx));
    }

    @Test
    void waitingListPositionsMapToOneState() {
        // Position 0 maps to LENT and position 3 to the waiting list; SENT_RESERVATION survives a
        // round trip through toCisReze and ofCisReze.
        assertEquals(LoanState.LENT, LoanState.ofCisReze(0));
        assertEquals(LoanState.ON_WAITING_LIST, LoanState.ofCisReze(3));
        assertEquals(LoanState.SENT_RESERVATION, LoanState.ofCisReze(LoanState.SENT_RESERVATION.toCisReze()));
    }
}
