/*
 * Tests the sign rules of AmountGroup sums for one reader's registration fee, and how a
 * Transaction looks after its amount is set to zero.
 */
package cz.sollania.portaro.payment;

import cz.sollania.portaro.commons.object.BasicNamedLabeledIdentified;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.finance.AmountGroup;
import cz.sollania.portaro.finance.AmountType;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.BasicUserImpl;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.mockito.Mockito;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AmountGroupTest {

    private final BasicUser reader = new BasicUserImpl(7, "Reader");
    private final AmountType registrationFee = new AmountType(5, "Registrace", new BasicNamedLabeledIdentified<>(5, "Poplatky"));

    @Test
    void registrationFeeDebtIsPaidOffOnlyWhenPaymentsCoverIt() {
        // Debt -150 plus payment 100 sums to -50, so the group is still negative.
        UserTypedBilance debt = new UserTypedBilance(reader, new BigDecimal("-150"), registrationFee);
        UserTypedBilance partialPayment = new UserTypedBilance(reader, new BigDecimal("100"), registrationFee);

        assertTrue(new AmountGroup<>(List.of(debt, partialPayment)).isNegative());

        // createContra of a -50 balance must give +50, since the next check finds the three
        // amounts summing to exactly zero.
        UserTypedBilance rest = UserTypedBilance.createContra(new UserTypedBilance(reader, new BigDecimal("-50"), registrationFee));
        AmountGroup<UserTypedBilance> all = new AmountGroup<>(List.of(debt, partialPayment, rest));
        assertEquals(0, all.getSum().signum());
        // A zero sum counts as positive or zero, so the debt reads as paid off.
        assertTrue(all.isPositiveOrZero());
    }

    @Test
    void cancelledDebtKeepsOwnerAndTypeWithZeroSum() {
        // The debt is built from a -150 balance given as a double.
        Transaction debt = Transaction.createNewFromAmount(new UserTypedBilance(reader, -150d, registrationFee), reader, Mockito.mock(Department.class));
        assertTrue(debt.isDebt());
        Transaction cancelled = debt.setToZero("smazan dluh");
        // With its amount at zero the transaction is neither debt nor payment, yet it keeps its
        // owner, type 5 and the new note.
        assertFalse(cancelled.isDebt());
        assertFalse(cancelled.isPayment());
        assertEquals(reader, cancelled.getOwner());
        assertEquals(5, cancelled.getTypeId());
        assertEquals("smazan dluh", cancelled.getNote());
    }
}
