package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.object.Provider;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.transaction.support.TransactionTemplate;

/**
 * Executes {@link ProgrammaticalTransactionalProvider#target} action in transaction using {@link ProgrammaticalTransactionalProvider#transactionTemplate}.
 *
 * @param <RET> type of provided value
 */
@RequiredArgsConstructor
public class ProgrammaticalTransactionalProvider<RET> implements Provider<RET> {

    /**
     * Action executed in transaction
     */
    @NonNull
    private final Provider<RET> target;

    /**
     * Transaction template
     */
    @NonNull
    private final TransactionTemplate transactionTemplate;

    /**
     * Executes action in transaction
     *
     * @return transaction result
     */
    @Override
    public RET get() {
        // The target runs inside one transaction; TransactionTemplate.execute may return null when
        // the target does.
        return this.transactionTemplate.execute(status -> this.target.get());
    }
}
