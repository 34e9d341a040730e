/*
 * Zeroes the transactions of a refunded payment inside one database transaction. It loads the
 * payment's transactions, sets each non-zero one to zero with the refund note, and saves them
 * together in a single save call.
 */
package cz.sollania.portaro.payment;

import cz.sollania.portaro.commons.object.repo.Saver;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.transaction.support.TransactionTemplate;

/**
 * Cancels the transactions booked by a refunded payment: their sums go to zero, with a note.
 */
@RequiredArgsConstructor
public class TransactionsRefunder {

    public static final String REFUND_NOTE = "Platba refundována";

    @NonNull private final Saver<List<Transaction>, List<Transaction>> transactionsSaver;
    @NonNull private final TransactionLoader transactionLoader;
    @NonNull private final TransactionTemplate transactionTemplate;

    public List<Transaction> refund(@NonNull Payment payment) {
        return transactionTemplate.execute(_ -> {
            // Transactions already at zero are skipped, so refunding the same payment again
            // changes nothing.
            List<Transaction> refunded = transactionLoader.getAllByPayment(payment.getId()).stream()
                    .filter(Transaction::isNotZero)
                    .map(transaction -> transaction.setToZero(REFUND_NOTE))
                    .toList();
            // With nothing to change, the saver is not called and the empty list is returned.
            if (refunded.isEmpty()) {
                return refunded;
            }
            return transactionsSaver.save(refunded);
        });
    }
}
