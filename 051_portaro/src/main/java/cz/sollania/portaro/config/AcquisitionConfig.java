/*
 * Wires the acquisition module into Spring: loaders, a saver and search loaders for record demands
 * and order items, the REST controllers over them, and converter and permission registration once
 * the application is ready. Order items are read from the database and turned into models by
 * resolving their documents, authorities, accounts and volumes. Record demands are loaded through
 * the shared model bean builder and resolve their order items through the same order item loader.
 * Bean methods call each other, and in a @Configuration class each such call returns the
 * container's single instance rather than a new object.
 */
package cz.sollania.portaro.config;

import cz.sollania.portaro.acquisition.EntitiesToOrderItemsConverter;
import cz.sollania.portaro.acquisition.EntitiesToRecordDemandsConverter;
import cz.sollania.portaro.acquisition.OrderItem;
import cz.sollania.portaro.acquisition.OrderItemLoader;
import cz.sollania.portaro.acquisition.RecordDemand;
import cz.sollania.portaro.acquisition.RecordDemandEntity;
import cz.sollania.portaro.acquisition.RecordDemandToEntityConverter;
import cz.sollania.portaro.acquisition.SpringDbOrderItemLoader;
import cz.sollania.portaro.acquisition.SpringDbRecordDemandIdSearchLoader;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.account.Account;
import cz.sollania.portaro.exemplar.volume.Volume;
import cz.sollania.portaro.finance.Currency;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.security.PermissionFactory;
import cz.sollania.portaro.security.PermissionRegistry;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.sec.SecurityActions;
import cz.sollania.portaro.view.web.rest.OrderItemApiController;
import cz.sollania.portaro.view.web.rest.RecordDemandApiController;

import java.beans.ConstructorProperties;
import java.util.List;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;
import org.springframework.core.convert.converter.Converter;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

@Slf4j
@Configuration
@RequiredArgsConstructor(onConstructor_ = @ConstructorProperties({"jdbcTemplate", "queryFactory",
    "permissionRegistry", "permissionFactory", "nonDetailedDocumentByKindedIdLoader", "nonDetailedDocumentLoader",
    "volumeLoader", "authorityByKindedIdLoader", "basicUserLoader", "departmentLoader",
    "accountLoader", "modelBeanBuilder", "saverBuilderFactory",
    "currencyLoader", "converterRegisterer"}))
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class AcquisitionConfig {
    @NonNull
    NamedParameterJdbcOperations jdbcTemplate;
    @NonNull
    QueryFactory queryFactory;
    @NonNull
    PermissionRegistry permissionRegistry;
    @NonNull
    PermissionFactory permissionFactory;
    // Records are loadable by two keys: this Integer kinded-id loader feeds order item conversion,
    // while the UUID loader below feeds record demand conversion.
    @NonNull
    AllByIdsLoadable<Record, Integer> nonDetailedDocumentByKindedIdLoader;
    @NonNull
    AllByIdsLoadable<Record, UUID> nonDetailedDocumentLoader;
    @NonNull
    AllByIdsLoadable<Volume, Integer> volumeLoader;
    @NonNull
    AllByIdsLoadable<Record, Integer> authorityByKindedIdLoader;
    @NonNull
    IdAndIdsLoadable<BasicUser, Integer> basicUserLoader;
    @NonNull
    ByIdLoadable<Department, Integer> departmentLoader;
    @NonNull
    ByIdLoadable<Account, String> accountLoader;
    @NonNull
    ModelBeanBuilder modelBeanBuilder;
    @NonNull
    SaverBuilderFactory saverBuilderFactory;
    @NonNull
    Codebook<Currency, String> currencyLoader;
    @NonNull
    ConverterRegisterer converterRegisterer;

    @Bean
    public OrderItemApiController orderItemApiController() {
        return new OrderItemApiController(orderItemLoader());
    }

    @Bean
    public RecordDemandApiController recordDemandApiController() {
        // The controller receives the same loader and saver singletons defined below, so its saves
        // go through the entity conversion and cache clearing of recordDemandSaver.
        return new RecordDemandApiController(recordDemandLoader(), recordDemandSaver());
    }

    @Bean
    public OrderItemLoader orderItemLoader() {
        // Currency codes are resolved through currencyLoader, while the converter resolves each
        // item's document, authority, account and volume references through the injected loaders.
        return new SpringDbOrderItemLoader(jdbcTemplate, queryFactory, currencyLoader,
                new EntitiesToOrderItemsConverter(
                        nonDetailedDocumentByKindedIdLoader,
                        authorityByKindedIdLoader,
                        accountLoader,
                        volumeLoader
                    )
        );
    }

    @Bean
    public IdAndIdsLoadable<RecordDemand, UUID> recordDemandLoader() {
        // Demand entities become RecordDemand models by resolving their UUID document, department,
        // user, volume and order item. The orderItemLoader() call here yields the same singleton
        // that the order item controller uses.
        final Converter<List<? extends RecordDemandEntity>, List<RecordDemand>> modelsFromDtosConverter =
                new EntitiesToRecordDemandsConverter(
                        nonDetailedDocumentLoader,
                        departmentLoader,
                        basicUserLoader,
                        volumeLoader,
                        orderItemLoader()
                );
        return modelBeanBuilder.allByIdsLoader(RecordDemandEntity.class, modelsFromDtosConverter)
                .build();
    }

    @Bean
    public Saver<RecordDemand, RecordDemand> recordDemandSaver() {
          // Each save first converts the RecordDemand to its entity, then clears the cache named
          // by RecordDemandEntity's simple name, the same entity class the loader above is built
          // for.
          return saverBuilderFactory.<RecordDemand, UUID>saver()
                .intermediateConverting(new RecordDemandToEntityConverter())
                .withClearedCacheName(RecordDemandEntity.class.getSimpleName())
                .build();
    }

    @Bean
    public ParameterizedSearchLoader<MapBackedParams, UUID> recordDemandIdSearchLoader() {
        // Ids are found in the database through jdbcTemplate and queryFactory and come back as
        // UUIDs; MapBackedParams::createEmpty is given as the parameter factory.
        return modelBeanBuilder
                .idSearchLoader(MapBackedParams::createEmpty,
                        new SpringDbRecordDemandIdSearchLoader(jdbcTemplate, queryFactory)
                ).build();
    }

    @Bean
    public ParameterizedSearchLoader<MapBackedParams, RecordDemand> recordDemandSearchLoader() {
        // Full searches combine the id search above with the UUID-keyed demand loader, whose key
        // type matches the ids that search yields, to return RecordDemand models.
        return modelBeanBuilder.modelSearchLoaderByIdSearchLoader(MapBackedParams::createEmpty,
                recordDemandIdSearchLoader(), recordDemandLoader())
                .build();
    }

    @EventListener(ApplicationReadyEvent.class)
    public void registerExports() {

    }

    // A record demand's order item is read by its id, as its record, volume, department and creator are.
    @EventListener(ApplicationReadyEvent.class)
    public void registerConverters() {
        // Runs on ApplicationReadyEvent, after all beans are built, so the order item loader
        // singleton already exists when it is registered.
        converterRegisterer.registerForIntegerId(OrderItem.class, orderItemLoader());
    }

    @EventListener(ApplicationReadyEvent.class)
    public void registerPermissions() {
        // TENDERS_USE is granted through the factory's current-user check with the roles
        // ROLE_ADMIN and ROLE_SUPPLIER, where holding either one is enough.
        permissionRegistry.add(SecurityActions.TENDERS_USE,
                permissionFactory.currentEvidedAuthenticActiveWithAnyOfRoles("ROLE_ADMIN", "ROLE_SUPPLIER"));
    }

}
