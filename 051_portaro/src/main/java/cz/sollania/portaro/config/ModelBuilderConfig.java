/*
 * Registers the codebook loader builder factories and the cached codebook assembly as Spring
 * beans. The factory beans share the same entity manager, static cache factory, cache service and
 * cache manager, and the assembly receives the cache service and static cache factory.
 */
package cz.sollania.portaro.config;

import cz.sollania.portaro.commons.cache.CacheService;
import cz.sollania.portaro.commons.cache.StaticCacheFactory;
import cz.sollania.portaro.tx.TransactionTemplateFactory;

import jakarta.persistence.EntityManager;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.cache.CacheManager;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor
public class ModelBuilderConfig {

    @NonNull
    private final EntityManager entityManager;
    @NonNull
    private final StaticCacheFactory staticCacheFactory;
    @NonNull
    private final CacheService cacheService;
    @NonNull
    private final CacheManager cacheManager;
    @NonNull
    private final TransactionTemplateFactory readonlyTransactionTemplateFactory;

    @Bean
    public CodebookLoaderBuilderFactory codebookLoaderBuilderFactory() {
        return new CodebookLoaderBuilderFactory(entityManager, staticCacheFactory, cacheService, cacheManager);
    }

    /**
     * This bean has the same declared type as codebookLoaderBuilderFactory but is built as the
     * transactional variant, which also receives the injected transaction template factory.
     * Because two beans share one type, an injection point has to pick between them by bean name
     * or qualifier.
     */
    @Bean
    public CodebookLoaderBuilderFactory transactionalCodebookLoaderBuilderFactory() {
        return new TransactionalCodebookLoaderBuilderFactory(entityManager, staticCacheFactory, cacheService, cacheManager, readonlyTransactionTemplateFactory);
    }

    @Bean
    public CachedCodebookAssembly codebookAssembler() {
        return new CachedCodebookAssembly(cacheService, staticCacheFactory);
    }

}
