/*
 * Runs each delete of the wrapped deleter inside a programmatic Spring transaction opened by a
 * TransactionTemplate. The factory builds a template around a transaction manager with default
 * settings. withRequiresNewPropagation changes that template in place, so that later deletes each
 * run in their own new transaction.
 */
package cz.sollania.portaro.commons.object.repo;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * {@link Deleter} delete() metodu obali do transakce.
 */
@RequiredArgsConstructor
public class ProgrammaticalTransactionalDeleter<ENTITY> implements Deleter<ENTITY> {

    @NonNull
    private final Deleter<ENTITY> target;

    @NonNull
    private final TransactionTemplate transactionTemplate;

    public static <ENTITY> ProgrammaticalTransactionalDeleter<ENTITY> create(@NonNull Deleter<ENTITY> target, @NonNull PlatformTransactionManager transactionManager) {
        return new ProgrammaticalTransactionalDeleter<>(target, new TransactionTemplate(transactionManager));
    }

    /**
     * Nastavi propagaci nove transakce pro kazdy delete.
     */
    public ProgrammaticalTransactionalDeleter<ENTITY> withRequiresNewPropagation() {
        // This changes the shared template, so it affects every later delete on this instance, not
        // just the next one.
        transactionTemplate.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
        return this;
    }


    @Override
    public void delete(ENTITY entity) {
        // v transakci provede delete
        transactionTemplate.executeWithoutResult(txStatus -> inTransaction(txStatus, entity));
    }

    /**
     * The status is not used. A runtime exception from the target propagates out of the template,
     * which rolls the transaction back.
     */
    private void inTransaction(TransactionStatus txStatus, ENTITY entity) {
        target.delete(entity);
    }

}
