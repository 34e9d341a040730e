/*
 * Wraps a loader of single items and lists so that both lookups run, each in its own transaction,
 * through the TransactionTemplate.
 */
package cz.sollania.portaro.commons.object.repo;

import java.util.List;
import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.transaction.support.TransactionTemplate;

@RequiredArgsConstructor
public class TransactionalIdAndIdsLoadable<E,ID> implements IdAndIdsLoadable<E,ID> {

    @NonNull
    private final IdAndIdsLoadable<E,ID> delegate;

    @NonNull
    private final TransactionTemplate transactionTemplate;

    @Override
    public E getById(@NonNull ID id) throws ItemNotFoundException {
        // execute may return null; requireNonNull turns a null result into a NullPointerException,
        // so callers get an item or an exception.
        return Objects.requireNonNull(transactionTemplate.execute(txStatus -> delegate.getById(id)));
    }

    @Override
    public List<E> getAllByIds(@NonNull List<ID> ids) {
        // The list result gets the same null check.
        return Objects.requireNonNull(transactionTemplate
            .execute(txStatus -> delegate.getAllByIds(ids)));
    }

}
