/*
 * Builds the record loading chain. An uncached JDBC loader maps document and authority rows with
 * rich row mappers, and those mappers resolve fonds and statuses through the injected codebooks.
 * Two cached loaders, one plain and one kinded, wrap that loader and share the recordCache() bean.
 * The cache registers a cleaner with CacheService so that it can be flushed from outside.
 */
package cz.sollania.portaro.config;

import cz.sollania.portaro.commons.cache.CacheService;
import cz.sollania.portaro.commons.cache.DynamicCache;
import cz.sollania.portaro.commons.cache.GuavaTimedDynamicCache;
import cz.sollania.portaro.commons.object.BasicIdentified;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.record.CachedInternalRecordLoader;
import cz.sollania.portaro.record.CachedKindedInternalRecordLoader;
import cz.sollania.portaro.record.InternalRecordLoader;
import cz.sollania.portaro.record.KindedInternalRecordLoader;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordStatus;
import cz.sollania.portaro.record.SpringDbAllDatabasedRichRecordsByIdsLoader;
import cz.sollania.portaro.record.SpringDbKindedAllDatabasedRecordsByIdsLoader;
import cz.sollania.portaro.record.authority.RichAuthorityRowMapper;
import cz.sollania.portaro.record.document.RichDocumentRowMapper;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.sql.generator.QueryFactory;

import java.time.Duration;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

@Configuration
@AllArgsConstructor
public class InternalRecordLoadConfig {

    @NonNull
    private final NamedParameterJdbcOperations notAutoCommittingJdbcTemplate;

    @NonNull
    private final QueryFactory queryFactory;

    @NonNull
    private final Codebook<Fond, Integer> fondLoader;

    @NonNull
    private final Codebook<RecordStatus, Integer> recordStatusLoader;

    @NonNull
    private final CacheService cacheService;

    @Bean
    public SpringDbAllDatabasedRichRecordsByIdsLoader uncachedInternalRecordAllByIdsLoader() {
        // Each rich row mapper is typed for a specific record kind. Casting through the raw type
        // lets both mappers be passed where RowMapper<Record> is expected.
        RowMapper<Record> documentRowMapper = (RowMapper) new RichDocumentRowMapper(fondLoader, recordStatusLoader);
        RowMapper<Record> authorityRowMapper = (RowMapper) new RichAuthorityRowMapper(fondLoader, recordStatusLoader);
        return new SpringDbAllDatabasedRichRecordsByIdsLoader(notAutoCommittingJdbcTemplate, queryFactory, documentRowMapper, authorityRowMapper);
    }

    @Bean
    public InternalRecordLoader internalRecordAllByIdsLoader() {
        return new CachedInternalRecordLoader(recordCache(), uncachedInternalRecordAllByIdsLoader());
    }

    @Bean
    public KindedInternalRecordLoader kindedInternalRecordAllByIdsLoader() {
        // The kinded loader runs its own query and delegates record loading to the shared uncached
        // loader. Results then go into the same cache as the plain loader.
        return new CachedKindedInternalRecordLoader(recordCache(),
                new SpringDbKindedAllDatabasedRecordsByIdsLoader(uncachedInternalRecordAllByIdsLoader(), notAutoCommittingJdbcTemplate, queryFactory)
        );
    }

    @Bean
    public DynamicCache<Record> recordCache() {
        // Entries are keyed by record id and expire ten seconds after being written.
        GuavaTimedDynamicCache<Record> bean = new GuavaTimedDynamicCache<>(BasicIdentified::getId, Duration.ofSeconds(10), false);
        // The cleaner is registered under the name "Record", so clearing that cache through
        // CacheService empties this instance.
        cacheService.registerCleaner(Record.class.getSimpleName(), bean::clear);
        return bean;
    }

}
