/*
 * Decorates a Saver so that saving runs in a transaction from the TransactionTemplate and the
 * target's result is handed back.
 */
package cz.sollania.portaro.commons.object.repo;

import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.transaction.support.TransactionTemplate;

@RequiredArgsConstructor
public class TransactionalSaver<ENTITY,RET> implements Saver<ENTITY,RET> {

    @NonNull
    private final Saver<ENTITY,RET> target;

    @NonNull
    private final TransactionTemplate transactionTemplate;

    @Override
    @NonNull
    public RET save(@NonNull ENTITY entity) {
        // requireNonNull enforces the @NonNull return; a null from the target fails only after
        // execute has returned and the transaction has committed.
        return Objects.requireNonNull(transactionTemplate.execute((status) -> {
            return saveInTransaction(entity);
        }));
    }

    @NonNull
    private RET saveInTransaction(ENTITY entity) {
        return target.save(entity);
    }

}
