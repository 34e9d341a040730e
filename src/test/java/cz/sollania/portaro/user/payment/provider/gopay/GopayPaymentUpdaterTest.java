/*
 * Drives GopayPaymentUpdater.update with a mocked gateway and saver, checking which gateway
 * session states move a CREATED payment to PAID and when the saver is called. Each test builds a
 * created payment with id 1149 and gateway id 3000000001, holding two fee items of 30 and 20, then
 * scripts getPaymentState for that gateway id. The updater's transaction template runs the
 * callback directly, so no transaction manager is needed and exceptions from the callback reach
 * the test unchanged.
 */
package cz.sollania.portaro.user.payment.provider.gopay;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.BasicNamedLabeledIdentified;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.finance.AmountGroup;
import cz.sollania.portaro.finance.AmountType;
import cz.sollania.portaro.payment.BasicPayCommand;
import cz.sollania.portaro.payment.PaymentBasic;
import cz.sollania.portaro.payment.PaymentSaveCommand;
import cz.sollania.portaro.payment.PaymentState;
import cz.sollania.portaro.payment.UserTypedBilance;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.BasicUserImpl;
import cz.gopay.api.v3.model.payment.Payment;

import java.math.BigDecimal;
import java.time.Instant;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.mockito.Mockito;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

/** State changes of a GoPay payment from the gateway's state (behind the licence check of the gateway). */
class GopayPaymentUpdaterTest {

    /**
     * JUnit Jupiter creates a new test instance for each test method by default, so every test
     * gets fresh mocks and a fresh updater.
     */
    private final Department department = Mockito.mock(Department.class);
    private final UserAuthentication auth = Mockito.mock(UserAuthentication.class);
    private final GopayTemplate gateway = Mockito.mock(GopayTemplate.class);
    @SuppressWarnings("unchecked")
    private final Saver<PaymentSaveCommand<GopayPayment>, GopayPayment> saver = Mockito.mock(Saver.class);
    private final GopayPaymentUpdater updater = new GopayPaymentUpdater(gateway, saver, inline());

    @Test
    void aPaymentAuthorizedButNotPaidAtTheGatewayStaysCreatedAndIsNotSaved() {
        GopayPayment payment = createdPayment();
        // AUTHORIZED alone is expected not to count as paid.
        gatewayAnswers(Payment.SessionState.AUTHORIZED);

        // assertSame requires update to hand back the very instance it got when nothing changes.
        assertSame(payment, updater.update(payment, department, auth));
        assertEquals(PaymentState.CREATED, payment.getState());
        verify(saver, never()).save(any());
    }

    @Test
    void aPaymentPaidAtTheGatewayIsPaidAndSavedOnce() {
        GopayPayment payment = createdPayment();
        gatewayAnswers(Payment.SessionState.PAID);
        // The saver returns the payment carried in the save command it receives, so the test can
        // read the state from update's result.
        when(saver.save(any())).thenAnswer(invocation -> ((PaymentSaveCommand<?>) invocation.getArgument(0)).payment());

        GopayPayment updated = updater.update(payment, department, auth);
        assertEquals(PaymentState.PAID, updated.getState());
        assertNotNull(updated.getPayDate());
        // The expected command is compared by equals with one built from the original payment,
        // department and auth.
        verify(saver).save(new PaymentSaveCommand<>(payment, department, auth));

        // a later notification of the same state changes nothing
        updater.update(updated, department, auth);
        // times(1) counts saves across both update calls while the gateway still answers PAID, so
        // the second call on an already PAID payment must not save again.
        verify(saver, Mockito.times(1)).save(any());
    }

    @Test
    void aPaymentTheGatewayDoesNotKnowIsNotChanged() {
        GopayPayment payment = createdPayment();
        // The gateway throws for this id, and the updater is expected to let the exception
        // propagate, keep the state CREATED and not save.
        when(gateway.getPaymentState(3000000001L, department)).thenThrow(new RuntimeException("Cannot get payment status, errors: [Error 404 Payment not found null]"));

        assertThrows(RuntimeException.class, () -> updater.update(payment, department, auth));
        assertEquals(PaymentState.CREATED, payment.getState());
        verify(saver, never()).save(any());
    }

    private GopayPayment createdPayment() {
        BasicUser reader = new BasicUserImpl(1100, "Py py1");
        AmountType fee = new AmountType(1100, "Py reminder fee", new BasicNamedLabeledIdentified<>(1, "Poplatky"));
        AmountGroup<UserTypedBilance> items = new AmountGroup<>(List.of(
                new UserTypedBilance(reader, new BigDecimal("30"), fee),
                new UserTypedBilance(reader, new BigDecimal("20"), fee)));
        PaymentBasic payment = new PaymentBasic(new BasicPayCommand("gateway-gopay", reader, null, department, items), Instant.now());
        // The id is set after construction, and the GopayPayment pairs the basic payment with the
        // id 3000000001 that gatewayAnswers stubs.
        payment.setId(1149);
        return new GopayPayment(payment, 3000000001L);
    }

    private void gatewayAnswers(Payment.SessionState state) {
        Payment gopayPayment = new Payment();
        gopayPayment.setId(3000000001L);
        gopayPayment.setState(state);
        // Only calls with exactly this id and department are stubbed; any other arguments get
        // Mockito's default null.
        when(gateway.getPaymentState(3000000001L, department)).thenReturn(gopayPayment);
    }

    /** A transaction template that runs its callback in place (no transaction manager). */
    private static TransactionTemplate inline() {
        return new TransactionTemplate() {
            @Override
            public <T> T execute(TransactionCallback<T> action) {
                // The callback receives a null TransactionStatus, so this works only while the
                // updater's callback leaves the status untouched; nothing is committed or rolled
                // back.
                return action.doInTransaction(null);
            }
        };
    }
}
