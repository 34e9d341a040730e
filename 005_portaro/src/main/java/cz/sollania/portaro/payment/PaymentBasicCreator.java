package cz.sollania.portaro.payment;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;

import java.time.Instant;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import org.jspecify.annotations.Nullable;

import org.springframework.transaction.support.TransactionTemplate;

/**
 * Creates payments of pay commands, with ids from the generator, and saves them.
 */
@RequiredArgsConstructor
public class PaymentBasicCreator {

    @NonNull private final ContextualProvider<Department, @NonNull Integer> paymentIdGenerator;
    @NonNull private final TransactionTemplate transactionTemplate;
    @NonNull private final Saver<Payment, Payment> paymentSaver;

    /**
     * New payment (state CREATED, with its id), not saved: the provider saves it with its own data.
     */
    public Payment createInstance(@NonNull PayCommand command, @Nullable Instant createDate) {
        PaymentBasic payment = new PaymentBasic(command, createDate == null ? Instant.now() : createDate);
        payment.setId(paymentIdGenerator.getOn(command.department()));
        return payment;
    }

    /**
     * Payment already paid (cash, terminal): saved in state PAID, with its transactions.
     */
    public Payment createPaidPayment(@NonNull PayCommand command) {
        return transactionTemplate.execute(_ -> {
            PaymentBasic payment = new PaymentBasic(command, Instant.now());
            payment.setId(paymentIdGenerator.getOn(command.department()));
            payment.setNewState(PaymentState.PAID);
            return paymentSaver.save(payment);
        });
    }
}
