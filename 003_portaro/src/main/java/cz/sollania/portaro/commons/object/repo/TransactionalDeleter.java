/*
 * Decorates another Deleter so that each entity is deleted inside a transaction opened by the
 * TransactionTemplate; inTransaction receives the status but only forwards the entity.
 */
package cz.sollania.portaro.commons.object.repo;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionTemplate;

@RequiredArgsConstructor
public class TransactionalDeleter<ENTITY> implements Deleter<ENTITY> {

    @NonNull
    private final Deleter<ENTITY> target;

    @NonNull
    private final TransactionTemplate transactionTemplate;

    @Override
    public void delete(ENTITY entity) {
        // An unchecked exception thrown by the target rolls the transaction back and reaches the
        // caller.
        transactionTemplate.executeWithoutResult((txStatus) -> {
            inTransaction(txStatus, entity);
        });
    }

    private void inTransaction(TransactionStatus txStatus, ENTITY entity) {
        target.delete(entity);
    }

}
