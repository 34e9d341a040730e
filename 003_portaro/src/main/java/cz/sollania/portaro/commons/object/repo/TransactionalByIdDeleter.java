/*
 * Wraps another by-id deleter so that each deletion runs inside a transaction opened by the
 * TransactionTemplate, optionally running an extra action first. deleteById passes the id through
 * the template's callback to inTransaction, where the optional action and then the delegate's
 * delete run in the same transaction, so an unchecked exception from either rolls both back.
 */
package cz.sollania.portaro.commons.object.repo;

import jakarta.annotation.Nullable;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionTemplate;

@AllArgsConstructor
public class TransactionalByIdDeleter<ID> implements ByIdDeleter<ID> {

    @NonNull
    private final ByIdDeleter<ID> delegate;

    @NonNull
    private final TransactionTemplate transactionTemplate;

    /**
     * Optional step run inside the transaction before the delegate deletes; null means the delete
     * runs without it.
     */
    @Nullable
    private final Runnable transactionAuthAction;

    /**
     * Constructor for callers that need no pre-delete action; it leaves transactionAuthAction
     * null.
     */
    public TransactionalByIdDeleter(@NonNull ByIdDeleter<ID> delegate, @NonNull TransactionTemplate transactionTemplate) {
        this.delegate = delegate;
        this.transactionTemplate = transactionTemplate;
        this.transactionAuthAction = null;
    }

    @Override
    public void deleteById(@NonNull ID id) throws DataAccessException {
        transactionTemplate.executeWithoutResult(txStatus -> inTransaction(txStatus, id));
    }

    private void inTransaction(TransactionStatus txStatus, ID id) {
        if (transactionAuthAction != null) {
            transactionAuthAction.run();
        }
        delegate.deleteById(id);
    }

}
