/*
 * Builds codebook loader builders whose providedBy wraps each all-values provider, so that its
 * getAll runs inside a transaction from the read-only transaction template factory.
 */
package cz.sollania.portaro.config;

import cz.sollania.portaro.commons.cache.CacheService;
import cz.sollania.portaro.commons.cache.StaticCacheFactory;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.tx.TransactionTemplateFactory;

import jakarta.persistence.EntityManager;

import lombok.NonNull;

import org.springframework.cache.CacheManager;

/**
 * Like its parent, but every load of all values of a built codebook runs in a transaction of the
 * given (read-only) transaction template factory.
 */
public class TransactionalCodebookLoaderBuilderFactory extends CodebookLoaderBuilderFactory {

    @NonNull private final EntityManager entityManager;
    @NonNull private final StaticCacheFactory staticCacheFactory;
    @NonNull private final CacheService cacheService;
    @NonNull private final CacheManager cacheManager;
    @NonNull private final TransactionTemplateFactory readonlyTransactionTemplateFactory;

    /**
     * The parent receives four of the dependencies; this class keeps its own copies of them
     * because create() passes them to each new builder.
     */
    public TransactionalCodebookLoaderBuilderFactory(@NonNull EntityManager entityManager, @NonNull StaticCacheFactory staticCacheFactory, @NonNull CacheService cacheService, @NonNull CacheManager cacheManager, @NonNull TransactionTemplateFactory readonlyTransactionTemplateFactory) {
        super(entityManager, staticCacheFactory, cacheService, cacheManager);
        this.entityManager = entityManager;
        this.staticCacheFactory = staticCacheFactory;
        this.cacheService = cacheService;
        this.cacheManager = cacheManager;
        this.readonlyTransactionTemplateFactory = readonlyTransactionTemplateFactory;
    }

    @Override
    public CodebookLoaderBuilder create() {
        // Each create() call makes a new anonymous builder, and only providedBy is overridden.
        return new CodebookLoaderBuilder(entityManager, staticCacheFactory, cacheService, cacheManager) {
            @Override
            public <E extends Identified<ID>, ID> ProvidedCodebookLoaderBuilder<E, ID> providedBy(@NonNull AllValuesProvider<E> allValuesProvider) {
                // The template is fetched from the factory on each load, and execute returns
                // getAll's result as the values; the transaction status argument is unused.
                return super.providedBy(() -> readonlyTransactionTemplateFactory.get().execute(_ -> allValuesProvider.getAll()));
            }
        };
    }
}
