/*
 * Runs each getById of the wrapped loader inside a transaction through TransactionTemplate.execute
 * and returns the delegate's result unchanged; exceptions from the delegate propagate out of
 * execute.
 */
package cz.sollania.portaro.commons.object.repo;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.transaction.support.TransactionTemplate;

@RequiredArgsConstructor
public class TransactionalByIdLoadable<E,ID> implements ByIdLoadable<E,ID> {

    @NonNull
    private final ByIdLoadable<E,ID> delegate;

    @NonNull
    private final TransactionTemplate transactionTemplate;

    @Override
    public E getById(@NonNull ID id) throws ItemNotFoundException {
        return transactionTemplate.execute(status -> delegate.getById(id));
    }

}
