package cz.sollania.portaro.config;
import com.fasterxml.jackson.databind.ObjectMapper;
import cz.sollania.portaro.ExternalLogFields;
import cz.sollania.portaro.alert.Alert;
import cz.sollania.portaro.appserver.AppserverService;
import cz.sollania.portaro.appserver.dml.DmlAppserverService;
import cz.sollania.portaro.appserver.dml.MappingAppserverDmlAppserverService;
import cz.sollania.portaro.appserver.mapping.BasicMappingAppserverService;
import cz.sollania.portaro.appserver.mapping.MappingAppserverService;
import cz.sollania.portaro.commons.barcode.BarCodeType;
import cz.sollania.portaro.commons.barcode.BarCodeValidatorByBarCodeTypeProvider;
import cz.sollania.portaro.commons.barcode.Code39BarcodeValidator;
import cz.sollania.portaro.commons.barcode.EanBarcodeValidator;
import cz.sollania.portaro.commons.barcode.ItfBarcodeValidator;
import cz.sollania.portaro.commons.cache.CacheCleaningSaver;
import cz.sollania.portaro.commons.cache.CacheService;
import cz.sollania.portaro.commons.object.CompositeAddableAllValuesProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.StaticProvider;
import cz.sollania.portaro.commons.object.repo.PostConvertingSaver;
import cz.sollania.portaro.commons.object.repo.PreConvertingSaver;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.database.FlushingJpaSaver;
import cz.sollania.portaro.localization.Localization;
import cz.sollania.portaro.localization.LocalizationEntity;
import cz.sollania.portaro.localization.LocalizationFromEntityConverter;
import cz.sollania.portaro.localization.LocalizationToEntityConverter;
import cz.sollania.portaro.search.config.SearchLoaderBuilderFactory;
import cz.sollania.portaro.security.appserver.UserAddingAppserverService;
import cz.sollania.portaro.setting.AllBySectionsLoader;
import cz.sollania.portaro.setting.CustomSetting;
import cz.sollania.portaro.setting.SettingTypeDto;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.tx.TransactionTemplateFactory;
import cz.sollania.portaro.user.UserSettingKeys;

import jakarta.persistence.EntityManager;
import jakarta.servlet.http.HttpServletRequest;

import java.beans.ConstructorProperties;
import java.text.MessageFormat;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * Spring configuration for the core beans that wrap the appserver and persist localizations.
 * Cross-bean calls such as dmlAppserverService() go through the configuration proxy, so every
 * caller gets the same singleton instance rather than a new object.
 */
@Configuration
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({
        "realRootDepartmentIdProvider", "cacheService", "queryFactory", "jdbcTemplate",
        "envVariablesAwareCustomSettingLoader", "settingTypeLoader", "authorizedAppserverService", "entityManager",
        "globalAlertsProvider", "context", "externalLogFields", "httpServletRequest", "objectMapper",
        "applicationEventPublisher", "codebookLoaderBuilderFactory", "basicAppserverService",
        "defaultTransactionTemplateFactory"})))
public class CoreConfig {

  @NonNull
  Provider<@NonNull Integer> realRootDepartmentIdProvider;

  @NonNull
  CacheService cacheService;

  @NonNull
  QueryFactory queryFactory;

  @NonNull
  NamedParameterJdbcOperations jdbcTemplate;

  @NonNull
  AllBySectionsLoader<CustomSetting<String>> envVariablesAwareCustomSettingLoader;

  @NonNull
  AllBySectionsLoader<SettingTypeDto<String>> settingTypeLoader;

  @NonNull
  AppserverService authorizedAppserverService;

  @NonNull
  EntityManager entityManager;

  @NonNull
  CompositeAddableAllValuesProvider<Alert> globalAlertsProvider;

  @NonNull
  ConfigurableApplicationContext context;

  @NonNull
  ExternalLogFields externalLogFields;

  @NonNull
  HttpServletRequest httpServletRequest;

  @NonNull
  ObjectMapper objectMapper;

  @NonNull
  ApplicationEventPublisher applicationEventPublisher;

  @NonNull
  CodebookLoaderBuilderFactory codebookLoaderBuilderFactory;

  @NonNull
  AppserverService basicAppserverService;

  @NonNull
  TransactionTemplateFactory defaultTransactionTemplateFactory;

  @Bean
  public AppserverService authorizedUserAddingAppserverService() {
    // Wraps the authorized appserver so that each call also carries the user from
    // authenticationHolder(). mappingAppserver and the DML service are built on this wrapper, so
    // they inherit that user.
    return new UserAddingAppserverService(
            this.authorizedAppserverService,
            authenticationHolder()
    );
  }

  @Bean
  public MappingAppserverService mappingAppserver() {
    return new BasicMappingAppserverService(
            authorizedUserAddingAppserverService()
    );
  }

  @Bean
  public MappingAppserverService nonAuthorizingMappingAppserver() {
    // Uses basicAppserverService directly, without the user-adding wrapper, so requests through
    // this bean carry no user added by it.
    return new BasicMappingAppserverService(basicAppserverService);
  }

  @Bean
  public DmlAppserverService dmlAppserverService() {
    // DML goes through the authorized, user-adding mapping appserver and not through the
    // non-authorizing one.
    return new MappingAppserverDmlAppserverService(mappingAppserver());
  }

  @Bean
  public Saver<Localization, Localization> localizationSaver() {
    // The call order runs inside out. The Localization is converted to a LocalizationEntity, saved
    // and flushed through JPA, and the stored entity is converted back to a Localization. The
    // cache cleaner named after MessageFormat then runs. If the converters are swapped or the
    // cleaner is dropped, the types no longer line up or cached message formats go stale.
    return CacheCleaningSaver.fromGenericCleaner(
            new PostConvertingSaver<>(
                    new PreConvertingSaver<>(
                            new LocalizationToEntityConverter(),
                            new FlushingJpaSaver<>(
                                    new SimpleJpaRepository<>(
                                            LocalizationEntity.class,
                                            this.entityManager
                                    )
                            )
                    ),
                    new LocalizationFromEntityConverter(
                            this.departmentLoader()
                    )
            ),
            this.cacheService.createCleanerFor(MessageFormat.class.getSimpleName())
    );
  }

  @Bean
  public ModelBeanBuilder modelBeanBuilder() {
    // Shares the same DML service, cache service and search loader factory singletons as the other
    // beans in this configuration.
    return new ModelBeanBuilder(
            this.entityManager,
            this.cacheService,
            this.dmlAppserverService(),
            this.searchLoaderBuilderFactory()
    );
  }

  @Bean
  public SearchLoaderBuilderFactory searchLoaderBuilderFactory() {
    return new SearchLoaderBuilderFactory();
  }

  @Bean
  public SaverBuilderFactory saverBuilderFactory() {
    return new SaverBuilderFactory(this.dmlAppserverService(), this.entityManager, this.cacheService);
  }

  @Bean
  public BarCodeValidatorByBarCodeTypeProvider barCodeValidatorByBarCodeTypeProvider() {
    // Each barcode type gets one validator. The types that are not registered here have no
    // validator from this provider.
    final BarCodeValidatorByBarCodeTypeProvider provider = new BarCodeValidatorByBarCodeTypeProvider();
    return provider
            .registerValidator(BarCodeType.EAN_8, EanBarcodeValidator.EAN8_VALIDATOR)
            .registerValidator(BarCodeType.EAN_13, EanBarcodeValidator.EAN13_VALIDATOR)
            .registerValidator(
                    BarCodeType.CODE_39,
                    new Code39BarcodeValidator(
                            this.settingLoader()
                                    .getOnRootProvider(
                                            UserSettingKeys.USER_BARCODE_CORE_MAX_LENGTH
                                    )
                    )
            )
            .registerValidator(BarCodeType.ITF_18, new ItfBarcodeValidator(StaticProvider.of(18)));
  }

}
