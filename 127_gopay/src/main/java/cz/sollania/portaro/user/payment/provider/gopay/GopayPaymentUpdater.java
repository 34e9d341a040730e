/*
 * Refreshes a stored GoPay payment by asking GoPay for its current status, mapping that status
 * onto the local PaymentState and saving the payment only when the state actually changed. The
 * remote fetch, the comparison and the save all run inside one read-write transaction, and the
 * method is synchronized, so concurrent calls on the same updater instance are handled one at a
 * time.
 */
package cz.sollania.portaro.user.payment.provider.gopay;

import cz.gopay.api.v3.model.payment.Payment;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.context.AuthenticatedSubjectUpdater;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.payment.PaymentSaveCommand;
import cz.sollania.portaro.payment.PaymentState;

import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.transaction.support.TransactionTemplate;

@RequiredArgsConstructor
@Slf4j
public class GopayPaymentUpdater implements AuthenticatedSubjectUpdater<GopayPayment, Department> {

  @NonNull
  private final GopayTemplate gopayTemplate;

  @NonNull
  private final Saver<PaymentSaveCommand<GopayPayment>, GopayPayment> gopayPaymentSaver;

  @NonNull
  private final TransactionTemplate readwriteTransactionTemplate;

  @Override
  public synchronized @NonNull GopayPayment update(@NonNull GopayPayment payment, @NonNull Department ctx, @NonNull UserAuthentication currentAuth) {
    // TransactionTemplate.execute is declared as possibly returning null, while both branches of
    // the callback return a payment, so the check only guards that contract.
    return Objects.requireNonNull(
        readwriteTransactionTemplate.execute(status -> {
          // Credentials and API URL are chosen by the payment's own department, not by ctx, which
          // is only passed on to the saver.
          var gopayPayment = gopayTemplate.getPaymentState(payment.getGopayPaymentId(), payment.getDepartment());
          log.info("Successfully fetched gopay payment {}", gopayPayment);
          var newState = mapState(gopayPayment.getState());
          // Read before setNewState so the log can show the old-to-new transition.
          var oldState = payment.getState();
          // The flag returned by setNewState alone decides whether a save happens.
          var stateChanged = payment.setNewState(newState);
          if (stateChanged) {
            var savedPayment = gopayPaymentSaver.save(new PaymentSaveCommand<>(payment, ctx, currentAuth));
            log.info("Payment {} state {} changed to {}", savedPayment.getId(), oldState, savedPayment.getState());
            return savedPayment;
          }
          else {
            log.info("Payment {} state {} unchanged", payment.getId(), payment.getState());
            // Nothing is saved, so the caller gets back the same instance it passed in.
            return payment;
          }
        })
    );
  }

  /**
   * CREATED, PAYMENT_METHOD_CHOSEN and AUTHORIZED all collapse to CREATED, e.g. an AUTHORIZED
   * payment stays CREATED locally until GoPay reports PAID. The switch has no default, so a
   * constant not listed here makes it throw instead of returning a state.
   */
  private PaymentState mapState(Payment.SessionState goState) {
    return switch (goState) {
      case CREATED, PAYMENT_METHOD_CHOSEN, AUTHORIZED -> PaymentState.CREATED;
      case PAID -> PaymentState.PAID;
      case CANCELED -> PaymentState.CANCELED;
      case TIMEOUTED -> PaymentState.TIMEOUTED;
      case REFUNDED -> PaymentState.REFUNDED;
      case PARTIALLY_REFUNDED -> PaymentState.PARTIALLY_REFUNDED;
    };
  }

}
