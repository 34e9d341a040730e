/*
 * Resets a transaction by saving a copy with a zero sum and RESET_NOTE inside the transaction
 * template, then returns the copy as saved.
 */
package cz.sollania.portaro.payment;

import cz.sollania.portaro.commons.object.repo.Saver;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.transaction.support.TransactionTemplate;

/**
 * "Deletes" a transaction by setting its sum to zero (the row stays, with a note).
 */
@RequiredArgsConstructor
public class TransactionDeleter {

    public static final String RESET_NOTE = "Transakce zrušena";

    @NonNull private final Saver<List<Transaction>, List<Transaction>> transactionsSaver;
    @NonNull private final TransactionTemplate transactionTemplate;

    /**
     * Transaction is immutable, so the passed one is left unchanged and the caller must use the
     * returned copy. With a zero sum, both isDebt and isPayment are false.
     */
    public Transaction processTransactionReset(@NonNull Transaction transaction) {
        return transactionTemplate.execute(_ -> transactionsSaver.save(List.of(transaction.setToZero(RESET_NOTE))).getFirst());
    }
}
