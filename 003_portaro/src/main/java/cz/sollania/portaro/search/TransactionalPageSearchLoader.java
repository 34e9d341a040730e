/*
 * Decorator that sends each page load and count of the delegate through
 * TransactionTemplate.execute. The transaction commits when the callback returns and rolls back if
 * it throws a runtime exception.
 */
package cz.sollania.portaro.search;

import cz.sollania.portaro.sorting.SortingItem;

import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Runs each page and count query of the delegate in a transaction of the given template.
 */
@RequiredArgsConstructor
public class TransactionalPageSearchLoader<P extends SearchParams, ITEM, PAGING extends Paging> implements PageSearchLoader<P, ITEM, PAGING> {

    @NonNull
    private final PageSearchLoader<P, ITEM, PAGING> delegate;

    @NonNull
    private final TransactionTemplate transactionTemplate;

    @Override
    public Chunk<ITEM, PAGING> getPage(PAGING paging, @Nullable SortingItem customSorting, P params) {
        // execute may return null, so requireNonNull fails here instead of passing null on.
        return Objects.requireNonNull(transactionTemplate.execute(txStatus -> delegate.getPage(paging, customSorting, params)));
    }

    @Override
    public int getTotalElements(P params) {
        // The count comes back boxed; requireNonNull guards the unboxing to int.
        return Objects.requireNonNull(transactionTemplate.execute(txStatus -> delegate.getTotalElements(params)));
    }
}
