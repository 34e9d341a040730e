/*
 * Assembles data-access objects for models: JPA-backed loaders by ID, search loaders delegated to
 * the search loader builder factory, table write generators, and soft or hard deleters. The
 * builder methods return inner (non-static) builder classes, and these read the enclosing
 * instance's entity manager, cache service and DML appserver service when build() runs. Writes and
 * deletes follow one path: a converter turns the model into an entity, and a JPA table write
 * generator built from the Hibernate metadata produces the table write. The DML appserver service
 * is then handed that generator, together with cleaners for the cache names registered on the
 * builder.
 */
package cz.sollania.portaro.config;

import cz.sollania.portaro.appserver.GenericTableWriteSaver;
import cz.sollania.portaro.appserver.SimpleHardDeleterAppserver;
import cz.sollania.portaro.appserver.dml.DmlAppserverService;
import cz.sollania.portaro.appserver.dml.HardDeleteTableWriteGeneratorJpa;
import cz.sollania.portaro.appserver.dml.HibernateMetadataExtractor;
import cz.sollania.portaro.appserver.dml.MetadataExtractorIntegrator;
import cz.sollania.portaro.appserver.dml.PreConvertingTableWriteGenerator;
import cz.sollania.portaro.appserver.dml.SaveTableWriteGeneratorJpa;
import cz.sollania.portaro.appserver.dml.TableWriteGenerator;
import cz.sollania.portaro.commons.cache.AllCacheObjectIgnoringCleanerAdapter;
import cz.sollania.portaro.commons.cache.CacheService;
import cz.sollania.portaro.commons.convert.EToEConverter;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.SoftDeletable;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadableConverting;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.object.repo.SoftDeleterBySaver;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.database.IdAndIdsLoadableJpa;
import cz.sollania.portaro.search.PageSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.SearchParams;
import cz.sollania.portaro.search.config.SearchLoaderBuilder;
import cz.sollania.portaro.search.config.SearchLoaderBuilderFactory;

import jakarta.persistence.EntityManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;

/**
 * Tato třída umožňuje sestavovat nahrávače, vyhledávací nahrávače a mazače modelů.
 */
@RequiredArgsConstructor
public class ModelBeanBuilder {

    @NonNull
    private final EntityManager entityManager;
    @NonNull
    private final CacheService cacheService;
    @NonNull
    private final DmlAppserverService dmlAppserverService;
    @NonNull
    private final SearchLoaderBuilderFactory searchLoaderBuilderFactory;

    /**
     * Vytvoří nahrávač entit podle ID, který je nahrává z databáze přes JPA.
     *
     * @param entityClass Třída k nahrávání.
     * @param <ENTITY>    Entita.
     * @param <ID>        ID entity.
     * @return Nahrávač entit.
     */
    public <ENTITY extends Identified<ID>, ID> IdAndIdsLoadable<ENTITY, ID> allByIdsLoader(Class<ENTITY> entityClass) {
        // A new SimpleJpaRepository over the shared entity manager is created on each call, and
        // entities are loaded directly with no conversion.
        return new IdAndIdsLoadableJpa<>(new SimpleJpaRepository<>(entityClass, entityManager));
    }

    /**
     * Jiná implementace nahrávače.
     * Tento nahrává z databáze DTO a převádí je na modely.
     *
     * @param dtoClass                    Nahrávané DTO.
     * @param modelsFromDtosConverter     Převodník DTO na model.
     * @param <MODEL>                     Model, který vrací nahrávač.
     * @param <DTO>                       DTO, ze kterého jsou dělány modely.
     * @param <ID>                        ID modelů i DTO.
     * @return Builder nahrávače modelů.
     */
    public <MODEL extends Identified<ID>, DTO extends Identified<ID>, ID> AllByIdsLoaderBuilder<MODEL, DTO, ID, ID> allByIdsLoader(Class<DTO> dtoClass, Converter<List<? extends DTO>, List<MODEL>> modelsFromDtosConverter) {
        // Both the builder's ID and DTO_ID parameters are bound to ID here, so an EToEConverter
        // from ID to ID is passed as the ID converter.
        return new AllByIdsLoaderBuilder<>(dtoClass, modelsFromDtosConverter, EToEConverter.<ID>create());
    }

    /**
     * This method and the next two are plain delegations to the search loader builder factory.
     */
    public <PARAMS extends SearchParams, ID> SearchLoaderBuilder<PARAMS, ID> idSearchLoader(Supplier<PARAMS> newParamsCreator, PageSearchLoader<PARAMS, ID, RangePaging> modelIdSearchLoader) {
        return searchLoaderBuilderFactory.idSearchLoader(newParamsCreator, modelIdSearchLoader);
    }

    public <PARAMS extends SearchParams, MODEL> SearchLoaderBuilder<PARAMS, MODEL> searchLoader(Supplier<PARAMS> newParamsCreator, PageSearchLoader<PARAMS, MODEL, RangePaging> modelSearchLoader) {
        return searchLoaderBuilderFactory.searchLoader(newParamsCreator, modelSearchLoader);
    }

    /**
     * Combines a search that yields IDs with a loader that turns those IDs into models.
     */
    public <PARAMS extends SearchParams, MODEL extends Identified<ID>, ID> SearchLoaderBuilder<PARAMS, MODEL> modelSearchLoaderByIdSearchLoader(
            Supplier<PARAMS> newParamsCreator,
            PageSearchLoader<PARAMS, ID, RangePaging> modelIdSearchLoader,
            AllByIdsLoadable<MODEL, ID> objectsByIdsLoader
    ) {
        return searchLoaderBuilderFactory.modelSearchLoaderByIdSearchLoader(newParamsCreator, modelIdSearchLoader, objectsByIdsLoader);
    }

    /**
     * Vytvoří builder mazače, který model soft-smaže uložením převedené entity.
     *
     * @param dtoClass           Třída entity.
     * @param <MODEL>            Model k mazání.
     * @param <ENTITY>           Entita v podobě modelu.
     */
    public <MODEL extends Identified<ID> & SoftDeletable, ENTITY extends Identified<ID> & SoftDeletable, ID> HibernateSoftDeleterBuilder<MODEL, ENTITY, ID> hibernateSoftDeleter(Class<ENTITY> dtoClass, Converter<MODEL, ENTITY> modelToEntityConverter) {
        // The resulting deleter goes through a save table write generator, not a delete one; see
        // HibernateSoftDeleterBuilder.build.
        return new HibernateSoftDeleterBuilder<>(dtoClass, modelToEntityConverter);
    }

    /**
     * Vytvoří builder mazače, který model převedený na entitu natvrdo smaže.
     *
     * @param dtoClass           Třída entity.
     * @param <MODEL>            Model k mazání.
     * @param <ENTITY>           Entita v podobě modelu.
     */
    public <MODEL extends Identified<ID>, ENTITY extends Identified<ID>, ID> HibernateHardDeleterBuilder<MODEL, ENTITY, ID> hibernateHardDeleter(Class<ENTITY> dtoClass, Converter<MODEL, ENTITY> modelToEntityConverter) {
        return new HibernateHardDeleterBuilder<>(dtoClass, modelToEntityConverter);
    }

    /**
     * Each call builds a fresh metadata extractor over the metadata held by the
     * MetadataExtractorIntegrator singleton, plus a save generator with its boolean flag set to
     * false, which matches the setup used inside the soft deleter.
     */
    private <ENTITY extends Identified<ENTITY_ID>, ENTITY_ID> TableWriteGenerator<ENTITY> entityTableWriteGenerator() {
        HibernateMetadataExtractor metadata = new HibernateMetadataExtractor(MetadataExtractorIntegrator.INSTANCE.getMetadata());
        return new SaveTableWriteGeneratorJpa<>(metadata, false);
    }

    /**
     * Create table write generator that converts model to entity.
     * Then, it will generate table write with the entity.
     *
     * @param modelToEntityConverter Converter from model to entity.
     * @return Converting table write generator.
     */
    public <MODEL, ENTITY extends Identified<ENTITY_ID>, ENTITY_ID> TableWriteGenerator<MODEL> modelTableWriteGenerator(Converter<MODEL, ENTITY> modelToEntityConverter) {
        // The entity generator is created first and then wrapped, so every model passes through
        // modelToEntityConverter before any write is generated from it.
        TableWriteGenerator<ENTITY> entityTableWriteGenerator = entityTableWriteGenerator();
        return new PreConvertingTableWriteGenerator<>(modelToEntityConverter, entityTableWriteGenerator);
    }

    @RequiredArgsConstructor
    public class AllByIdsLoaderBuilder<MODEL extends Identified<ID>, DTO extends Identified<DTO_ID>, ID, DTO_ID> {

        private final Class<DTO> dtoClass;
        private final Converter<List<? extends DTO>, List<MODEL>> modelsFromDtosConverter;
        private final Converter<ID, DTO_ID> idToDtoIdConverter;

        public IdAndIdsLoadable<MODEL, ID> build() {
            // Loads DTOs by their own ID type through JPA. IdAndIdsLoadableConverting receives
            // idToDtoIdConverter for incoming IDs and modelsFromDtosConverter for the loaded DTO
            // list.
            IdAndIdsLoadableJpa<DTO, DTO_ID> jpaLoader = new IdAndIdsLoadableJpa<>(new SimpleJpaRepository<>(dtoClass, entityManager));
            return new IdAndIdsLoadableConverting<>(jpaLoader, idToDtoIdConverter, modelsFromDtosConverter);
        }

    }

    /**
     * Collects cache names and then builds a deleter. Call withClearedCacheName before build(),
     * because build() reads the names when it creates the cleaners.
     */
    @RequiredArgsConstructor
    public class HibernateSoftDeleterBuilder<MODEL extends Identified<ID> & SoftDeletable, DTO extends Identified<ID> & SoftDeletable, ID> {

        @NonNull
        private final Class<DTO> dtoClass;
        @NonNull
        private final Converter<MODEL, DTO> modelToDtoConverter;
        /**
         * This field is initialized here, so it is not a constructor parameter: the generated
         * constructor takes only dtoClass and modelToDtoConverter. Duplicate names are kept as
         * added.
         */
        @NonNull
        private final List<String> clearedCacheNames = new ArrayList<>();

        /**
         * Returns this so that several cache names can be chained before build().
         */
        public HibernateSoftDeleterBuilder<MODEL, DTO, ID> withClearedCacheName(String clearedCacheName) {
            clearedCacheNames.add(clearedCacheName);
            return this;
        }

        public Deleter<MODEL> build() {
            HibernateMetadataExtractor metadata = new HibernateMetadataExtractor(MetadataExtractorIntegrator.INSTANCE.getMetadata());
            TableWriteGenerator<DTO> dtoTableWriteGenerator = new SaveTableWriteGeneratorJpa<>(metadata, false);
            TableWriteGenerator<MODEL> tableWriteGenerator = new PreConvertingTableWriteGenerator<>(modelToDtoConverter, dtoTableWriteGenerator);
            // Each cache name becomes a cleaner through cacheService.createCleanerFor. The
            // cleaners are wrapped in AllCacheObjectIgnoringCleanerAdapter and given to the saver
            // together with the converting generator and the DML service.
            Saver<MODEL, MODEL> modelSaver = GenericTableWriteSaver.of(
                tableWriteGenerator,
                dmlAppserverService,
                new AllCacheObjectIgnoringCleanerAdapter(
                    ListUtil.convert(clearedCacheNames, cacheService::createCleanerFor)
                )
            );
            // Delete requests go to SoftDeleterBySaver, which holds only this saver, so the only
            // write generator it can reach is the save generator built above.
            return new SoftDeleterBySaver<>(modelSaver);
        }

    }

    /**
     * Same shape as the soft deleter builder, but the generator produces hard-delete table writes
     * and no saver is involved.
     */
    @RequiredArgsConstructor
    public class HibernateHardDeleterBuilder<MODEL extends Identified<ID>, DTO extends Identified<ID>, ID> {

        @NonNull
        private final Class<DTO> dtoClass;
        @NonNull
        private final Converter<MODEL, DTO> modelToDtoConverter;
        @NonNull
        private final List<String> clearedCacheNames = new ArrayList<>();

        public HibernateHardDeleterBuilder<MODEL, DTO, ID> withClearedCacheName(String clearedCacheName) {
            clearedCacheNames.add(clearedCacheName);
            return this;
        }

        public Deleter<MODEL> build() {
            HibernateMetadataExtractor metadata = new HibernateMetadataExtractor(MetadataExtractorIntegrator.INSTANCE.getMetadata());
            TableWriteGenerator<DTO> dtoTableWriteGenerator = new HardDeleteTableWriteGeneratorJpa<>(metadata);
            TableWriteGenerator<MODEL> tableWriteGenerator = new PreConvertingTableWriteGenerator<>(modelToDtoConverter, dtoTableWriteGenerator);
            // Unlike in the soft deleter, the cleaners are passed straight to
            // SimpleHardDeleterAppserver through withCacheCleaners, without the ignoring adapter.
            return new SimpleHardDeleterAppserver<>(tableWriteGenerator, dmlAppserverService)
                .withCacheCleaners(ListUtil.convert(clearedCacheNames, cacheService::createCleanerFor));
        }

    }

}
