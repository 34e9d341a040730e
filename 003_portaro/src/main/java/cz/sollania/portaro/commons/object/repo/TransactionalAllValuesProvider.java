package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.object.AllValuesProvider;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.transaction.support.TransactionTemplate;

/**
 * Executes {@link AllValuesProvider#getAll()} in transaction
 *
 * @param <ITEM>           type of values provided by {@link AllValuesProvider}
 */
@RequiredArgsConstructor
public class TransactionalAllValuesProvider<ITEM> implements AllValuesProvider<ITEM> {

    /**
     * Delegated values provider executed in transaction
     */
    @NonNull
    private final AllValuesProvider<ITEM> delegate;

    /**
     * Transaction template
     */
    @NonNull
    private final TransactionTemplate transactionTemplate;

    /**
     * {@inheritDoc}
     */
    @Override
    public List<ITEM> getAll() {
        // Runs the delegate in one transaction; the result may be null if the delegate returns
        // null.
        return this.transactionTemplate.execute(status -> this.delegate.getAll());
    }
}
