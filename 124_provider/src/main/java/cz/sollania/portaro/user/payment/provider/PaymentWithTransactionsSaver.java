/*
 * Saves a payment through the wrapped saver and then acts on its state. A PAID payment with no
 * transactions yet gets one transaction per split amount, all created in one call. REFUNDED,
 * PARTIALLY_REFUNDED and CANCELED payments go to the refunder, while CREATED and TIMEOUTED ones
 * are only saved. The same payment object is returned.
 */
package cz.sollania.portaro.user.payment.provider;

import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.payment.Payment;
import cz.sollania.portaro.payment.PaymentState;
import cz.sollania.portaro.payment.TransactionCreateCommand;
import cz.sollania.portaro.payment.TransactionCreator;
import cz.sollania.portaro.payment.TransactionLoader;
import cz.sollania.portaro.payment.TransactionsRefunder;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Saves the payment and keeps its transactions in step with its state: a paid payment without
 * transactions gets them (its items split among the departments of the debts), a refunded or
 * cancelled one has them cancelled.
 */
@RequiredArgsConstructor
public class PaymentWithTransactionsSaver<PAYMENT extends Payment> implements Saver<PAYMENT, PAYMENT> {

    @NonNull private final TransactionLoader transactionLoader;
    @NonNull private final PaymentSplitterService paymentSplitterService;
    @NonNull private final TransactionCreator transactionCreator;
    @NonNull private final TransactionsRefunder transactionsRefunder;
    @NonNull private final Saver<? super PAYMENT, ?> paymentSaver;

    @Override
    public @NonNull PAYMENT save(@NonNull PAYMENT payment) {
        // Saving comes first, so transactions are created or refunded only after the payment
        // itself is stored.
        paymentSaver.save(payment);
        PaymentState state = payment.getState();
        // The empty check keeps a repeated save of a paid payment from creating its transactions
        // twice.
        if (state == PaymentState.PAID && transactionLoader.getAllByPayment(payment.getId()).isEmpty()) {
            // Each command books its amount on the department of its debt; when there is no
            // cashier, the payer is passed in its place.
            List<TransactionCreateCommand> commands = paymentSplitterService.split(payment).stream()
                    .map(amount -> new TransactionCreateCommand(
                            amount.getDepartment(),
                            amount,
                            payment.getPayDate(),
                            payment.getCashier() == null ? payment.getPayer() : payment.getCashier(),
                            payment.getDepartment(),
                            payment.getId()))
                    .toList();
            transactionCreator.createWithoutSecurityCheck(commands, payment.getDepartment());
        } else if (state == PaymentState.REFUNDED || state == PaymentState.PARTIALLY_REFUNDED || state == PaymentState.CANCELED) {
            transactionsRefunder.refund(payment);
        }
        return payment;
    }
}
