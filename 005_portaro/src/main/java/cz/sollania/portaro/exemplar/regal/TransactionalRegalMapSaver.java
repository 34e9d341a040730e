/*
 * Decorator that passes each write to the target saver inside
 * TransactionTemplate.executeWithoutResult. The target's statement and its follow-up work, such as
 * cache clearing in the database saver, run in one transaction. A runtime exception from the
 * target rolls the transaction back and reaches the caller.
 */
package cz.sollania.portaro.exemplar.regal;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.transaction.support.TransactionTemplate;

/**
 * Runs each write of the target saver in its own transaction.
 */
@RequiredArgsConstructor
public class TransactionalRegalMapSaver implements RegalMapSaver {

    @NonNull private final RegalMapSaver target;
    @NonNull private final TransactionTemplate transactionTemplate;

    @Override
    public void save(@NonNull RegalMap regalMap) {
        transactionTemplate.executeWithoutResult(status -> target.save(regalMap));
    }

    @Override
    public void update(@NonNull RegalMap regalMap) {
        transactionTemplate.executeWithoutResult(status -> target.update(regalMap));
    }

    @Override
    public void deleteById(@NonNull String id) {
        transactionTemplate.executeWithoutResult(status -> target.deleteById(id));
    }
}
