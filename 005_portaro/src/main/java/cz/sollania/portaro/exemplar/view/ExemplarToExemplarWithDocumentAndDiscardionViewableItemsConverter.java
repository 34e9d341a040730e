/*
 * Both convert methods give the same result: the viewable-items variant ignores its extra
 * arguments and delegates to the plain one. Record ids and discardion ids are gathered from the
 * list without nulls or duplicates. Each set is loaded with one loader call, skipped when empty,
 * and looked up by id for each exemplar. The loaded records are removed from the record cache only
 * after the result list is built.
 */
package cz.sollania.portaro.exemplar.view;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.cache.CacheDeleter;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.ChunkingAllByIdsLoader;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.exemplar.ExemplarWithDocumentAndDiscardion;
import cz.sollania.portaro.exemplar.discard.Discardion;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.view.ViewableItemsTypedConverter;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

/**
 * Joins each exemplar with its document and its discardion. Documents and discardions of the whole
 * list are loaded in one batch each (matched back by id, order of the exemplars kept); loaded
 * documents are then dropped from the record cache, so a large list does not fill it.
 */
@RequiredArgsConstructor
public class ExemplarToExemplarWithDocumentAndDiscardionViewableItemsConverter implements
        ViewableItemsTypedConverter<Exemplar, ExemplarWithDocumentAndDiscardion>,
        Converter<List<Exemplar>, List<ExemplarWithDocumentAndDiscardion>> {

    @NonNull private final AllByIdsLoadable<Record, UUID> documentLoader;
    @NonNull private final CacheDeleter<Record> recordCache;
    @NonNull private final AllByIdsLoadable<Discardion, Long> discardionLoader;

    /**
     * Documents and discardions are loaded in chunks.
     */
    public static ExemplarToExemplarWithDocumentAndDiscardionViewableItemsConverter createChunkingAndCacheDeleting(
            @NonNull AllByIdsLoadable<Record, UUID> documentLoader,
            @NonNull CacheDeleter<Record> recordCache,
            @NonNull AllByIdsLoadable<Discardion, Long> discardionLoader) {
        // Only the two loaders are wrapped for chunking; the cache deleter is used as given.
        return new ExemplarToExemplarWithDocumentAndDiscardionViewableItemsConverter(
                ChunkingAllByIdsLoader.ofIdentified(documentLoader), recordCache, ChunkingAllByIdsLoader.ofIdentified(discardionLoader));
    }

    @Override
    public @NonNull List<ExemplarWithDocumentAndDiscardion> convert(@NonNull List<Exemplar> exemplars, @NonNull UserAuthentication currentAuth,
                                                                     @NonNull Department ctx, @NonNull Locale locale,
                                                                     @NonNull List<String> exportTypes, @NonNull Map<String, Object> additionalModel) {
        // Authentication, department, locale, export types and model are not used, so every caller
        // gets the same joined list.
        return convert(exemplars);
    }

    @Override
    public @NonNull List<ExemplarWithDocumentAndDiscardion> convert(@NonNull List<Exemplar> exemplars) {
        // Ten exemplars of two records give a list of two ids, so each record is requested once.
        List<UUID> recordIds = exemplars.stream().map(Exemplar::getRecordId).filter(Objects::nonNull).distinct().toList();
        // An empty id list skips the loader call entirely.
        List<Record> documents = recordIds.isEmpty() ? List.of() : documentLoader.getAllByIds(recordIds);
        List<Long> discardionIds = exemplars.stream().map(Exemplar::getDiscardionId).filter(Objects::nonNull).distinct().toList();
        List<Discardion> discardions = discardionIds.isEmpty() ? List.of() : discardionLoader.getAllByIds(discardionIds);

        // The lookups are made against the loaded lists, so the loader's result order does not
        // matter.
        List<ExemplarWithDocumentAndDiscardion> result = ListUtil.convertStrict(exemplars, exemplar -> new ExemplarWithDocumentAndDiscardion(
                exemplar,
                exemplar.getRecordId() == null ? null : ListUtil.getByIdOrNull(documents, exemplar.getRecordId()),
                exemplar.getDiscardionId() == null ? null : ListUtil.getByIdOrNull(discardions, exemplar.getDiscardionId())));

        // Only records actually returned by the loader are removed from the cache. The result
        // keeps its own references to them, so the returned objects still hold their documents.
        documents.forEach(recordCache::deleteFromCache);
        return result;
    }
}
