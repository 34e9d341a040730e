/*
 * Implements a Spring transaction manager that never opens a real transaction. getTransaction
 * hands back a fresh status object whose operations do nothing, and commit and rollback only print
 * a line to standard output, so code written against transaction templates can run without any
 * transactional resource behind it.
 */
package cz.sollania.portaro.tx;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionException;
import org.springframework.transaction.TransactionStatus;

public class DummyTransactionManager implements PlatformTransactionManager {

    @Override
    public TransactionStatus getTransaction(TransactionDefinition definition) throws TransactionException {
        // A new anonymous status is built on each call and keeps no state: it stays not completed
        // and not rollback-only whatever is called on it, and createSavepoint returns null.
        return new TransactionStatus() {
            @Override
            public Object createSavepoint() throws TransactionException {
                return null;
            }

            @Override
            public void rollbackToSavepoint(Object savepoint) throws TransactionException {

            }

            @Override
            public void releaseSavepoint(Object savepoint) throws TransactionException {

            }

            @Override
            public boolean isCompleted() {
                return false;
            }

            @Override
            public void setRollbackOnly() {

            }

            @Override
            public boolean isRollbackOnly() {
                return false;
            }
        };
    }

    @Override
    public void commit(TransactionStatus status) throws TransactionException {
        // Nothing is written or undone here, and the status passed in is ignored; the printed line
        // is the only effect of commit, as it is of rollback below.
        System.out.println("Committing transaction...");
    }

    @Override
    public void rollback(TransactionStatus status) throws TransactionException {
        System.out.println("Rolling back transaction...");
    }
}
