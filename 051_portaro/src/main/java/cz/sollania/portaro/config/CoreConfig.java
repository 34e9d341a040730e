/*
 * Builds the shared beans and also runs two lifecycle hooks. Once the application is ready, it
 * copies root settings into the external log fields. Every day at 4:20 it either restarts the
 * application or clears every registered cache. Two beans change the injected ObjectMapper as a
 * side effect of being created: objectMapperModule registers its module on it and
 * authenticationHolder installs the role filter. Localization writers, the cached translations and
 * the department data meet in the cache service under simple class names such as MessageFormat and
 * Department. Exceptions become user texts and HTTP statuses through two separate composite
 * resolvers.
 */
package cz.sollania.portaro.config;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.impl.SimpleFilterProvider;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.ExternalLogFields;
import cz.sollania.portaro.FieldsNotResolvableException;
import cz.sollania.portaro.logging.ActionSaver;
import cz.sollania.portaro.logging.SpringDbActionSaver;
import cz.sollania.portaro.alert.Alert;
import cz.sollania.portaro.alert.SimpleAlert;
import cz.sollania.portaro.app.CatalogConstants;
import cz.sollania.portaro.app.ssl.HttpsKeysSource;
import cz.sollania.portaro.appserver.AppserverAccessException;
import cz.sollania.portaro.appserver.AppserverResponseParsingException;
import cz.sollania.portaro.appserver.AppserverResponseTimeoutException;
import cz.sollania.portaro.appserver.AppserverService;
import cz.sollania.portaro.appserver.AppserverTransferException;
import cz.sollania.portaro.appserver.dml.DmlAppserverService;
import cz.sollania.portaro.appserver.dml.MappingAppserverDmlAppserverService;
import cz.sollania.portaro.appserver.mapping.BasicMappingAppserverService;
import cz.sollania.portaro.appserver.mapping.MappingAppserverService;
import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.BadLoginCredentialsException;
import cz.sollania.portaro.auth.CompositePasswordAuthenticator;
import cz.sollania.portaro.auth.InsufficientlyAuthenticatedException;
import cz.sollania.portaro.auth.bankid.BankIDAuthorizationCodeAuthSettingKeys;
import cz.sollania.portaro.auth.cas.CasAuthSettingKeys;
import cz.sollania.portaro.auth.cas.CasTicketValidatorProtocol;
import cz.sollania.portaro.auth.credreg.CredentialsRegistrationSettingKeys;
import cz.sollania.portaro.auth.current.CurrentAuthWebResolver;
import cz.sollania.portaro.auth.current.CurrentAuthWebResolverByHolder;
import cz.sollania.portaro.auth.current.resolver.CompositeUserAuthenticationAuthenticationResolver;
import cz.sollania.portaro.auth.external.ExternalAuthenticationCancelException;
import cz.sollania.portaro.auth.ezak.EzakAuthSettingKeys;
import cz.sollania.portaro.auth.internal.InternalLoginCredentialsProperties;
import cz.sollania.portaro.auth.ldap.LdapAuthSettingKeys;
import cz.sollania.portaro.auth.mojeid.MojeIDAuthorizationCodeAuthSettingKeys;
import cz.sollania.portaro.auth.multifactor.MultifactorAuthSettingKeys;
import cz.sollania.portaro.auth.oauth2.authorizationcode.OAuth2AuthorizationCodeAuthSettingKeys;
import cz.sollania.portaro.auth.pairing.PairingSettingKeys;
import cz.sollania.portaro.auth.saml2.idp.Saml2IdentityProviderSettingKeys;
import cz.sollania.portaro.auth.saml2.sp.Saml2ServiceProviderSettingKeys;
import cz.sollania.portaro.auth.sidechannel.SideChannelAuthSettingKeys;
import cz.sollania.portaro.batchimport.BatchImportSettingKeys;
import cz.sollania.portaro.bool.StringToBooleanConverter;
import cz.sollania.portaro.commons.CommonsConstants;
import cz.sollania.portaro.commons.barcode.BarCodeType;
import cz.sollania.portaro.commons.barcode.BarCodeValidator;
import cz.sollania.portaro.commons.barcode.BarCodeValidatorByBarCodeTypeProvider;
import cz.sollania.portaro.barcode.BarCodeValidatorContextualProvider;
import cz.sollania.portaro.commons.barcode.Code39BarcodeValidator;
import cz.sollania.portaro.commons.barcode.EanBarcodeValidator;
import cz.sollania.portaro.commons.barcode.ItfBarcodeValidator;
import cz.sollania.portaro.commons.cache.CacheCleaningDeleter;
import cz.sollania.portaro.commons.cache.CacheCleaningSaver;
import cz.sollania.portaro.commons.cache.CacheService;
import cz.sollania.portaro.commons.contextual.ContextIgnoringContextualProvider;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.contextual.HierarchicalContextualProvider;
import cz.sollania.portaro.commons.contextual.TemporarilyCachedContextualProvider;
import cz.sollania.portaro.commons.convert.ChainingConverter;
import cz.sollania.portaro.commons.convert.ConversionTableConverter;
import cz.sollania.portaro.commons.convert.EToEConverter;
import cz.sollania.portaro.commons.convert.IdToObjectConverter;
import cz.sollania.portaro.commons.convert.JsonToObjectConverter;
import cz.sollania.portaro.commons.convert.ListToModifiedListConverter;
import cz.sollania.portaro.commons.convert.LocaleToStringConverter;
import cz.sollania.portaro.commons.convert.StringToAnyListConverter;
import cz.sollania.portaro.commons.convert.StringToDoubleConverter;
import cz.sollania.portaro.commons.convert.StringToIntegerAnyMapConverter;
import cz.sollania.portaro.commons.convert.StringToIntegerConverter;
import cz.sollania.portaro.commons.convert.StringToIntegerListConverter;
import cz.sollania.portaro.commons.convert.StringToIntegerToAnyConverter;
import cz.sollania.portaro.commons.convert.StringToLocaleConverter;
import cz.sollania.portaro.commons.convert.StringToNotBlankStringConverter;
import cz.sollania.portaro.commons.convert.StringToStringListConverter;
import cz.sollania.portaro.commons.convert.StringToUuidConverter;
import cz.sollania.portaro.commons.convert.TildeNullStringToStringConverter;
import cz.sollania.portaro.commons.crypto.MessageCryptor;
import cz.sollania.portaro.commons.date.DateRange;
import cz.sollania.portaro.commons.date.DateRangeToStringConverter;
import cz.sollania.portaro.commons.date.DateToIsoStringConverter;
import cz.sollania.portaro.commons.date.DatetimeRange;
import cz.sollania.portaro.commons.date.DatetimeRangeToTimezonedStringConverter;
import cz.sollania.portaro.commons.date.IsoStringToDateConverter;
import cz.sollania.portaro.commons.date.IsoStringToInstantConverter;
import cz.sollania.portaro.commons.date.IsoStringToLocalDateConverter;
import cz.sollania.portaro.commons.date.NotEmptyBoundedDatetimeRange;
import cz.sollania.portaro.commons.date.StringToDateRangeConverter;
import cz.sollania.portaro.commons.date.StringToZonedDateConverter;
import cz.sollania.portaro.commons.date.StringToZonedYearMonthConverter;
import cz.sollania.portaro.commons.date.TimezonedStringToDatetimeRangeConverter;
import cz.sollania.portaro.commons.date.ZonedDate;
import cz.sollania.portaro.commons.date.ZonedDateToStringConverter;
import cz.sollania.portaro.commons.date.ZonedYearMonth;
import cz.sollania.portaro.commons.date.ZonedYearMonthToStringConverter;
import cz.sollania.portaro.commons.io.BasicFileZipper;
import cz.sollania.portaro.commons.io.BytesRange;
import cz.sollania.portaro.commons.io.StringToFileConverter;
import cz.sollania.portaro.commons.ip.CombinedIpAddressRange;
import cz.sollania.portaro.commons.ip.EmptyIpAddressRange;
import cz.sollania.portaro.commons.ip.IpAddressInRangeResolver;
import cz.sollania.portaro.commons.ip.ListedIpAddressRange;
import cz.sollania.portaro.commons.ip.StringToIpAddressConverter;
import cz.sollania.portaro.commons.ip.StringToRozsahIpAdresConverter;
import cz.sollania.portaro.commons.json.ByIntConverterJsonDeserializer;
import cz.sollania.portaro.commons.json.ByStringConverterJsonDeserializer;
import cz.sollania.portaro.commons.json.FromStringConvertingJsonDeserializer;
import cz.sollania.portaro.commons.json.ToStringConvertingJsonSerializer;
import cz.sollania.portaro.commons.licence.FeatureNotEnabledException;
import cz.sollania.portaro.commons.localization.CompositeUserFriendlyExceptionTextResolver;
import cz.sollania.portaro.commons.localization.ContextualLocaleLocalizer;
import cz.sollania.portaro.commons.localization.ExtensibleTranslator;
import cz.sollania.portaro.commons.localization.FallbackingLocaleResolver;
import cz.sollania.portaro.commons.localization.HierarchyTraversingTranslationResolver;
import cz.sollania.portaro.commons.localization.LocalizationId;
import cz.sollania.portaro.commons.localization.MessageTranslations;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.TranslationResolver;
import cz.sollania.portaro.commons.localization.TranslationResolverDelegatingMessageSource;
import cz.sollania.portaro.commons.localization.UserFriendlyException;
import cz.sollania.portaro.commons.localization.UserFriendlyExceptionTextResolver;
import cz.sollania.portaro.commons.mail.AttachmentsZippingMailer;
import cz.sollania.portaro.commons.mail.JavaMailSenderFactory;
import cz.sollania.portaro.commons.mail.JavaMailSenderMailer;
import cz.sollania.portaro.commons.mail.Mailer;
import cz.sollania.portaro.commons.mail.SmtpTransportStrategy;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.CompositeAddableAllValuesProvider;
import cz.sollania.portaro.commons.object.FallbackingProvider;
import cz.sollania.portaro.commons.object.MissingValueException;
import cz.sollania.portaro.commons.object.Labeled;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.ProviderByIdProvider;
import cz.sollania.portaro.commons.object.StaticProvider;
import cz.sollania.portaro.commons.object.TimeGranularity;
import cz.sollania.portaro.commons.object.repo.AllValuesProvidedCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.object.repo.DuplicateValueInsertModifyException;
import cz.sollania.portaro.commons.object.repo.FilteringCodebook;
import cz.sollania.portaro.commons.object.repo.ItemIsInUseModifyException;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.commons.object.repo.PostConvertingSaver;
import cz.sollania.portaro.commons.object.repo.PreConvertingDeleter;
import cz.sollania.portaro.commons.object.repo.PreConvertingSaver;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.commons.web.BytesRangeWebResolver;
import cz.sollania.portaro.commons.web.CookieValueWebResolver;
import cz.sollania.portaro.commons.web.HtmlLink;
import cz.sollania.portaro.commons.web.HttpBadRequestException;
import cz.sollania.portaro.commons.web.HttpHeaderValueWebResolver;
import cz.sollania.portaro.commons.web.HttpRangeNotSatisfiableException;
import cz.sollania.portaro.commons.web.ProvidedWebResolver;
import cz.sollania.portaro.commons.web.WebResolver;
import cz.sollania.portaro.conversation.ActionRequestUrlGenerator;
import cz.sollania.portaro.database.FlushingJpaSaver;
import cz.sollania.portaro.database.JpaDeleter;
import cz.sollania.portaro.databasebackup.DbBackupSettingKeys;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.department.DepartmentAccessorImpl;
import cz.sollania.portaro.department.HierarchicalDepartmentLoaderByDepartmentLoader;
import cz.sollania.portaro.department.HierarchyFinderDepartmentedFactory;
import cz.sollania.portaro.department.RealRootDepartmentProvider;
import cz.sollania.portaro.department.SpringDbDepartmentLoader;
import cz.sollania.portaro.department.SpringDbDepartmentRidLoader;
import cz.sollania.portaro.department.SystemInstitution;
import cz.sollania.portaro.erp.ErpSettingsKeys;
import cz.sollania.portaro.erp.data.dataview.ErpCustomDataViewPagesHolder;
import cz.sollania.portaro.erp.data.homepage.ErpHomepageLinkCardsHolder;
import cz.sollania.portaro.exemplar.ExemplarConstants;
import cz.sollania.portaro.exemplar.ExemplarSettingKeys;
import cz.sollania.portaro.ext.alive.AliveSettingKeys;
import cz.sollania.portaro.ext.bakalari.BakalariSettingKeys;
import cz.sollania.portaro.ext.clickhouse.ClickhouseSettingKeys;
import cz.sollania.portaro.ext.metabase.MetabaseSettingKeys;
import cz.sollania.portaro.ext.cpk.CpkSettingKeys;
import cz.sollania.portaro.ext.edookit.EdookitSettingKeys;
import cz.sollania.portaro.ext.edupage.EdupageSettingKeys;
import cz.sollania.portaro.ext.ifis.IfisSettingKeys;
import cz.sollania.portaro.ext.ldap.LdapSettingKeys;
import cz.sollania.portaro.ext.synchronizer.SynchronizerSettingKeys;
import cz.sollania.portaro.ext.obalkyknih.ObalkyknihSettingKeys;
import cz.sollania.portaro.ext.powerkey.PowerkeySettingKeys;
import cz.sollania.portaro.ext.report.server.ReportServerSettingsKeys;
import cz.sollania.portaro.ext.sol.SolSettingKeys;
import cz.sollania.portaro.ext.sutin.SutinSettingKeys;
import cz.sollania.portaro.ext.unis.UnisSettingKeys;
import cz.sollania.portaro.ext.unob.UnobSettingKeys;
import cz.sollania.portaro.ext.ziskej.ZiskejSettingKeys;
import cz.sollania.portaro.file.FileSettingKeys;
import cz.sollania.portaro.form.editor2.ValueEditorType;
import cz.sollania.portaro.form.editor2.bool.BooleanValueEditorType;
import cz.sollania.portaro.form.editor2.date.DateValueEditorGranularity;
import cz.sollania.portaro.form.editor2.text.TextValueEditorType;
import cz.sollania.portaro.form.spring.ConstraintViolationTextResolver;
import cz.sollania.portaro.layout.json.GenericLayoutSettingHolder;
import cz.sollania.portaro.loan.LoanSettingKeys;
import cz.sollania.portaro.loan.ill.IllSettingKeys;
import cz.sollania.portaro.loan.ill.LibraryNameGenerationMode;
import cz.sollania.portaro.loan.ill.LibraryNameSiglaInsertionMode;
import cz.sollania.portaro.localization.Localization;
import cz.sollania.portaro.localization.LocalizationCreator;
import cz.sollania.portaro.localization.LocalizationDeleter;
import cz.sollania.portaro.localization.LocalizationEntity;
import cz.sollania.portaro.localization.LocalizationFromEntityConverter;
import cz.sollania.portaro.localization.LocalizationLoader;
import cz.sollania.portaro.localization.LocalizationLoaderDelegatingMessageTranslationsLoader;
import cz.sollania.portaro.localization.LocalizationRowMapper;
import cz.sollania.portaro.localization.LocalizationToEntityConverter;
import cz.sollania.portaro.localization.LocalizationTranslationsMapper;
import cz.sollania.portaro.localization.LocalizationUpdater;
import cz.sollania.portaro.localization.LocalizedTextDeserializer;
import cz.sollania.portaro.localization.LocalizingTextJsonSerializer;
import cz.sollania.portaro.localization.SpringDbLocalizationLoader;
import cz.sollania.portaro.logging.Logged;
import cz.sollania.portaro.markdown.htmlconvert.MarkdownToHtmlConverter;
import cz.sollania.portaro.ncip.NcipSettingKeys;
import cz.sollania.portaro.oai.provider.impl.OaiSettingKeys;
import cz.sollania.portaro.opening.StringToTimeRangeConverter;
import cz.sollania.portaro.payment.PaymentSettingKeys;
import cz.sollania.portaro.platform.OsCheck;
import cz.sollania.portaro.platform.PlatformUtils;
import cz.sollania.portaro.pops.agreement.AgreementStyle;
import cz.sollania.portaro.record.RecordSettingKeys;
import cz.sollania.portaro.record.comment.CommentStyle;
import cz.sollania.portaro.record.detail.UnknownFieldTypeDisablementState;
import cz.sollania.portaro.record.export.RecordExportSettingKeys;
import cz.sollania.portaro.record.link.SearchElsewhereItem;
import cz.sollania.portaro.record.view.StringToFieldTypeFilterConverter;
import cz.sollania.portaro.record.view.StringToIntegerFieldTypeFilterMapConverter;
import cz.sollania.portaro.search.config.SearchLoaderBuilderFactory;
import cz.sollania.portaro.search.sorting.StringToSortOrderConverter;
import cz.sollania.portaro.security.NotLoggedInException;
import cz.sollania.portaro.security.PermissionRegistry;
import cz.sollania.portaro.security.appserver.UserAddingAppserverService;
import cz.sollania.portaro.serialcode.RootSerialCodeMatcher;
import cz.sollania.portaro.setting.AllBySectionsLoader;
import cz.sollania.portaro.setting.CoreSettingKeys;
import cz.sollania.portaro.setting.CustomSetting;
import cz.sollania.portaro.setting.DefaultSettingLoader;
import cz.sollania.portaro.setting.DefaultSettingsRepoToCacheLoader;
import cz.sollania.portaro.setting.IniValueLoadException;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.setting.SettingRepo;
import cz.sollania.portaro.setting.SettingTypeDto;
import cz.sollania.portaro.shutdown.ApplicationRestarter;
import cz.sollania.portaro.shutdown.ApplicationRestarterByShutdown;
import cz.sollania.portaro.shutdown.ApplicationShutdowner;
import cz.sollania.portaro.shutdown.ApplicationShutdownerByContextInterruptAndSystemExit;
import cz.sollania.portaro.shutdown.RestartingPolicy;
import cz.sollania.portaro.sip2.server.impl.Sip2ServerSettingKeys;
import cz.sollania.portaro.sorting.SortingItem;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.time.StringToDurationConverter;
import cz.sollania.portaro.tx.TransactionTemplateFactory;
import cz.sollania.portaro.user.JsonOnlyForRolePropertyFilter;
import cz.sollania.portaro.user.ReaderAccountSettingKeys;
import cz.sollania.portaro.user.UserSettingKeys;
import cz.sollania.portaro.user.edit.form.IllegalFormSettingsException;
import cz.sollania.portaro.user.payment.provider.PaymentProviderSettingKeys;
import cz.sollania.portaro.user.payment.provider.csobgw.CsobGwSettingKeys;
import cz.sollania.portaro.user.payment.provider.manual.ManualPaymentProviderSettingKeys;
import cz.sollania.portaro.user.registration.RegistrationSettingKeys;
import cz.sollania.portaro.user.role.reader.PrintType;
import cz.sollania.portaro.user.sec.PermissionRegistrySecurityManager;
import cz.sollania.portaro.verbisboxer.manager.VerbisboxerManagerApiSettingKeys;
import cz.sollania.portaro.view.web.CatalogWebSettingsKeys;
import cz.sollania.portaro.view.web.LocalizationFilterHelper;
import cz.sollania.portaro.view.web.currentdepartment.CompositeCurrentDepartmentWebResolver;
import cz.sollania.portaro.view.web.currentdepartment.CookieCurrentDepartmentSaver;
import cz.sollania.portaro.view.web.currentdepartment.CurrentDepartmentProvider;
import cz.sollania.portaro.view.web.currentdepartment.CurrentDepartmentSaver;
import cz.sollania.portaro.view.web.currentdepartment.RequestUrlCurrentDepartmentWebResolver.DepartmentByRequestUrlBreadthFirstSearchProvider;
import cz.sollania.portaro.view.web.currentdepartment.RequestUrlCurrentDepartmentWebResolver;
import cz.sollania.portaro.view.web.ratelimit.RateLimitExceededException;
import cz.sollania.portaro.view.web.rest.LocalizationResponse;
import cz.sollania.portaro.view.web.rest.LocalizationToLocalizationResponse;
import cz.sollania.portaro.view.web.rest.LocalizationsApiController;
import cz.sollania.portaro.web.exception.CompositeExceptionHttpStatusResolver;
import cz.sollania.portaro.web.locale.CompositeLocaleResolver;
import cz.sollania.portaro.web.locale.CookieOptionalLocaleResolver;
import cz.sollania.portaro.web.locale.ProvidedOptionalLocaleResolver;
import cz.sollania.portaro.web.locale.RequestAttributeOptionalLocaleResolver;
import cz.sollania.portaro.web.locale.RequestHeaderOptionalLocaleResolver;
import cz.sollania.portaro.web.locale.RequestUrlParameterOptionalLocaleResolver;
import cz.sollania.portaro.web.server.ServerUrlConfiguration;
import cz.sollania.portaro.web.server.ServerUrlToPublicContextPathConverter;

import jakarta.persistence.EntityManager;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.validation.ConstraintViolationException;
import java.io.File;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.context.event.EventListener;
import org.springframework.core.convert.ConversionFailedException;
import org.springframework.core.convert.converter.Converter;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;
import org.springframework.format.support.DefaultFormattingConversionService;
import org.springframework.format.support.FormattingConversionService;
import org.springframework.http.HttpStatus;
import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.InsufficientAuthenticationException;
import org.springframework.security.authentication.event.InteractiveAuthenticationSuccessEvent;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.method.annotation.MethodArgumentTypeMismatchException;
import org.springframework.web.servlet.LocaleResolver;

/**
 * Spring configuration that builds the core shared beans: locale resolution, type conversion, the
 * JSON mapper module, authentication holding and department lookup. Bean methods call one another
 * directly, so they rely on the Spring configuration proxy to hand back the single shared instance
 * instead of a fresh object per call.
 * <p>
 * It also builds the single SettingLoader bean. Every setting key it will resolve is registered
 * there, together with the converter that turns the raw string into a typed value.
 * <p>
 * The core beans that wrap the appserver and persist localizations are built here as well.
 * Cross-bean calls such as dmlAppserverService() go through the configuration proxy, so every
 * caller gets the same singleton instance rather than a new object.
 */
@Slf4j
@RequiredArgsConstructor
@Configuration
public class CoreConfig {

    /**
     * Injected from the portaro.rootDepartment property. The value -1 makes
     * rootDepartmentIdProvider fall back to realRootDepartmentIdProvider; any other value is used
     * directly as the root department id.
     */
    @Value("${portaro.rootDepartment}")
    private int rootDepartment;

    /**
     * Source of the root department id, used only when the rootDepartment property is -1.
     */
    @NonNull private final Provider<@NonNull Integer> realRootDepartmentIdProvider;
    /**
     * Several beans here register cleaners on this service under a simple class name, such as
     * MessageFormat or Department. The nightly job calls invalidateAllCaches on it whenever it
     * does not restart.
     */
    @NonNull private final CacheService cacheService;
    @NonNull private final QueryFactory queryFactory;
    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    /**
     * Raw custom setting values, loaded by section. They are passed, together with
     * settingTypeLoader, into the DefaultSettingsRepoToCacheLoader built in settingLoader.
     */
    @NonNull private final AllBySectionsLoader<CustomSetting<String>> envVariablesAwareCustomSettingLoader;
    @NonNull private final AllBySectionsLoader<SettingTypeDto<String>> settingTypeLoader;
    /**
     * Wrapped by authorizedUserAddingAppserverService so the current user is added. That wrapper
     * backs mappingAppserver and, through it, dmlAppserverService.
     */
    @NonNull private final AppserverService authorizedAppserverService;
    @NonNull private final EntityManager entityManager;
    /**
     * settingLoader adds a provider to this composite that turns the last setting reload errors
     * into danger alerts.
     */
    @NonNull private final CompositeAddableAllValuesProvider<Alert> globalAlertsProvider;
    /**
     * Handed to the shutdowner so the restart path can close this very context.
     */
    @NonNull private final ConfigurableApplicationContext context;
    /**
     * Mutable log fields, filled once by registerExternalLogField when the application becomes
     * ready.
     */
    @NonNull private final ExternalLogFields externalLogFields;
    /**
     * Injected request object, used by the Text JSON serializer and by the request-scoped
     * currentDepartmentProvider to reach the current request.
     */
    @NonNull private final HttpServletRequest httpServletRequest;
    /**
     * This shared mapper is changed in place. objectMapperModule registers its module on it and
     * authenticationHolder sets its filter provider, so its final setup depends on both beans
     * having been created.
     */
    @NonNull private final ObjectMapper objectMapper;
    /**
     * Used only by the authentication holder's success listener to republish logins as Spring
     * Security events.
     */
    @NonNull private final ApplicationEventPublisher applicationEventPublisher;
    /**
     * Builds the statically cached department codebook in departmentLoader.
     */
    @NonNull private final CodebookLoaderBuilderFactory codebookLoaderBuilderFactory;
    /**
     * Backs only nonAuthorizingMappingAppserver, which unlike mappingAppserver does not pass
     * through the user-adding wrapper.
     */
    @NonNull private final AppserverService basicAppserverService;
    /**
     * localizationCreator, localizationUpdater and localizationDeleter each call get() on this
     * factory for their own transaction template.
     */
    @NonNull private final TransactionTemplateFactory defaultTransactionTemplateFactory;

    /**
     * Runs after the context has fully started, so settingLoader and every bean it needs already
     * exist. Each value is read once here, so later setting changes do not update the log fields.
     * SERIAL_CODE is registered as throwing when its source is null, unlike LIBRARY_NAME and
     * LIBRARY_CITY, which are registered as returning null.
     */
    @EventListener(ApplicationReadyEvent.class)
    public void registerExternalLogField() {
        // The phase is switched before any setting is read, so it is set even if a later read
        // throws.
        externalLogFields.setStartedPhase();
        // SERVER_URL is registered as returning null when unset, so the URL stored here can be
        // null.
        externalLogFields.setPortaroUrl(rootServerUrlProvider().get());
        externalLogFields.setSerialCode(settingLoader().getOnRootProvider(SettingKeys.SERIAL_CODE).get());
        externalLogFields.setLibraryName(settingLoader().getOnRootProvider(SettingKeys.LIBRARY_NAME).get());
        externalLogFields.setLibraryCity(settingLoader().getOnRootProvider(SettingKeys.LIBRARY_CITY).get());
    }

    /**
     * Spring's six-field cron is read as second 0, minute 20, hour 4, on every day of every month.
     * With no zone given, it fires once a day in the server's default time zone.
     */
    @Scheduled(cron = "0 20 4 * * *") // 4:20
    @Logged
    public void restartOrRefreshSystem() {

        // The policy is read directly on each run rather than through a provider captured at
        // startup, so a changed setting applies to the next night's run.
        RestartingPolicy restartingPolicy;
        try {
            // PERIODIAL_RESTARTING goes through RestartingPolicy.INI_CONVERSION_TABLE and is
            // registered as throwing on a null source. A missing value and an unconvertible value
            // both land in the catch block below.
            restartingPolicy = settingLoader().getOnRoot(SettingKeys.PERIODIAL_RESTARTING);
        } catch (Exception e) {

            // The fallback restarts Windows hosts only. On any other system the job then just
            // clears the caches.
            var DEFAULT_RESTARTING_POLICY = RestartingPolicy.ALWAYS_IF_WINDOWS;

            log.error("Cannot resolve periodical restarting policy, fallback to {}", DEFAULT_RESTARTING_POLICY, e);
            restartingPolicy = DEFAULT_RESTARTING_POLICY;
        }

        // && binds tighter than ||, so the test reads: ALWAYS, or ALWAYS_IF_WINDOWS on a Windows
        // host. Example: ALWAYS_IF_WINDOWS on Linux fails both parts and only clears caches, while
        // ALWAYS restarts on any system. Every other policy value also only clears caches.
        if (restartingPolicy == RestartingPolicy.ALWAYS
                || restartingPolicy == RestartingPolicy.ALWAYS_IF_WINDOWS && PlatformUtils.getOperatingSystemType() == OsCheck.OSType.WINDOWS) {

            // The restarter wraps the shared shutdowner, which is built over the application
            // context.
            applicationRestarter().restart();
        } else {
            // Without a restart, the nightly run still drops every registered cache. The setting
            // loader is among them, because settingLoader registers it as a cleaner.
            cacheService.invalidateAllCaches();
        }
    }

    /**
     * An empty destroyMethod turns off Spring's inference of a public close or shutdown method for
     * this bean, so closing the context calls no such method on it.
     */
    @Bean(destroyMethod = "")
    public ApplicationShutdowner applicationShutdowner() {
        return new ApplicationShutdownerByContextInterruptAndSystemExit(context);
    }

    /**
     * Restarts by way of the single shared shutdowner returned through the configuration proxy.
     */
    @Bean
    public ApplicationRestarter applicationRestarter() {
        return new ApplicationRestarterByShutdown(applicationShutdowner());
    }

    /**
     * Empty context path. serverUrlConfiguration receives it directly, and publicContextPath uses
     * it as the fallback whenever the server URL cannot give a public path.
     */
    @Bean
    public String contextPath() {
        return "";
    }

    /**
     * Times in HTTP requests are tied to UTC, whatever the department or server zone.
     */
    @Bean
    public Provider<@NonNull ZoneId> httpRequestsTimeZoneProvider() {
        return CommonsConstants.UTC_ZONE_PROVIDER;
    }

    /**
     * Each with call pairs an exception class with a function that builds its Text. withUnwrap
     * names wrapper exceptions whose cause is resolved instead. UserFriendlyException is cast to
     * Labeled, so any such exception that does not implement Labeled fails with a
     * ClassCastException while its text is being built.
     */
    @Bean
    public UserFriendlyExceptionTextResolver userFriendlyExceptionTextResolver() {
        // The composite starts empty; the chain below fills it and returns the same resolver.
        CompositeUserFriendlyExceptionTextResolver exceptionTextResolver = new CompositeUserFriendlyExceptionTextResolver();

        // ConstraintViolationTextResolver is passed as a raw Converter to fit the signature of
        // with. Spring's MethodArgumentTypeMismatchException and ConversionFailedException both
        // carry the underlying failure as their cause, which is why they are unwrapped instead of
        // being given texts of their own.
        return exceptionTextResolver
                .with(EmptyResultDataAccessException.class, exception -> emptyResultText((EmptyResultDataAccessException) exception))
                .with(AccessDeniedException.class, exception -> accessDeniedText((AccessDeniedException) exception))

                .with(UserFriendlyException.class, exception -> ((Labeled) exception).getText())

                .with(ItemIsInUseModifyException.class, exception -> itemIsInUseText((ItemIsInUseModifyException) exception))
                .with(DuplicateValueInsertModifyException.class, exception -> duplicateValueText((DuplicateValueInsertModifyException) exception))

                // chyba v SQL
                .with(BadSqlGrammarException.class, exception -> badSqlGrammarText((BadSqlGrammarException) exception))

                // chyba přístupu k časti portaro-appserver a jeho ne-dostupnost
                .with(AppserverAccessException.class, exception -> appserverAccessText((AppserverAccessException) exception))

                // selhání komunikace s portaro-appserver kvůli timeoutu
                .with(AppserverResponseTimeoutException.class, exception -> appserverResponseTimeoutText((AppserverResponseTimeoutException) exception))
                .with(ResourceAccessException.class, exception -> resourceAccessText((ResourceAccessException) exception))
                .with(AppserverResponseParsingException.class, exception -> appserverResponseParsingText((AppserverResponseParsingException) exception))
                .with(AppserverTransferException.class, exception -> appserverTransferText((AppserverTransferException) exception))

                .with(IllegalFormSettingsException.class, exception -> illegalFormSettingsText((IllegalFormSettingsException) exception))

                .with(ConstraintViolationException.class, (Converter) new ConstraintViolationTextResolver())

                // zde je potřeba některé výjimky unwrapovat
                .withUnwrap(MethodArgumentTypeMismatchException.class)
                .withUnwrap(ConversionFailedException.class);
    }

    /**
     * Most helpers below ignore their exception argument and return a fixed message code with an
     * English fallback text, so no exception detail reaches the user. Spring throws
     * EmptyResultDataAccessException when a query expected to return one row returns none.
     */
    private Text emptyResultText(EmptyResultDataAccessException exception) {
        return Texts.ofMessageCodedOrNative("commons.ItemNotFound", "Item not found");
    }

    /**
     * This is Spring Security's AccessDeniedException. The project's own AccessDeniedException is
     * mapped only in exceptionHttpStatusResolver, to 403.
     */
    private Text accessDeniedText(AccessDeniedException exception) {
        return Texts.ofMessageCodedOrNative("commons.AccessDenied", "Access denied");
    }

    /**
     * Raised when a change or delete hits an item that is still referenced.
     */
    private Text itemIsInUseText(ItemIsInUseModifyException exception) {
        return Texts.ofMessageCodedOrNative("commons.ItemIsInUse", "Item is in use and cannot be changed or deleted");
    }

    /**
     * Raised when an insert would duplicate an existing value.
     */
    private Text duplicateValueText(DuplicateValueInsertModifyException exception) {
        return Texts.ofMessageCodedOrNative("commons.DuplicateValue", "Item with the same value already exists");
    }

    /**
     * The SQL itself is logged, not shown; the user sees only the database message.
     */
    private Text badSqlGrammarText(BadSqlGrammarException exception) {
        // SLF4J treats the trailing exception argument as the throwable, so the full stack trace
        // is logged after the SQL text.
        log.error("Bad SQL grammar: {}", exception.getSql(), exception);
        // The driver's message goes into commons.DatabaseError as a native, untranslated argument.
        // A null message goes through ofNativeOrEmpty rather than being passed on raw.
        return Texts.ofMessageCodedWithLocalizedArgs("commons.DatabaseError", Texts.ofNativeOrEmpty(exception.getSQLException().getMessage()));
    }

    /**
     * Used when the appserver cannot be reached at all, as opposed to the timeout, parsing and
     * transfer failures that follow.
     */
    private Text appserverAccessText(AppserverAccessException exception) {
        return Texts.ofMessageCodedOrNative("commons.AppserverNotAccessible", "Application server is not accessible");
    }

    /**
     * Only the appserver's own timeout exception gets this text; general HTTP client failures use
     * the next helper.
     */
    private Text appserverResponseTimeoutText(AppserverResponseTimeoutException exception) {
        return Texts.ofMessageCodedOrNative("commons.AppserverTimeout", "Application server did not respond in time");
    }

    /**
     * Spring's ResourceAccessException signals an I/O failure during an HTTP client call to any
     * remote service, not just the appserver.
     */
    private Text resourceAccessText(ResourceAccessException exception) {
        return Texts.ofMessageCodedOrNative("commons.ServiceNotAccessible", "Remote service is not accessible");
    }

    /**
     * The appserver answered, but its response could not be read.
     */
    private Text appserverResponseParsingText(AppserverResponseParsingException exception) {
        return Texts.ofMessageCodedOrNative("commons.AppserverResponseError", "Application server response cannot be read");
    }

    /**
     * Communication failed while the response was being transferred.
     */
    private Text appserverTransferText(AppserverTransferException exception) {
        return Texts.ofMessageCodedOrNative("commons.AppserverTransferError", "Communication with application server failed");
    }

    private Text illegalFormSettingsText(IllegalFormSettingsException exception) {
        // Built as native text rather than a message code, so it is shown untranslated. Example:
        // the message "Invalid settings" with invalid fields [email, phone] gives "Invalid
        // settings: email, phone". With no invalid fields it gives "Invalid settings: " with
        // nothing after the colon.
        return Texts.ofNative("%s: %s".formatted(exception.getMessage(), String.join(", ", exception.getInvalidFields())));
    }

    /**
     * Separate from the text resolver. Here each class maps straight to a status, and only
     * ConversionFailedException is unwrapped. The project's and Spring Security's
     * AccessDeniedException both give 403. MethodArgumentTypeMismatchException and
     * HttpRequestMethodNotSupportedException give 404, so an unparsable path value or an
     * unsupported method is answered like a missing resource.
     */
    @Bean
    public CompositeExceptionHttpStatusResolver exceptionHttpStatusResolver() {
        CompositeExceptionHttpStatusResolver httpStatusResolver = new CompositeExceptionHttpStatusResolver();

        return httpStatusResolver
                .with(NotLoggedInException.class, HttpStatus.UNAUTHORIZED) // 401 - Unauthorized
                .with(InsufficientlyAuthenticatedException.class, HttpStatus.FORBIDDEN) // 403 - Forbidden
                .with(InsufficientAuthenticationException.class, HttpStatus.FORBIDDEN) // 403 - Forbidden
                .with(ExternalAuthenticationCancelException.class, HttpStatus.BAD_REQUEST)
                .with(cz.sollania.portaro.security.AccessDeniedException.class, HttpStatus.FORBIDDEN) // 403 - Forbidden
                .with(AccessDeniedException.class, HttpStatus.FORBIDDEN)
                .with(FieldsNotResolvableException.class, HttpStatus.BAD_REQUEST)
                .with(MethodArgumentNotValidException.class, HttpStatus.BAD_REQUEST)
                .with(ConstraintViolationException.class, HttpStatus.BAD_REQUEST)
                .with(BadLoginCredentialsException.class, HttpStatus.BAD_REQUEST)
                .with(BadCredentialsException.class, HttpStatus.BAD_REQUEST)
                .with(EmptyResultDataAccessException.class, HttpStatus.NOT_FOUND)
                .with(ItemNotFoundException.class, HttpStatus.NOT_FOUND)
                .with(MethodArgumentTypeMismatchException.class, HttpStatus.NOT_FOUND)
                .with(HttpRequestMethodNotSupportedException.class, HttpStatus.NOT_FOUND)
                .with(RateLimitExceededException.class, HttpStatus.TOO_MANY_REQUESTS)
                .with(FeatureNotEnabledException.class, HttpStatus.FORBIDDEN) // 403 - Forbidden
                .with(HttpBadRequestException.class, HttpStatus.BAD_REQUEST) // 400 - Bad Request
                .with(HttpRangeNotSatisfiableException.class, HttpStatus.REQUESTED_RANGE_NOT_SATISFIABLE) // 416 - Requested Range Not Satisfiable
                // a failed conversion (e.g. the object of /export) answers by its cause, as its text does
                .withUnwrap(ConversionFailedException.class);
    }

    /**
     * The controller receives the loader, the enabled-locales provider, the response converter,
     * the security manager, the creator, updater and deleter, and the filter and mapping helpers.
     * All of them come from bean methods, so it shares their instances with every other user.
     */
    @Bean
    public LocalizationsApiController localizationsApiController() {
        return new LocalizationsApiController(localizationLoader(), enabledLocalesContextualProvider(), localizationToLocalizationResponseConverter(), securityManager(), localizationCreator(), localizationUpdater(), localizationDeleter(), localizationFilterHelper(), localizationTranslationsMapper());
    }

    @Bean
    public LocalizationFilterHelper localizationFilterHelper() {
        // Reads through the same loader and response converter as the controller, so filtered
        // results are shaped like the controller's own responses.
        return new LocalizationFilterHelper(localizationLoader(), localizationToLocalizationResponseConverter());
    }

    @Bean
    public LocalizationDeleter localizationDeleter() {
        // Delete chain, from the outside in. A cache cleaner wraps a deleter that converts the
        // Localization to a LocalizationEntity, which is then deleted through a JPA repository
        // built over the injected EntityManager. The cleaner is created for the MessageFormat
        // name, the name under which messageTranslationsLoader registers its cached translations,
        // so a deletion clears them.
        return new LocalizationDeleter(new CacheCleaningDeleter(new PreConvertingDeleter<>(new LocalizationToEntityConverter(), new JpaDeleter<>(new SimpleJpaRepository<>(LocalizationEntity.class, entityManager))), cacheService.createCleanerFor(MessageFormat.class.getSimpleName())), localizationLoader(), defaultTransactionTemplateFactory.get());
    }

    @Bean
    public LocalizationCreator localizationCreator() {
        // The creator and updater share localizationSaver, so both clear the same MessageFormat
        // cache after saving. The creator also gets the translations mapper, which is built from
        // the enabled-locales provider.
        return new LocalizationCreator(localizationSaver(), defaultTransactionTemplateFactory.get(), localizationTranslationsMapper());
    }

    @Bean
    public LocalizationUpdater localizationUpdater() {
        // The updater additionally gets the loader and, like the creator, runs in its own
        // transaction template.
        return new LocalizationUpdater(localizationSaver(), defaultTransactionTemplateFactory.get(), localizationLoader());
    }

    @Bean
    public LocalizationTranslationsMapper localizationTranslationsMapper() {
        // Ties the mapper to each department's enabled locales instead of a fixed list.
        return new LocalizationTranslationsMapper(enabledLocalesContextualProvider());
    }

    @Bean
    public ContextualProvider<Department, List<Locale>> enabledLocalesContextualProvider() {
        // ENABLED_LOCALES is parsed into a list of locales and registered as throwing when null,
        // so an unset value does not quietly become an empty list.
        return settingLoader().getDepartmentedProvider(SettingKeys.ENABLED_LOCALES);
    }

    @Bean
    public ContextualProvider<Department, List<String>> localizationCreationRequestPropsProvider(){
        // Reduces each enabled locale to its language code with Locale.getLanguage, dropping the
        // country. For example, a Czech locale and a British English locale give ["cs", "en"].
        // Order and duplicates are kept, so two English variants give "en" twice.
        return enabledLocalesContextualProvider().andThen(enabledLocales -> enabledLocales.stream().map(Locale::getLanguage).toList());
    }

    @Bean
    public FallbackingLocaleResolver fallbackingLocaleResolver() {
        // Czech and Slovak each list the other before English, and a locale without its own chain
        // uses the static English default. This instance feeds the Accept-Language step of
        // portaroLocaleResolver. translationResolver builds a separate resolver that adds a French
        // chain and takes its default from the DEFAULT_LOCALE setting.
        return new FallbackingLocaleResolver() //
                .add(CoreConstants.Locales.CS, CoreConstants.Locales.SK, CoreConstants.Locales.EN) //
                .add(CoreConstants.Locales.SK, CoreConstants.Locales.CS, CoreConstants.Locales.EN) //
                .addDefaultFallback(StaticProvider.of(CoreConstants.Locales.EN));
    }

    @Bean
    public Converter<Localization, LocalizationResponse> localizationToLocalizationResponseConverter(){
        // Stateless converter shared by the controller and the filter helper.
        return new LocalizationToLocalizationResponse();
    }

    @Bean
    public LocaleResolver portaroLocaleResolver() {
        // One pair of converters is shared by the URL-parameter resolver and both cookie
        // resolvers, so a locale is written to the cookie in the same text form it is read back.
        final LocaleToStringConverter localeToStringConverter = new LocaleToStringConverter();
        final StringToLocaleConverter stringToLocaleConverter = new StringToLocaleConverter();
        // Resolvers are listed from the most explicit source to the least: a request attribute,
        // the locale URL parameter, the locale cookie, the Accept-Language header narrowed to the
        // department's enabled locales with fallbacks, and finally the department's DEFAULT_LOCALE
        // setting. The setter writes a cookie under the same name the reader uses, so a locale
        // once set is found again on later requests.
        return new CompositeLocaleResolver()
            .with(new RequestAttributeOptionalLocaleResolver())
            .with(new RequestUrlParameterOptionalLocaleResolver("locale", stringToLocaleConverter))
            .with(new CookieOptionalLocaleResolver("cz.sollania.portaro.locale", stringToLocaleConverter, localeToStringConverter))
            .with(new RequestHeaderOptionalLocaleResolver(currentDepartmentWebResolver(), enabledLocalesContextualProvider(), fallbackingLocaleResolver()))
            .with(new ProvidedOptionalLocaleResolver(currentDepartmentWebResolver(), settingLoader().getDepartmentedProvider(CoreSettingKeys.DEFAULT_LOCALE)))
            .withSetter(new CookieOptionalLocaleResolver("cz.sollania.portaro.locale", stringToLocaleConverter, localeToStringConverter));
    }

    @Bean
    public WebResolver<Locale> localeWebResolver() {
        // Optional.of throws NullPointerException on null, so this resolver depends on
        // portaroLocaleResolver never returning null. The Optional it returns is never empty.
        return (request) -> Optional.of(portaroLocaleResolver().resolveLocale(request));
    }

    @Bean
    public FormattingConversionService conversionService() {
        // Starts from Spring's default formatting converters and adds project types. In Spring's
        // generic conversion service, a converter added later for the same source and target pair
        // takes precedence over earlier ones.
        final DefaultFormattingConversionService bean = new DefaultFormattingConversionService();

        // Integer id to Department through the cached department codebook; the String form parses
        // the number first and then reuses it. Example: "12" becomes 12 and then department 12,
        // while a null source yields null instead of failing.
        final IdToObjectConverter<Integer, Department> integerToDepartmentConverter =
                new IdToObjectConverter<>(departmentLoader());
        bean.addConverter(Integer.class, Department.class, integerToDepartmentConverter);
        bean.addConverter(String.class, Department.class,
                StringToIntegerToAnyConverter.nullConvertingToNull(integerToDepartmentConverter));

        // PrintType follows the same id pattern, using its static codebook instead of the
        // database.
        final IdToObjectConverter<Integer, PrintType> integerToPrintTypeConverter =
                new IdToObjectConverter<>(PrintType.CODEBOOK);
        bean.addConverter(Integer.class, PrintType.class, integerToPrintTypeConverter);
        bean.addConverter(String.class, PrintType.class,
                StringToIntegerToAnyConverter.nullConvertingToNull(integerToPrintTypeConverter));

        // TimeGranularity uses the same pattern again, with its own static codebook.
        final IdToObjectConverter<Integer, TimeGranularity> integerToTimeGranularityConverter =
                new IdToObjectConverter<>(TimeGranularity.CODEBOOK);
        bean.addConverter(Integer.class, TimeGranularity.class, integerToTimeGranularityConverter);
        bean.addConverter(String.class, TimeGranularity.class,
                StringToIntegerToAnyConverter.nullConvertingToNull(integerToTimeGranularityConverter));

        // This String-to-String converter applies to every String binding handled by this service.
        bean.addConverter(String.class, String.class,
                new TildeNullStringToStringConverter());

        // Boolean strings go through the project's converter; a null source stays null instead of
        // becoming false.
        bean.addConverter(String.class, Boolean.class,
                StringToBooleanConverter.returningNullWhenNullSource());

        // Binds path strings to File objects.
        bean.addConverter(String.class, File.class, new StringToFileConverter());

        // ISO-formatted strings are bound to LocalDate and Instant.
        bean.addConverter(String.class, LocalDate.class, new IsoStringToLocalDateConverter());
        bean.addConverter(String.class, Instant.class, new IsoStringToInstantConverter());
        // request parameters of a bounded range (e.g. the datetimeRange of /api/availability), read as DatetimeRange is
        bean.addConverter(String.class, NotEmptyBoundedDatetimeRange.class,
                source -> TimezonedStringToDatetimeRangeConverter.ofInternalFormat().convert(source).toNotEmptyBounded());

        return bean;
    }

    /**
     * With an interface-based scoped proxy, other beans receive a proxy implementing
     * ConverterRegisterer rather than the MvcAndJsonConverterRegisterer class itself.
     */
    @Bean
    @Scope(proxyMode = ScopedProxyMode.INTERFACES)
    public ConverterRegisterer converterRegisterer() {
        // Each registration pairs a to-string converter with a from-string converter. The
        // registerer holds both the conversion service and the JSON module, so request parameters
        // and JSON use one text form for Date, DateRange, DatetimeRange, ZonedDate and
        // ZonedYearMonth.
        return new MvcAndJsonConverterRegisterer(conversionService(), objectMapperModule())
            .registerForStringSerializedAndSeserializedObject(Date.class,
                new DateToIsoStringConverter(), new IsoStringToDateConverter())
            .registerForStringSerializedAndSeserializedObject(DateRange.class,
                DateRangeToStringConverter.ofInternalFormat(), StringToDateRangeConverter.ofInternalFormat())
            .registerForStringSerializedAndSeserializedObject(DatetimeRange.class,
                DatetimeRangeToTimezonedStringConverter.ofInternalFormat(), TimezonedStringToDatetimeRangeConverter.ofInternalFormat())
            .registerForStringSerializedAndSeserializedObject(ZonedDate.class,
                new ZonedDateToStringConverter(), new StringToZonedDateConverter())
            .registerForStringSerializedAndSeserializedObject(ZonedYearMonth.class,
                new ZonedYearMonthToStringConverter(), new StringToZonedYearMonthConverter());
    }

    @Bean
    public SimpleModule objectMapperModule() {
        // All custom serializers and deserializers are collected in this one named module before
        // it is registered.
        final SimpleModule objectMapperModule = new SimpleModule("GlobalMapperModule");
        // Text values are serialized per request: the serializer gets the translator, the locale
        // and department web resolvers, and the request itself. The same Text is therefore
        // rendered in the language and department of the request being answered. Editor types are
        // written through their TO_JSON_CONVERTER constants.
        objectMapperModule

            .addSerializer(Text.class,
                    new LocalizingTextJsonSerializer(translator(),
                            localeWebResolver(),
                            currentDepartmentWebResolver(), httpServletRequest))

            .addSerializer(TextValueEditorType.class,
                    new ToStringConvertingJsonSerializer
                            <>(TextValueEditorType.class, TextValueEditorType.TO_JSON_CONVERTER))

            .addSerializer(DateValueEditorGranularity.class,
                    new ToStringConvertingJsonSerializer
                            <>(DateValueEditorGranularity.class, DateValueEditorGranularity.TO_JSON_CONVERTER))

            .addSerializer(DateValueEditorGranularity.class,
                    new ToStringConvertingJsonSerializer
                            <>(DateValueEditorGranularity.class, DateValueEditorGranularity.TO_JSON_CONVERTER))

            .addSerializer(BooleanValueEditorType.class,
                    new ToStringConvertingJsonSerializer
                            <>(BooleanValueEditorType.class, BooleanValueEditorType.TO_JSON_CONVERTER))

            .addSerializer(ValueEditorType.class,
                    new ToStringConvertingJsonSerializer
                            <>(ValueEditorType.class, ValueEditorType.TO_JSON_CONVERTER))



            .addDeserializer(File.class,
                    new FromStringConvertingJsonDeserializer<>(File.class, new StringToFileConverter()))

            .addDeserializer(Text.class, new LocalizedTextDeserializer())

            .addDeserializer(TimeGranularity.class,
                    new ByIntConverterJsonDeserializer<>(TimeGranularity.class, new IdToObjectConverter<>(TimeGranularity.CODEBOOK)))

            // JSON reads a department by its number or, as the exemplar form writes it back, by its object's id
            .addDeserializer(Department.class,
                    new ByStringConverterJsonDeserializer<>(Department.class, StringToIntegerToAnyConverter.nullConvertingToNull(new IdToObjectConverter<>(departmentLoader()))))

            // JSON reads a print type by its number or, as the user form writes a reader account back, by its object's id
            .addDeserializer(PrintType.class,
                    new ByStringConverterJsonDeserializer<>(PrintType.class, StringToIntegerToAnyConverter.nullConvertingToNull(new IdToObjectConverter<>(PrintType.CODEBOOK))));



        // Registering on the shared, injected mapper is a side effect of creating this bean. The
        // module itself is returned, and converterRegisterer also receives it.
        objectMapper.registerModule(objectMapperModule);
        return objectMapperModule;
    }



    @Bean
    public CompositeUserAuthenticationAuthenticationResolver compositeUserAuthenticationAuthenticationResolver() {
        // Created with no resolvers passed in. The authentication holder resolves user
        // authentications through it.
        return new CompositeUserAuthenticationAuthenticationResolver();
    }

    @Bean
    public CompositePasswordAuthenticator compositePasswordAuthenticator() {
        // Created with no arguments, as a single shared composite for password authentication.
        return new CompositePasswordAuthenticator();
    }

    @Bean
    public AuthenticationHolder authenticationHolder() {
        // The holder resolves authentications through the composite resolver bean.
        final AuthenticationHolder authenticationHolder = new AuthenticationHolder(compositeUserAuthenticationAuthenticationResolver());

        // setFilterProvider replaces whatever filter provider the mapper had, so
        // jsonOnlyForRoleFilter is the only named filter it knows. That filter gets this holder so
        // it can judge properties against the current authentication.
        objectMapper.setFilterProvider(new SimpleFilterProvider()
                .addFilter("jsonOnlyForRoleFilter", new JsonOnlyForRolePropertyFilter(authenticationHolder)));

        // Each success the holder reports through its evided-success listener is republished as
        // Spring Security's InteractiveAuthenticationSuccessEvent, with AuthenticationHolder.class
        // as the generating class. Ordinary Spring listeners for that event therefore see these
        // logins too.
        authenticationHolder.addOnEvidedSuccessListener(authentication -> {
            applicationEventPublisher.publishEvent(new InteractiveAuthenticationSuccessEvent(authentication, AuthenticationHolder.class));
        });

        return authenticationHolder;
    }

    @Bean
    public CurrentAuthWebResolver currentAuthWebResolver() {
        // Answers the current authentication for a web request by asking the holder.
        return new CurrentAuthWebResolverByHolder(authenticationHolder());
    }

    @Bean
    public Codebook<Department, Integer> departmentLoader() {
        // Departments are loaded from the database and cached statically under the name
        // Department. allSiglasProvider and the department URL lookup register their cleaners
        // under that same name.
        final Codebook<Department, Integer> baseCodebook = codebookLoaderBuilderFactory.create()
                .providedBy(new SpringDbDepartmentLoader(jdbcTemplate, queryFactory))
                .staticCached(Department.class.getSimpleName())
                .build();

        // deleted departments are left out of getAll only, lookups by id still find them
        return FilteringCodebook.filteredGetAllOnly(baseCodebook, department -> department.getDeletionEventId() == null);
    }

    @Bean
    public Codebook<Department, UUID> departmentRidLoader() {
        // UUID-keyed lookup built over all loaded values, without the static caching step the
        // integer codebook has. Deleted departments are left out of getAll only, as in
        // departmentLoader.
        final Codebook<Department, UUID> baseCodebook = AllValuesProvidedCodebook
                .ofRidentified(new SpringDbDepartmentRidLoader(jdbcTemplate, queryFactory));

        return FilteringCodebook.filteredGetAllOnly(baseCodebook, department -> department.getDeletionEventId() == null);
    }

    @Bean
    public DepartmentAccessor departmentAccessor() {
        // Accessor over the cached codebook. translationResolver uses its getThisAndParentsChain,
        // and the URL lookup walks departments through it.
        return new DepartmentAccessorImpl(departmentLoader());
    }

    @Bean
    public HierarchicalDepartmentLoaderByDepartmentLoader hierachicalDepartmentLoader() {
        // Hierarchical loader over the same cached codebook, so hierarchy lookups see the same
        // data as id lookups.
        return new HierarchicalDepartmentLoaderByDepartmentLoader(departmentLoader());
    }

    @Bean
    public Provider<@NonNull Integer> rootDepartmentIdProvider() {
        // -1 means no root department is configured, so the real root is used
        if (rootDepartment != -1) {
            // Example: a rootDepartment of 5 gives a provider that always returns 5 without a
            // database read.
            return StaticProvider.of(rootDepartment);
        } else {
            return realRootDepartmentIdProvider;
        }
    }

    @Bean
    public Provider<@NonNull Department> rootDepartmentProvider() {
        // Loads the department whose id comes from rootDepartmentIdProvider. withDefaultSupport
        // receives the real root provider together with -1, the same sentinel the rootDepartment
        // property uses.
        final Provider<@NonNull Department> rootDepartmentProvider = ProviderByIdProvider.of(departmentLoader(), rootDepartmentIdProvider())
                .withDefaultSupport(realRootDepartmentProvider(), -1);
        return rootDepartmentProvider;
    }

    @Bean
    public Provider<@NonNull Department> realRootDepartmentProvider() {
        // The real root, independent of the rootDepartment property. settingLoader hands it to its
        // cache loader, while DefaultSettingLoader gets the configured root.
        return new RealRootDepartmentProvider(departmentLoader());
    }

    @Bean
    public Provider<@NullableNotBlank String> rootServerUrlProvider() {
        // Root-level SERVER_URL. It is registered as returning null, so get() yields null when the
        // setting is unset, and every user of this provider has to allow for that.
        return settingLoader().getOnRootProvider(CoreSettingKeys.SERVER_URL);
    }

    @Bean
    public Provider<@NonNull Boolean> localhostEnvironmentProvider() {
        // optionally wraps the possibly null value. The result is true only for an exact string
        // match with the localhost URL in the code: an unset URL, an added port, a trailing slash,
        // https or a change of case all give false.
        return rootServerUrlProvider().optionally()
                .andThen(s -> s.isPresent() && s.get().equals("http://localhost"));
    }

    @Bean
    public ContextualProvider<Department, @NullableNotBlank String> serverUrlProvider() {
        // Department-level SERVER_URL. The URL-to-department lookup and actionRequestUrlGenerator
        // read this per-department form.
        return settingLoader().getDepartmentedProvider(CoreSettingKeys.SERVER_URL);
    }

    @Bean
    public Provider<@NonNull String> rootSerialCodeProvider() {
        // Root serial code, registered as throwing when null; the matcher below compares against
        // it.
        return settingLoader().getOnRootProvider(SettingKeys.SERIAL_CODE);
    }

    @Bean
    public RootSerialCodeMatcher rootSerialCodeMatcher() {
        // Matches serial codes against the root value read through the provider.
        return new RootSerialCodeMatcher(rootSerialCodeProvider());
    }

    @Bean
    public ContextualProvider<Department, @NonNull String> serialCodeProvider() {
        // Per-department serial code, read through the same registration as the root form.
        return settingLoader().getDepartmentedProvider(SettingKeys.SERIAL_CODE);
    }

    @Bean
    public SettingLoader settingLoader() {
        // The cache loader reads the setting types and the environment-aware custom values and
        // resolves them over the department codebook, given the real root department. The
        // DefaultSettingLoader below is given the configured root instead, and getOnRoot calls use
        // that one.
        DefaultSettingsRepoToCacheLoader loader = new DefaultSettingsRepoToCacheLoader(
                departmentLoader(),
                realRootDepartmentProvider(),
                settingTypeLoader,
                envVariablesAwareCustomSettingLoader
        );
        // The repo resolves values per department over the cache loader.
        SettingRepo settingValueResolver = new SettingRepo(departmentLoader(), loader);
        DefaultSettingLoader bean = new DefaultSettingLoader(rootDepartmentProvider(), settingValueResolver);
        // The alert lambda calls getLastReloadExceptions on every evaluation, so alerts follow the
        // latest reload. Each IniValueLoadException becomes one danger alert, and an empty list
        // gives none.
        globalAlertsProvider.withProvider(() -> ListUtil.convert(
                loader.getLastReloadExceptions(),
                (IniValueLoadException e) -> settingLoadErrorAlert(e)
        ));
        // Registering the loader as a cleaner lets invalidateAllCaches, including the nightly run,
        // drop cached setting values.
        cacheService.registerCleaner(bean);

        // Three registration forms differ in what a null raw value yields:
        // registerKeyThrowingWhenNullSource, registerKeyReturningNullWhenNullSource, and
        // registerKeyReturningValueWhenNullSource, whose supplier gives the default, such as
        // List::of or Map::of.
        bean.registerKeyReturningNullWhenNullSource(CoreSettingKeys.SERVER_URL, EToEConverter.create());

        // Enumerated settings go through ConversionTableConverter with the type's table.
        // restartOrRefreshSystem reads this one and catches its failures.
        bean.registerKeyThrowingWhenNullSource(SettingKeys.PERIODIAL_RESTARTING, new ConversionTableConverter<>(RestartingPolicy.INI_CONVERSION_TABLE));
        // Both flags feed serverUrlConfiguration as root providers.
        bean.registerKeyThrowingWhenNullSource(SettingKeys.FORCE_HTTPS_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(SettingKeys.SERVER_REVERSE_PROXY, StringToBooleanConverter.notAllowingNullSource());
        // An unset listen IP gives null; a set one is parsed into an IP address.
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.SERVER_LISTEN_IP, new StringToIpAddressConverter());
        bean.registerKeyThrowingWhenNullSource(CoreSettingKeys.HTML_FRAME_EMBEDDING_ALLOWED, StringToBooleanConverter.notAllowingNullSource());
        // An unset range gives a fresh EmptyIpAddressRange, and both address lists default to
        // empty lists. internalIpResolver combines all three.
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.INTERNAL_IP_ADDRESS_RANGE, new StringToRozsahIpAdresConverter(), EmptyIpAddressRange::new);
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.INTERNAL_IP_ADDRESSES, StringToAnyListConverter.create(new StringToIpAddressConverter()), List::of);
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.EXTERNAL_IP_ADDRESSES, StringToAnyListConverter.create(new StringToIpAddressConverter()), List::of);
        // The ACME certificate and key locations are registered as throwing, while the challenge
        // key below returns null when unset.
        bean.registerKeyThrowingWhenNullSource(SettingKeys.ACME_CERTIFICATE_LOCATION, EToEConverter.create());
        bean.registerKeyThrowingWhenNullSource(SettingKeys.ACME_PRIVATE_KEY_LOCATION, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.ACME_CHALLENGE_KEY, EToEConverter.create());

        // https server settings
        bean.registerKeyThrowingWhenNullSource(SettingKeys.INTERNAL_HTTPS_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // Port and file locations are nullable. Only the enabled flag and the keys source are
        // registered as throwing.
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.INTERNAL_HTTPS_PORT, new StringToIntegerConverter());
        // The keys source is mapped through HttpsKeysSource.CONVERSION_TABLE.
        bean.registerKeyThrowingWhenNullSource(SettingKeys.INTERNAL_HTTPS_KEYS_SOURCE, new ConversionTableConverter<>(HttpsKeysSource.CONVERSION_TABLE));
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.INTERNAL_HTTPS_CERTIFICATE_LOCATION, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.INTERNAL_HTTPS_CA_CERTIFICATE_LOCATION, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.INTERNAL_HTTPS_PRIVATE_KEY_LOCATION, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.INTERNAL_HTTPS_PRIVATE_KEY_PASSWORD, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.INTERNAL_HTTPS_KEYSTORE_LOCATION, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.INTERNAL_HTTPS_KEYSTORE_PASSWORD, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.INTERNAL_HTTPS_KEYSTORE_KEY_ALIAS, EToEConverter.create());

        // Read per department by enabledLocalesContextualProvider and by the Accept-Language step
        // of the locale resolver.
        bean.registerKeyThrowingWhenNullSource(SettingKeys.ENABLED_LOCALES, StringToAnyListConverter.create(new StringToLocaleConverter()));
        // An unset value gives an empty list, so no menu item is forbidden.
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.FORBIDDEN_MENU_ITEMS, new StringToStringListConverter(), List::of);
        // Keys are parsed as integers, giving a map from fond id to a value; an unset setting
        // gives Map.of().
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.BUILT_IN_COVERS_BY_FONDS,
                new StringToIntegerAnyMapConverter(EToEConverter.create()),
                Map::of
        );
        // A boolean flag that may not be left unset.
        bean.registerKeyThrowingWhenNullSource(SettingKeys.CAMERA_SCANNER_ENABLED, StringToBooleanConverter.notAllowingNullSource());

        // Boolean flag registered as throwing when unset.
        bean.registerKeyThrowingWhenNullSource(SettingKeys.APPSERVER_ENABLED, StringToBooleanConverter.notAllowingNullSource());

        // The API key is registered as throwing, and jwtSymetricKeySecretProvider also wraps it
        // with throwingWhenNull.
        bean.registerKeyThrowingWhenNullSource(SettingKeys.SERIAL_CODE, EToEConverter.create());
        bean.registerKeyThrowingWhenNullSource(SettingKeys.SOLLANIA_API_KEY, EToEConverter.create());
        // The licence key may be unset and then reads as null.
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.LICENCE_KEY, EToEConverter.create());
        bean.registerKeyThrowingWhenNullSource(SettingKeys.CENTRAL_INDEX_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // An unset list of services gives an empty list.
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.SERVICES, new StringToStringListConverter(), List::of);

        // The show-all flag is required, while the list of acceptable parent ids defaults to
        // empty.
        bean.registerKeyThrowingWhenNullSource(SettingKeys.DEPARTMENT_CREATION_ACCEPTABLE_PARENT_DEPARTMENTS_SHOW_ALL_CHILDS, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.DEPARTMENT_CREATION_ACCEPTABLE_PARENT_DEPARTMENTS, new StringToIntegerListConverter(), List::of);
        // The custom parent domain value may be null even when its enabled flag is set.
        bean.registerKeyThrowingWhenNullSource(SettingKeys.DEPARTMENT_CREATION_CUSTOM_PARENT_DOMAIN_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.DEPARTMENT_CREATION_CUSTOM_PARENT_DOMAIN_VALUE, EToEConverter.create());

        // další (obecná) nastavení
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.LIBRARY_NAME, EToEConverter.create());
        // All library address and identity values are nullable. systemInstitutionProvider trims
        // them and turns blank values into null.
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.LIBRARY_STREET, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.LIBRARY_POSTAL_CODE, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.LIBRARY_CITY, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.LIBRARY_EMAIL, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.LIBRARY_PHONE_NUMBER, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.LIBRARY_CIN, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.LIBRARY_VATIN, EToEConverter.create());

        // Each weekday is a list split on "," whose items are parsed by
        // StringToTimeRangeConverter. Example: a value holding two ranges separated by one comma
        // gives a two-item list, and an unset day gives an empty list rather than null.
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.LIBRARY_OPENING_MONDAY, StringToAnyListConverter.create(new StringToTimeRangeConverter(), ","), List::of);
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.LIBRARY_OPENING_TUESDAY, StringToAnyListConverter.create(new StringToTimeRangeConverter(), ","), List::of);
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.LIBRARY_OPENING_WEDNESDAY, StringToAnyListConverter.create(new StringToTimeRangeConverter(), ","), List::of);
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.LIBRARY_OPENING_THURSDAY, StringToAnyListConverter.create(new StringToTimeRangeConverter(), ","), List::of);
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.LIBRARY_OPENING_FRIDAY, StringToAnyListConverter.create(new StringToTimeRangeConverter(), ","), List::of);
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.LIBRARY_OPENING_SATURDAY, StringToAnyListConverter.create(new StringToTimeRangeConverter(), ","), List::of);
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.LIBRARY_OPENING_SUNDAY, StringToAnyListConverter.create(new StringToTimeRangeConverter(), ","), List::of);

        // DEFAULT_LOCALE feeds the last step of the locale resolver, the localizer, and the
        // default of translationResolver's fallback chain.
        bean.registerKeyThrowingWhenNullSource(CoreSettingKeys.DEFAULT_LOCALE, new StringToLocaleConverter());

        // Registered as throwing, so an unset value is an error rather than false.
        bean.registerKeyThrowingWhenNullSource(CoreSettingKeys.HOME_DEPARTMENT_REDIRECT_AFTER_LOGIN, StringToBooleanConverter.notAllowingNullSource());

        // Blob directory and file clean-up settings. The flags are required, and only the
        // last-path markers are nullable.
        bean.registerKeyThrowingWhenNullSource(FileSettingKeys.BLOB_DIR_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(FileSettingKeys.BLOB_DIR, EToEConverter.create());
        bean.registerKeyThrowingWhenNullSource(FileSettingKeys.PORTARO_BLOB_DIR_FILES_DIRECT_LOAD, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyReturningNullWhenNullSource(FileSettingKeys.CLEAN_UP_FILES_LAST_PATH, EToEConverter.create());
        // Nullable last-path marker for batch import.
        bean.registerKeyReturningNullWhenNullSource(BatchImportSettingKeys.BATCH_IMPORT_LAST_PATH, EToEConverter.create());
        bean.registerKeyThrowingWhenNullSource(FileSettingKeys.DELETE_FILES_FROM_TO_DELETE_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(FileSettingKeys.RESTORE_FILES_FROM_TO_DELETE_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(FileSettingKeys.THUMBNAIL_APPSERVER_OMIT_ENABLED, StringToBooleanConverter.notAllowingNullSource());

        // SMTP values read per department by mailer; the strategy goes through
        // SmtpTransportStrategy.CONVERSION_TABLE.
        bean.registerKeyThrowingWhenNullSource(SettingKeys.SMTP_USE_SENDER_AND_FROM, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.SMTP_FROM_LIBRARY_MAILS_REPLY_TO_ADDRESS, EToEConverter.create());
        bean.registerKeyThrowingWhenNullSource(SettingKeys.SMTP_TRANSPORT_STRATEGY, new ConversionTableConverter<>(SmtpTransportStrategy.CONVERSION_TABLE));
        bean.registerKeyThrowingWhenNullSource(SettingKeys.SMTP_AUTHENTICATION_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.SMTP_SENDER_ADDRESS, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.SMTP_SENDER_NAME, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.SMTP_SERVER_ADDRESS, EToEConverter.create());
        // The only numeric default in the SMTP group: an unset port gives 25.
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.SMTP_SERVER_PORT, new StringToIntegerConverter(), () -> 25);
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.SMTP_SERVER_USERNAME, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.SMTP_SERVER_PASSWORD, EToEConverter.create());

        bean.registerKeyThrowingWhenNullSource(SettingKeys.SMS_ENABLED, StringToBooleanConverter.notAllowingNullSource());

        // Required boolean flag.
        bean.registerKeyThrowingWhenNullSource(ErpSettingsKeys.WORK_REPORT_ENABLED, StringToBooleanConverter.notAllowingNullSource());

        // The ERP link cards and data view pages are parsed by their holders' own converters and
        // are registered as throwing.
        bean.registerKeyThrowingWhenNullSource(ErpSettingsKeys.ERP_HOMEPAGE_LINK_CARDS, ErpHomepageLinkCardsHolder.createConverter());
        bean.registerKeyThrowingWhenNullSource(ErpSettingsKeys.ERP_CUSTOM_DATA_VIEW_PAGES, ErpCustomDataViewPagesHolder.createConverter());

        // přihlášení
        bean.registerKeyReturningValueWhenNullSource(
                SettingKeys.USER_INTERNAL_LOGIN_CREDENTIALS_PROPERTIES,
                new ChainingConverter<>(
                        new StringToStringListConverter(",;").ignoring("-"),
                        new ListToModifiedListConverter<String, InternalLoginCredentialsProperties>(InternalLoginCredentialsProperties::parse)
                ),
                List::of
        );

        // cas
        bean.registerKeyThrowingWhenNullSource(CasAuthSettingKeys.CAS_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // CAS URLs are nullable. The validator protocol goes through
        // CasTicketValidatorProtocol.CONVERSION_TABLE, and the user identifier and assertion
        // attribute are required.
        bean.registerKeyReturningNullWhenNullSource(CasAuthSettingKeys.CAS_SYSTEM_URL, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(CasAuthSettingKeys.CAS_LOGIN_URL, EToEConverter.create());
        bean.registerKeyThrowingWhenNullSource(CasAuthSettingKeys.CAS_TICKET_VALIDATOR_PROTOCOL, new ConversionTableConverter<>(CasTicketValidatorProtocol.CONVERSION_TABLE));
        bean.registerKeyThrowingWhenNullSource(CasAuthSettingKeys.CAS_USER_IDENTIFIER, EToEConverter.create());
        bean.registerKeyThrowingWhenNullSource(CasAuthSettingKeys.CAS_USER_ASSERTION_ATTRIBUTE, EToEConverter.create());

        // ezak
        bean.registerKeyThrowingWhenNullSource(EzakAuthSettingKeys.EZAK_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // The system URL may be unset even when the flag is on.
        bean.registerKeyReturningNullWhenNullSource(EzakAuthSettingKeys.EZAK_SYSTEM_URL, EToEConverter.create());

        // ldap
        bean.registerKeyThrowingWhenNullSource(LdapAuthSettingKeys.LDAP_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // The integration and synchronization flags are required, and so is the synchronization
        // cron string.
        bean.registerKeyThrowingWhenNullSource(LdapSettingKeys.INTEG_LDAP_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(LdapSettingKeys.SYNC_LDAP_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(SynchronizerSettingKeys.SYNCHRONIZATION_CRON, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(LdapSettingKeys.LDAP_URL, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(LdapAuthSettingKeys.LDAP_USER_SEARCH_FILTER_TEMPLATE, EToEConverter.create());
        // Split on ";". An unset value gives null here, not the empty list most list settings
        // default to.
        bean.registerKeyReturningNullWhenNullSource(LdapAuthSettingKeys.LDAP_BASE_DNS, new StringToStringListConverter(";"));
        bean.registerKeyReturningNullWhenNullSource(LdapSettingKeys.LDAP_SYNC_BASE_DNS, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(LdapSettingKeys.LDAP_SYNC_GROUP_SEARCH_BASE, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(LdapSettingKeys.LDAP_SYNC_ID_ATTRIBUTE, EToEConverter.create());
        // The certificate verification flag is required; the connection user and group names are
        // nullable.
        bean.registerKeyThrowingWhenNullSource(LdapSettingKeys.LDAP_CERTIFICATE_VERIFICATION_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyReturningNullWhenNullSource(LdapSettingKeys.LDAP_CONTEXT_CONNECT_USER_DN, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(LdapSettingKeys.LDAP_CONTEXT_CONNECT_USER_PASSWORD, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(LdapSettingKeys.LDAP_READER_GROUP_NAME, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(LdapSettingKeys.LDAP_LIBRARIAN_GROUP_NAME, EToEConverter.create());

        // registrace a přihlášení přes mojeid
        bean.registerKeyThrowingWhenNullSource(MojeIDAuthorizationCodeAuthSettingKeys.MOJEID_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // The sandbox flag is required. The client id and secret are nullable, and the claims list
        // defaults to empty.
        bean.registerKeyThrowingWhenNullSource(MojeIDAuthorizationCodeAuthSettingKeys.MOJEID_SANDBOX_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyReturningNullWhenNullSource(MojeIDAuthorizationCodeAuthSettingKeys.MOJEID_CLIENT_ID, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(MojeIDAuthorizationCodeAuthSettingKeys.MOJEID_CLIENT_SECRET, EToEConverter.create());
        bean.registerKeyReturningValueWhenNullSource(MojeIDAuthorizationCodeAuthSettingKeys.MOJEID_CLAIMS, new StringToStringListConverter(), List::of);
        // The department id used for the redirect URL is parsed as an integer and may be null.
        bean.registerKeyReturningNullWhenNullSource(MojeIDAuthorizationCodeAuthSettingKeys.MOJEID_DEPARTMENT_FOR_REDIRECT_URL, new StringToIntegerConverter());
        bean.registerKeyReturningValueWhenNullSource(MojeIDAuthorizationCodeAuthSettingKeys.MOJEID_REQUIRED_PROPS, new StringToStringListConverter(), List::of);
        bean.registerKeyReturningValueWhenNullSource(MojeIDAuthorizationCodeAuthSettingKeys.MOJEID_TRUSTED_PROPS, new StringToStringListConverter(), List::of);

        // Second-factor and side-channel e-mail flags are all registered as throwing.
        bean.registerKeyThrowingWhenNullSource(MultifactorAuthSettingKeys.SECOND_FACTOR_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(SideChannelAuthSettingKeys.EMAIL_AUTH_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(SideChannelAuthSettingKeys.EMAIL_AUTH_TESTING_MODE, StringToBooleanConverter.notAllowingNullSource());

        // google
        bean.registerKeyThrowingWhenNullSource(OAuth2AuthorizationCodeAuthSettingKeys.GOOGLE_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // Client id and secret are nullable; the redirect department is an integer id.
        bean.registerKeyReturningNullWhenNullSource(OAuth2AuthorizationCodeAuthSettingKeys.GOOGLE_CLIENT_ID, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(OAuth2AuthorizationCodeAuthSettingKeys.GOOGLE_CLIENT_SECRET, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(OAuth2AuthorizationCodeAuthSettingKeys.GOOGLE_DEPARTMENT_FOR_REDIRECT_URL, new StringToIntegerConverter());

        // facebook
        bean.registerKeyThrowingWhenNullSource(OAuth2AuthorizationCodeAuthSettingKeys.FACEBOOK_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // Same shape as the preceding provider block: id and secret nullable, redirect department
        // an integer.
        bean.registerKeyReturningNullWhenNullSource(OAuth2AuthorizationCodeAuthSettingKeys.FACEBOOK_CLIENT_ID, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(OAuth2AuthorizationCodeAuthSettingKeys.FACEBOOK_CLIENT_SECRET, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(OAuth2AuthorizationCodeAuthSettingKeys.FACEBOOK_DEPARTMENT_FOR_REDIRECT_URL, new StringToIntegerConverter());

        // bankid
        bean.registerKeyThrowingWhenNullSource(BankIDAuthorizationCodeAuthSettingKeys.BANKID_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // Flags are required. The issuer location, id and secret are nullable, and the props and
        // scopes lists default to empty.
        bean.registerKeyThrowingWhenNullSource(BankIDAuthorizationCodeAuthSettingKeys.BANKID_SANDBOX_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyReturningNullWhenNullSource(BankIDAuthorizationCodeAuthSettingKeys.BANKID_OIDC_ISSUER_LOCATION, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(BankIDAuthorizationCodeAuthSettingKeys.BANKID_CLIENT_ID, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(BankIDAuthorizationCodeAuthSettingKeys.BANKID_CLIENT_SECRET, EToEConverter.create());
        bean.registerKeyReturningValueWhenNullSource(BankIDAuthorizationCodeAuthSettingKeys.BANKID_REQUIRED_PROPS, new StringToStringListConverter(), List::of);
        bean.registerKeyReturningValueWhenNullSource(BankIDAuthorizationCodeAuthSettingKeys.BANKID_SCOPES, new StringToStringListConverter(), List::of);
        // The acceptable registration age is an integer that may be unset.
        bean.registerKeyReturningNullWhenNullSource(BankIDAuthorizationCodeAuthSettingKeys.BANKID_REGISTRATION_ACCEPTABLE_AGE, new StringToIntegerConverter());
        bean.registerKeyReturningNullWhenNullSource(BankIDAuthorizationCodeAuthSettingKeys.BANKID_DEPARTMENT_FOR_REDIRECT_URL, new StringToIntegerConverter());

        // spárování
        bean.registerKeyReturningValueWhenNullSource(PairingSettingKeys.READER_CATEGORIES_NOT_ELIGIBLE_FOR_EMAIL_AUTO_PAIRING, new StringToStringListConverter(), List::of);

        // uzivatel
        bean.registerKeyReturningNullWhenNullSource(ReaderAccountSettingKeys.READER_ACCOUNT_RETIREE_AGE_LIMIT, new StringToIntegerConverter());
        // Age limits are parsed as integers, while category ids are registered with EToEConverter;
        // all of them may be null.
        bean.registerKeyReturningNullWhenNullSource(ReaderAccountSettingKeys.READER_ACCOUNT_RETIREE_READER_CATEGORY_ID, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(ReaderAccountSettingKeys.READER_ACCOUNT_CHILD_AGE_LIMIT, new StringToIntegerConverter());
        bean.registerKeyReturningNullWhenNullSource(ReaderAccountSettingKeys.READER_ACCOUNT_STUDENT_NOT_VERIFIED_AGE_LIMIT, new StringToIntegerConverter());
        bean.registerKeyReturningNullWhenNullSource(ReaderAccountSettingKeys.READER_ACCOUNT_STUDENT_AGE_LIMIT, new StringToIntegerConverter());
        bean.registerKeyReturningNullWhenNullSource(ReaderAccountSettingKeys.READER_ACCOUNT_CHILD_READER_CATEGORY_ID, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(ReaderAccountSettingKeys.READER_ACCOUNT_STUDENT_READER_CATEGORY_ID, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(ReaderAccountSettingKeys.READER_ACCOUNT_TEACHER_READER_CATEGORY_ID, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(ReaderAccountSettingKeys.READER_ACCOUNT_BLIND_READER_CATEGORY_ID, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(ReaderAccountSettingKeys.READER_ACCOUNT_ZTP_READER_CATEGORY_ID, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(ReaderAccountSettingKeys.READER_ACCOUNT_CHILD_ZTP_READER_CATEGORY_ID, EToEConverter.create());
        // An unset list of unchangeable categories gives an empty list.
        bean.registerKeyReturningValueWhenNullSource(ReaderAccountSettingKeys.READER_ACCOUNT_UNCHANGEABLE_READER_CATEGORIES, new StringToStringListConverter(), List::of);
        // Both flags are required booleans.
        bean.registerKeyThrowingWhenNullSource(ReaderAccountSettingKeys.FORCE_PAYMENT_BEFORE_EXTENDING_REGISTRATION_PERIOD, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(ReaderAccountSettingKeys.ENABLE_AUTOMATIC_READER_CATEGORY_RESOLVER, StringToBooleanConverter.notAllowingNullSource());

        // externí data o uživateli vs interní data o uživateli
        bean.registerKeyThrowingWhenNullSource(ReaderAccountSettingKeys.INTERNAL_SOURCE_IS_TRUSTED, StringToBooleanConverter.notAllowingNullSource());

        // registrace
        bean.registerKeyThrowingWhenNullSource(ReaderAccountSettingKeys.ADD_NOTE_FOR_EXTERNAL_REGISTRATION, StringToBooleanConverter.notAllowingNullSource());
        // Nullable procedure name; the note flag above is required.
        bean.registerKeyReturningNullWhenNullSource(ReaderAccountSettingKeys.PROCEDURE_NAME_FOR_CUSTOM_FULL_REGISTRATION_BARCODE, EToEConverter.create());

        // saml
        bean.registerKeyThrowingWhenNullSource(Saml2IdentityProviderSettingKeys.SAML2_IDENTITY_PROVIDER_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // The entity id and scope domain are nullable; the contact person id is an integer.
        bean.registerKeyReturningNullWhenNullSource(Saml2IdentityProviderSettingKeys.SAML2_IDENTITY_PROVIDER_ENTITY_ID, EToEConverter.create());
        bean.registerKeyThrowingWhenNullSource(Saml2IdentityProviderSettingKeys.SAML2_IDENTITY_PROVIDER_ATTRIBUTES_CONFIRMATION_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(Saml2IdentityProviderSettingKeys.SAML2_IDENTITY_PROVIDER_AUTH_REQUEST_SIGNATURE_REQUIRED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyReturningNullWhenNullSource(Saml2IdentityProviderSettingKeys.SAML2_IDENTITY_PROVIDER_CONTACT_PERSON_ID, new StringToIntegerConverter());
        bean.registerKeyReturningNullWhenNullSource(Saml2IdentityProviderSettingKeys.SAML2_IDENTITY_PROVIDER_SCOPE_DOMAIN, EToEConverter.create());
        // The user identifier is registered as throwing, unlike the nullable values around it.
        bean.registerKeyThrowingWhenNullSource(Saml2IdentityProviderSettingKeys.SAML2_IDENTITY_PROVIDER_USER_LIBRARY_ID_USER_IDENTIFIER, EToEConverter.create());
        bean.registerKeyThrowingWhenNullSource(Saml2IdentityProviderSettingKeys.SAML2_IDENTITY_PROVIDER_ALLOW_INVALID_REGISTRATION_USERS, StringToBooleanConverter.notAllowingNullSource());

        bean.registerKeyThrowingWhenNullSource(Saml2ServiceProviderSettingKeys.SAML2_SERVICE_PROVIDER_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // Service-provider values are nullable; only the enabled flag is required.
        bean.registerKeyReturningNullWhenNullSource(Saml2ServiceProviderSettingKeys.SAML2_SERVICE_PROVIDER_IDP_ENTITY_ID, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(Saml2ServiceProviderSettingKeys.SAML2_SERVICE_PROVIDER_IDP_SSO_LOCATION, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(Saml2ServiceProviderSettingKeys.SAML2_SERVICE_PROVIDER_IDP_CERTIFICATE, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(Saml2ServiceProviderSettingKeys.SAML2_SERVICE_PROVIDER_USER_IDENTIFYING_ATTRIBUTE_NAME, EToEConverter.create());

        // nastavení uživatelů a přihlášení
        // nastavení formuláře pro uživatele
        bean.registerKeyThrowingWhenNullSource(SettingKeys.USER_MAIL_ACTIVATION_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // Field lists default to empty lists.
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.USER_REQUIRED_FIELDS, new StringToStringListConverter(), List::of);
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.USER_REQUIRED_FIELDS_FOR_LIBRARIAN, new StringToStringListConverter(), List::of);
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.USER_SELF_CREATION_FIELDS, new StringToStringListConverter(), List::of);
        // Parsed as JSON into a map from a category to field names, for example {"X": ["email",
        // "phone"]}. It is registered as throwing, so the setting must hold JSON.
        bean.registerKeyThrowingWhenNullSource(SettingKeys.USER_SELF_CREATION_FIELDS_BY_CATEGORY, new JsonToObjectConverter<>(new TypeReference<Map<String, List<String>>>() {
        }));
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.USER_SELF_EDITATION_FIELDS, new StringToStringListConverter(), List::of);

        // editovatelne polozky u uzivatele
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.READER_EDITABLE_FIELDS_BY_EDITOR, new StringToStringListConverter(), List::of);

        // registrace uživatele
        bean.registerKeyThrowingWhenNullSource(RegistrationSettingKeys.EXTERNAL_FULL_REGISTRATION_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // The list of categories not extended on registration defaults to empty.
        bean.registerKeyReturningValueWhenNullSource(RegistrationSettingKeys.NOT_AUTO_EXTENDING_CATEGORIES_ON_REGISTRATION, new StringToStringListConverter(), List::of);

        // informace o uzivateli
        bean.registerKeyThrowingWhenNullSource(UserSettingKeys.USER_WITH_NET_ID_IS_EXTERNAL, StringToBooleanConverter.notAllowingNullSource());
        // All user information flags are required; only the notification e-mail below is nullable.
        bean.registerKeyThrowingWhenNullSource(UserSettingKeys.USER_DISCOUNT_REQUEST_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(UserSettingKeys.NO_INTERNET_ACCESS_FOR_FULL_REGISTRATION_USER, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(UserSettingKeys.DISABLE_AUTOMATIC_REGISTRATION_DEBT_GENERATION, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(UserSettingKeys.USER_WITH_GUID_IS_EXTERNAL, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyReturningNullWhenNullSource(UserSettingKeys.USER_NEW_DISCOUNT_REQUEST_NOTIFY_EMAIL, EToEConverter.create());

        // přihlášení uživatele
        bean.registerKeyThrowingWhenNullSource(CredentialsRegistrationSettingKeys.USER_CREDENTIALS_REGISTRATION_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // Identifier props default to an empty list.
        bean.registerKeyReturningValueWhenNullSource(CredentialsRegistrationSettingKeys.USER_CREDENTIALS_REGISTRATION_IDENTIFIER_PROPS, new StringToStringListConverter(), List::of);
        // The password regex is required. USER_BARCODE_CORE_MAX_LENGTH is also read on root by the
        // Code 39 validator.
        bean.registerKeyThrowingWhenNullSource(UserSettingKeys.USER_PASSWORD_REGEX, EToEConverter.create());
        bean.registerKeyThrowingWhenNullSource(UserSettingKeys.USER_BARCODE_CORE_MAX_LENGTH, new StringToIntegerConverter());
        // The default department is an integer id and may be null.
        bean.registerKeyReturningNullWhenNullSource(UserSettingKeys.USER_DEFAULT_DEPARTMENT, new StringToIntegerConverter());

        // peněžní transakce a další
        bean.registerKeyThrowingWhenNullSource(SettingKeys.MONEY_ENABLED, StringToBooleanConverter.notAllowingNullSource());

        // Registration, credential and print-button flags, all registered as throwing.
        bean.registerKeyThrowingWhenNullSource(SettingKeys.FULL_REGISTRATION_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(SettingKeys.FORGOTTEN_CREDENTIALS_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.DEFAULT_BY_READER_FULL_REGISTRATION_READER_CATEGORY, EToEConverter.create());
        // The editor account group may be null, but the edit level below is required.
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.DEFAULT_EDITOR_ACCOUNT_GROUP, new StringToIntegerConverter());
        bean.registerKeyThrowingWhenNullSource(SettingKeys.DEFAULT_EDITOR_ACCOUNT_EDIT_LEVEL, new StringToIntegerConverter());
        bean.registerKeyThrowingWhenNullSource(SettingKeys.SHOW_USER_REGISTRATION_AGREEMENT_PRINT_BUTTON, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(SettingKeys.SHOW_USER_RECEIPT_OF_PAYMENT_PRINT_BUTTON, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(SettingKeys.SHOW_USER_LOAN_CONFIRMATION_PRINT_BUTTON, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(SettingKeys.SHOW_USER_PREFERENCES_BUTTON, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(SettingKeys.READER_SELF_REGISTRATION_EXTEND_FOR_ALL_USERS, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(SettingKeys.AUTOGENERATE_USER_CARD_NUMBER, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(SettingKeys.AUTOGENERATE_USER_BARCODE, StringToBooleanConverter.notAllowingNullSource());
        // An unset prefix gives an empty string rather than null.
        bean.registerKeyReturningValueWhenNullSource(UserSettingKeys.USER_BARCODE_PREFIX, EToEConverter.create(), () -> "");
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.READER_SELF_REGISTRATION_EXTEND_READER_CATEGORIES, new StringToStringListConverter(), List::of);
        bean.registerKeyThrowingWhenNullSource(SettingKeys.SHOW_TERMS_AND_CONDITIONS_IF_EXTENDING_REGISTRATION, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(SettingKeys.SHOW_USER_STATEMENT_IF_EXTENDING_REGISTRATION, StringToBooleanConverter.notAllowingNullSource());
        // Threshold in days, parsed as an integer and required.
        bean.registerKeyThrowingWhenNullSource(SettingKeys.REGISTRATION_PERIOD_EXTENSION_THRESHOLD_DAYS, new StringToIntegerConverter());

        // Employee categories are registered as throwing, unlike most string lists here, which
        // default to empty.
        bean.registerKeyThrowingWhenNullSource(UserSettingKeys.EMPLOYEE_READER_CATEGORIES, new StringToStringListConverter());
        // Each item goes through BarCodeType.CONVERSION_TABLE. userBarCodeValidatorProvider reads
        // this list per department.
        bean.registerKeyThrowingWhenNullSource(UserSettingKeys.USER_BARCODE_TYPES, StringToAnyListConverter.create(new ConversionTableConverter<>(BarCodeType.CONVERSION_TABLE)));
        bean.registerKeyThrowingWhenNullSource(UserSettingKeys.CREATE_LINKED_USER_RECORD, StringToBooleanConverter.notAllowingNullSource());

        // záznamy
        bean.registerKeyThrowingWhenNullSource(RecordSettingKeys.RECORD_DETAIL_FIELD_CACHE_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(RecordSettingKeys.PORTARO_DETAIL_LOAD_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // The raw string goes straight to UnknownFieldTypeDisablementState.CODEBOOK::getById,
        // which acts as the converter.
        bean.registerKeyThrowingWhenNullSource(RecordSettingKeys.UNKNOWN_FIELD_TYPE_CREATION_DISABLED_FOR, UnknownFieldTypeDisablementState.CODEBOOK::getById);
        bean.registerKeyThrowingWhenNullSource(RecordSettingKeys.PORTARO_DETAIL_RECORD_FIELD_LOAD_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(RecordSettingKeys.CYRILLIC_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // Parsed into a list of UUIDs by StringToUuidConverter.DELIMITED_LIST_CONVERTER; unset
        // gives an empty list.
        bean.registerKeyReturningValueWhenNullSource(RecordSettingKeys.FORBIDDEN_RECORDS, StringToUuidConverter.DELIMITED_LIST_CONVERTER, List::of);
        // Integer id lists default to empty lists.
        bean.registerKeyReturningValueWhenNullSource(RecordSettingKeys.FORBIDDEN_RECORD_STATUSES, new StringToIntegerListConverter(), List::of);
        bean.registerKeyReturningValueWhenNullSource(RecordSettingKeys.AUTHORITY_FONDS, new StringToIntegerListConverter(), List::of);
        bean.registerKeyReturningValueWhenNullSource(RecordSettingKeys.DOCUMENT_FONDS, new StringToIntegerListConverter(), List::of);
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.BUILDINGS_DEFAULT, new StringToIntegerListConverter(), List::of);

        // Record tab and display flags, all required.
        bean.registerKeyThrowingWhenNullSource(SettingKeys.RECORD_MARC_TAB_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(SettingKeys.AUTHORITY_DETAIL_TAB_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(SettingKeys.DOCUMENT_DETAIL_TAB_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(SettingKeys.DOCUMENT_EXEMPLARS_TAB_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(SettingKeys.SHOW_ALL_RECORD_FIELDS_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(SettingKeys.ONLY_USED_AUTHORITIES_SHOW_ENABLED, StringToBooleanConverter.notAllowingNullSource());

        // Templates are nullable strings.
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.AUTHORITY_TEMPLATE, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.DOCUMENT_UNDER_COVER_TEMPLATE, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.DOCUMENT_NEXT_TO_HEADER_TEMPLATE, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.DOCUMENT_NEXT_TO_COVER_TEMPLATE, EToEConverter.create());

        // The limit is a required integer.
        bean.registerKeyThrowingWhenNullSource(SettingKeys.SIMILAR_DOCUMENTS_LIMIT, new StringToIntegerConverter());
        // The hierarchy root is a UUID or null.
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.AUTHORITY_HIERARCHY_ROOT, StringToUuidConverter.INSTANCE);

        // The citation service is required, and the doctype map by fond defaults to empty.
        bean.registerKeyThrowingWhenNullSource(SettingKeys.CITATION_SERVICE, EToEConverter.create());
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.CITATION_DOCTYPES_BY_FONDS, new StringToIntegerAnyMapConverter(EToEConverter.create()), Map::of);

        // The comment style goes through CommentStyle.CONVERSION_TABLE; the search-elsewhere items
        // use their own converter and may be null.
        bean.registerKeyThrowingWhenNullSource(SettingKeys.COMMENT_STYLE, new ConversionTableConverter<>(CommentStyle.CONVERSION_TABLE));
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.SEARCH_ELSEWHERE_ITEMS, SearchElsewhereItem.createConverter());

        // Parsed into a field type filter; the false argument is passed to the converter as given.
        bean.registerKeyThrowingWhenNullSource(SettingKeys.DOCUMENT_DETAIL_FIELDS_FILTER, new StringToFieldTypeFilterConverter(false));
        // Filters by fond id default to an empty map.
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.RECORD_DETAIL_FIELDS_FILTERS_BY_FONDS, new StringToIntegerFieldTypeFilterMapConverter(), Map::of);
        bean.registerKeyThrowingWhenNullSource(SettingKeys.SHOW_EDITED_INDICATORS_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(SettingKeys.SHOW_EDITED_FIELD_IDENTIFIERS_ENABLED, StringToBooleanConverter.notAllowingNullSource());

        // Publishing and tab flags are required, as is the list of field numbers.
        bean.registerKeyThrowingWhenNullSource(SettingKeys.PUBLISHING_DOCUMENT_FINISHED_CATALOGIZATION, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(SettingKeys.DOCUMENT_ARTICLES_TAB_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(SettingKeys.DOCUMENT_PARTS_CONTAINING_FIELD_NUMBERS, new StringToIntegerListConverter());
        bean.registerKeyThrowingWhenNullSource(SettingKeys.RATING_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // The list of contexts a holding can be assigned from is required.
        bean.registerKeyThrowingWhenNullSource(RecordSettingKeys.HOLDING_ASSIGNABLE_FROM_CONTEXTS, new StringToIntegerListConverter());

        // The view name and the labeling format are required; the edit lock threshold is a
        // nullable integer.
        bean.registerKeyThrowingWhenNullSource(RecordSettingKeys.NEWEST_SEARCH_VIEW_NAME, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(RecordSettingKeys.EDIT_LOCK_THRESHOLD, new StringToIntegerConverter());
        bean.registerKeyThrowingWhenNullSource(RecordSettingKeys.RECORD_CODE_LABELING_FORMAT, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(RecordSettingKeys.LIBRARY_CODE_LABELING, EToEConverter.create());
        // Both generation flags are required booleans.
        bean.registerKeyThrowingWhenNullSource(RecordSettingKeys.GENERATE_001, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(RecordSettingKeys.GENERATE_003, StringToBooleanConverter.notAllowingNullSource());

        // News buildings and statuses default to empty lists; the two flags after them are
        // required.
        bean.registerKeyReturningValueWhenNullSource(RecordSettingKeys.NEWS_SLIDER_BUILDINGS, new StringToIntegerListConverter(), List::of);
        bean.registerKeyReturningValueWhenNullSource(RecordSettingKeys.NEWS_EXEMPLAR_STATUSES, new StringToIntegerListConverter(), List::of);
        bean.registerKeyThrowingWhenNullSource(RecordSettingKeys.NEWS_WITH_COVER_PREFERING_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(RecordSettingKeys.NEWS_INCLUDE_PERIODICAL_FONDS_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // Required boolean flag.
        bean.registerKeyThrowingWhenNullSource(SettingKeys.MOST_LENT_DOCUMENTS_WITH_PERIODICALS_ENABLED, StringToBooleanConverter.notAllowingNullSource());

        // vyhledávání
        bean.registerKeyThrowingWhenNullSource(SettingKeys.GLOBAL_SEARCH_TEMPLATE_1, EToEConverter.create());

        // Search templates are nullable.
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.SEARCH_DOCUMENT_TEMPLATE, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.SEARCH_DOCUMENT_MORE_TEMPLATE, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(RecordSettingKeys.NEWS_TEMPLATE, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.SEARCH_AUTHORITY_TEMPLATE, EToEConverter.create());

        // The global search query template is required.
        bean.registerKeyThrowingWhenNullSource(SettingKeys.AUTHORITY_GLOBAL_SEARCH_QUERY_TEMPLATE, EToEConverter.create());
        // An unset default prefix gives "A". Prefixes by fond default to an empty map.
        bean.registerKeyReturningValueWhenNullSource(RecordSettingKeys.AUTHORITY_INDEX_DEFAULT_PREFIX, EToEConverter.create(), () -> "A");
        bean.registerKeyReturningValueWhenNullSource(RecordSettingKeys.AUTHORITY_INDEX_PREFIXES_BY_FONDS, new StringToIntegerAnyMapConverter(EToEConverter.create()), Map::of);

        // Page sizes and the field count are required integers. throwOnBlankItems makes a blank
        // item in the field list fail the conversion.
        bean.registerKeyThrowingWhenNullSource(SettingKeys.BASIC_MODE_SEARCH_FIELDS_COUNT, new StringToIntegerConverter());
        bean.registerKeyThrowingWhenNullSource(SettingKeys.FORM_SEARCH_FIELDS, new StringToStringListConverter().throwOnBlankItems());
        bean.registerKeyThrowingWhenNullSource(SettingKeys.DOCUMENT_SEARCH_PAGE_SIZE, new StringToIntegerConverter());
        bean.registerKeyThrowingWhenNullSource(SettingKeys.AUTHORITY_SEARCH_PAGE_SIZE, new StringToIntegerConverter());

        // Facet lists default to empty; the maximum key count is required.
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.FACETS, new StringToStringListConverter(), List::of);
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.DEFAULT_EXPANDED_FACETS, new StringToStringListConverter(), List::of);
        bean.registerKeyThrowingWhenNullSource(SettingKeys.FACET_KEYS_MAX_COUNT, new StringToIntegerConverter());
        // The minimum document year may be null.
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.DOCUMENT_MIN_YEAR, new StringToIntegerConverter());

        // News slider counts and the maximum age are required integers.
        bean.registerKeyThrowingWhenNullSource(RecordSettingKeys.NEWS_SLIDER_PRESEARCHED_COUNT, new StringToIntegerConverter());
        bean.registerKeyThrowingWhenNullSource(RecordSettingKeys.NEWS_SLIDER_SHOWED_COUNT, new StringToIntegerConverter());
        bean.registerKeyThrowingWhenNullSource(RecordSettingKeys.NEWS_SEARCH_MAX_AGE, new StringToIntegerConverter());

        // Each listed id becomes a SortingItem through ofSimpleId; an unset setting gives an empty
        // list.
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.SEARCH_SORTINGS, StringToAnyListConverter.create((String value) -> SortingItem.ofSimpleId(value)), List::of);
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.AUTHORITY_SEARCH_SORTINGS, StringToAnyListConverter.create((String value) -> SortingItem.ofSimpleId(value)), List::of);

        // Datasets reject blank items. Enabled servers are a required integer list.
        bean.registerKeyThrowingWhenNullSource(SettingKeys.ENABLED_LOCAL_DATASETS, new StringToStringListConverter().throwOnBlankItems());
        bean.registerKeyThrowingWhenNullSource(SettingKeys.SHOW_ALL_ZSERVERS, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(SettingKeys.ENABLED_ZSERVERS, new StringToIntegerListConverter());

        // Both search flags are required.
        bean.registerKeyThrowingWhenNullSource(SettingKeys.GLOBAL_SEARCH_INPUT_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(RecordSettingKeys.FORCE_DISABLE_SEARCH_IN_ROOT_DATASET, StringToBooleanConverter.notAllowingNullSource());

        // exemplare
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.FORBIDDEN_EXEMPLARS, new StringToIntegerListConverter(), List::of);
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.EXEMPLAR_STATUSES, new StringToIntegerListConverter(), List::of);
        bean.registerKeyReturningValueWhenNullSource(ExemplarSettingKeys.EXEMPLAR_STATUSES_EXPORT, new StringToIntegerListConverter(), List::of);
        // The export field number is a required string.
        bean.registerKeyThrowingWhenNullSource(ExemplarSettingKeys.EXPORT_EXEMPLAR_FIELD_NUMBER, EToEConverter.create());
        bean.registerKeyThrowingWhenNullSource(ExemplarSettingKeys.INVENTORY_DISCARD_ONLY_TWICE_NOT_FOUND, StringToBooleanConverter.notAllowingNullSource());
        // Registered as returning null although its converter does not accept a null source, so an
        // unset value reads as null rather than false. A caller reading it as Boolean gets null in
        // that case.
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.BUILDING_SCOPE_ACCESS_NUMBERS_UNIQUENESS_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // Exemplar display flags, all required.
        bean.registerKeyThrowingWhenNullSource(SettingKeys.TITLE_SIGNATURES_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(SettingKeys.EXEMPLAR_TABS_BY_BUILDINGS_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(SettingKeys.DISCARD_NUMBERS_WITHIN_BUILDING_ENABLED, StringToBooleanConverter.notAllowingNullSource());

        // Column and property names go through ExemplarConstants.COLUMNS_AND_PROPS_MAP. The three
        // sort settings further down also wrap that table in StringToSortOrderConverter.
        bean.registerKeyThrowingWhenNullSource(SettingKeys.REGAL_MAP_PROPERTY, new ConversionTableConverter<>(ExemplarConstants.COLUMNS_AND_PROPS_MAP));
        // The exemplar barcode length is a required integer.
        bean.registerKeyThrowingWhenNullSource(SettingKeys.EXEMPLAR_BAR_CODE_MAX_LENGTH, new StringToIntegerConverter());
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.ISSUE_COLUMNS, StringToAnyListConverter.create(new ConversionTableConverter<>(ExemplarConstants.COLUMNS_AND_PROPS_MAP)), List::of);
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.EXEMPLAR_DEFAULT_COLUMNS, StringToAnyListConverter.create(new ConversionTableConverter<>(ExemplarConstants.COLUMNS_AND_PROPS_MAP)), List::of);
        // A map from integer fond id to a list of columns, each column mapped through the same
        // table; an unset setting gives an empty map.
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.EXEMPLAR_COLUMNS_BY_FONDS, new StringToIntegerAnyMapConverter(StringToAnyListConverter.create(new ConversionTableConverter<>(ExemplarConstants.COLUMNS_AND_PROPS_MAP))), Map::of);
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.EDITABLE_ISSUE_PROPS, StringToAnyListConverter.create(new ConversionTableConverter<>(ExemplarConstants.COLUMNS_AND_PROPS_MAP)), List::of);
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.EDITABLE_EXEMPLAR_PROPS, StringToAnyListConverter.create(new ConversionTableConverter<>(ExemplarConstants.COLUMNS_AND_PROPS_MAP)), List::of);
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.EXEMPLAR_SORT_PROPS, StringToAnyListConverter.create(new StringToSortOrderConverter(new ConversionTableConverter<>(ExemplarConstants.COLUMNS_AND_PROPS_MAP))), List::of);
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.BINDING_SORT_PROPS, StringToAnyListConverter.create(new StringToSortOrderConverter(new ConversionTableConverter<>(ExemplarConstants.COLUMNS_AND_PROPS_MAP))), List::of);
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.ISSUE_SORT_PROPS, StringToAnyListConverter.create(new StringToSortOrderConverter(new ConversionTableConverter<>(ExemplarConstants.COLUMNS_AND_PROPS_MAP))), List::of);
        // Exemplar barcode types use BarCodeType.CONVERSION_TABLE, like the user barcode types.
        bean.registerKeyThrowingWhenNullSource(SettingKeys.EXEMPLAR_BARCODE_TYPES, StringToAnyListConverter.create(new ConversionTableConverter<>(BarCodeType.CONVERSION_TABLE)));

        // výpůjční procedury
        bean.registerKeyThrowingWhenNullSource(LoanSettingKeys.LOANS_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(LoanSettingKeys.ORDERING_TYPE, EToEConverter.create());
        bean.registerKeyThrowingWhenNullSource(LoanSettingKeys.RESERVING_TYPE, EToEConverter.create());

        // Renewal and cancelling flags, all required.
        bean.registerKeyThrowingWhenNullSource(LoanSettingKeys.DELAYED_LOANS_RENEWAL_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(LoanSettingKeys.DEBTOR_LOANS_RENEWAL_BY_READER_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(LoanSettingKeys.EXPIRED_READER_LOANS_RENEWAL_BY_READER_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(LoanSettingKeys.RENEWAL_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(LoanSettingKeys.PROCESSED_ORDERS_CANCELLING_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(LoanSettingKeys.SENT_RESERVATIONS_CANCELLING_ENABLED, StringToBooleanConverter.notAllowingNullSource());

        // ill
        bean.registerKeyThrowingWhenNullSource(IllSettingKeys.ILL_PORTARO_PROCESS_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // Default process departments are integer ids and may be null.
        bean.registerKeyReturningNullWhenNullSource(IllSettingKeys.DEFAULT_SEEKING_PROCESS_DEPARTMENT, new StringToIntegerConverter());
        bean.registerKeyReturningNullWhenNullSource(IllSettingKeys.DEFAULT_PROVISION_PROCESS_DEPARTMENT, new StringToIntegerConverter());
        // Name generation and sigla insertion modes go through their own INI_CONVERSION_TABLE.
        bean.registerKeyThrowingWhenNullSource(IllSettingKeys.LIBRARY_NAME_GENERATION_MODE, new ConversionTableConverter<>(LibraryNameGenerationMode.INI_CONVERSION_TABLE));
        bean.registerKeyThrowingWhenNullSource(IllSettingKeys.LIBRARY_NAME_SIGLA_INSERTION_MODE, new ConversionTableConverter<>(LibraryNameSiglaInsertionMode.INI_CONVERSION_TABLE));
        // The interest days and the active, passive and registration flags are required.
        bean.registerKeyThrowingWhenNullSource(IllSettingKeys.DEFAULT_MVS_REQUEST_INTEREST_DAYS, new StringToIntegerConverter());
        bean.registerKeyThrowingWhenNullSource(IllSettingKeys.MVS_ACTIVE_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(IllSettingKeys.MVS_PASSIVE_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(IllSettingKeys.PROVIDERS_REGISTRATION_ENABLED, StringToBooleanConverter.notAllowingNullSource());

        // správa výpůjček
        bean.registerKeyThrowingWhenNullSource(LoanSettingKeys.LENDER_READER_VERIFYING_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(LoanSettingKeys.EDITABLE_SUBDEPARTMENTS_ONLY_LOANS_SHOW_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(LoanSettingKeys.LOANS_PROVIDED_TO_DEPARTMENTS, new StringToIntegerListConverter());
        bean.registerKeyThrowingWhenNullSource(LoanSettingKeys.DEFAULT_LOAN_REQUEST_INTEREST_DAYS, new StringToIntegerConverter());
        // The orders recipient e-mail is nullable.
        bean.registerKeyReturningNullWhenNullSource(LoanSettingKeys.ORDERS_RECIPIENT_EMAIL, EToEConverter.create());
        // nullIfEmpty makes an empty string, not only a missing value, read as null.
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.EXTERNAL_RESOURCES_FOND, new StringToIntegerConverter().nullIfEmpty());
        // Required boolean flag.
        bean.registerKeyThrowingWhenNullSource(LoanSettingKeys.RESERVATION_DATE_TO_REQUIRED, StringToBooleanConverter.notAllowingNullSource());

        // výpůjční kontroly
        bean.registerKeyThrowingWhenNullSource(LoanSettingKeys.LENDING_CHECK_DIFFERENT_DEPARTMENT, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(LoanSettingKeys.LENDING_CHECK_DIFFERENT_LOCATION, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(LoanSettingKeys.LENDING_CHECK_USER_HAS_DEBT, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(LoanSettingKeys.RETURNING_CHECK_DIFFERENT_DEPARTMENT, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(LoanSettingKeys.RETURNING_CHECK_DIFFERENT_LOCATION, StringToBooleanConverter.notAllowingNullSource());

        // zobrazeni dialogu custommessage
        bean.registerKeyThrowingWhenNullSource(LoanSettingKeys.SHOW_LIBRARIAN_MESSAGE, StringToBooleanConverter.notAllowingNullSource());

        // zobrazeni dialogu kontroly
        bean.registerKeyThrowingWhenNullSource(LoanSettingKeys.LENDING_RELAXED_DEBT_LIMIT_VALUE, new StringToDoubleConverter());
        bean.registerKeyThrowingWhenNullSource(LoanSettingKeys.LENDING_RELAXED_DEBT_LIMIT_AMOUNT_TYPES, new StringToIntegerListConverter());

        // zobrazeni dialogu question
        bean.registerKeyThrowingWhenNullSource(LoanSettingKeys.LENDING_WARN_MAX_ONE_EXEMPLAR_OF_SAME_RECORD, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(LoanSettingKeys.LENDING_MAX_ONE_PHYSICAL_EXEMPLAR_OF_ONE_RECORD_BY_NON_LIBRARIAN, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(LoanSettingKeys.PALMKNIHY_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(LoanSettingKeys.PALMKNIHY_PDF_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(LoanSettingKeys.PALMKNIHY_AUDIO_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(LoanSettingKeys.LEVNAKNIHOVNA_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(LoanSettingKeys.FLEXIBOOKS_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(LoanSettingKeys.LOAN_MIGRATION_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(LoanSettingKeys.EXT_LOANS_CHECK_DEBTS, StringToBooleanConverter.notAllowingNullSource());

        // PAYMENT GATEWAYS
        bean.registerKeyThrowingWhenNullSource(PaymentProviderSettingKeys.FORBIDDEN_GATEWAY_PAYMENT_TYPES, new StringToIntegerListConverter());
        bean.registerKeyThrowingWhenNullSource(PaymentProviderSettingKeys.GATEWAY_ALLOWED_USER_IDS, new StringToIntegerListConverter());
        // The terms URL goes through StringToNotBlankStringConverter and may be null.
        bean.registerKeyReturningNullWhenNullSource(PaymentProviderSettingKeys.TERMS_AND_CONDITIONS_URL, new StringToNotBlankStringConverter());

        // PAYMENTS
        bean.registerKeyThrowingWhenNullSource(PaymentSettingKeys.DEPARTMENT_HIERARCHY_ENABLED, StringToBooleanConverter.notAllowingNullSource());

        // Required boolean flag.
        bean.registerKeyThrowingWhenNullSource(PaymentSettingKeys.PAYMENT_CREDIT_ENABLED, StringToBooleanConverter.notAllowingNullSource());

        // Gopay
        bean.registerKeyThrowingWhenNullSource(PaymentProviderSettingKeys.GOPAY_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // Gateway credentials and URLs use the not-blank string converter and are nullable.
        bean.registerKeyReturningNullWhenNullSource(PaymentProviderSettingKeys.GOPAY_API_URL, new StringToNotBlankStringConverter());
        bean.registerKeyReturningNullWhenNullSource(PaymentProviderSettingKeys.GOPAY_CLIENT_ID, new StringToNotBlankStringConverter());
        bean.registerKeyReturningNullWhenNullSource(PaymentProviderSettingKeys.GOPAY_CLIENT_SECRET, new StringToNotBlankStringConverter());
        bean.registerKeyReturningNullWhenNullSource(PaymentProviderSettingKeys.GOPAY_GO_ID, new StringToNotBlankStringConverter());

        // GPWebpay
        bean.registerKeyThrowingWhenNullSource(PaymentProviderSettingKeys.GPWEBPAY_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // Gateway URLs, merchant number and key file paths are nullable not-blank strings.
        bean.registerKeyReturningNullWhenNullSource(PaymentProviderSettingKeys.GPWEBPAY_ORDER_URL, new StringToNotBlankStringConverter());
        bean.registerKeyReturningNullWhenNullSource(PaymentProviderSettingKeys.GPWEBPAY_MERCHANT_NUMBER, new StringToNotBlankStringConverter());
        bean.registerKeyReturningNullWhenNullSource(PaymentProviderSettingKeys.GPWEBPAY_SOAP_URL, new StringToNotBlankStringConverter());
        bean.registerKeyReturningNullWhenNullSource(PaymentProviderSettingKeys.GPWEBPAY_PRIVATE_KEY_FILE, new StringToNotBlankStringConverter());
        bean.registerKeyReturningNullWhenNullSource(PaymentProviderSettingKeys.GPWEBPAY_CERTIFICATE_FILE, new StringToNotBlankStringConverter());

        // CSOBGW
        bean.registerKeyThrowingWhenNullSource(CsobGwSettingKeys.CSOBGW_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // The environment flag is required; the merchant id is nullable.
        bean.registerKeyThrowingWhenNullSource(CsobGwSettingKeys.CSOBGW_PROD_ENVIROMENT, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyReturningNullWhenNullSource(CsobGwSettingKeys.CSOBGW_MERCHANT_ID, new StringToNotBlankStringConverter());

        // Virtual terminal
        bean.registerKeyThrowingWhenNullSource(ManualPaymentProviderSettingKeys.TERMINAL_VIRTUAL_ENABLED, StringToBooleanConverter.notAllowingNullSource());

        // anonymizace
        bean.registerKeyThrowingWhenNullSource(SettingKeys.SHOW_ANONYMIZATION_QUESTION_DIALOG, StringToBooleanConverter.notAllowingNullSource());

        // ostatní
        bean.registerKeyThrowingWhenNullSource(SettingKeys.AGREEMENT_STYLE, new ConversionTableConverter<>(AgreementStyle.CONVERSION_TABLE));

        // oai
        bean.registerKeyReturningNullWhenNullSource(OaiSettingKeys.DOCUMENT_ID_PATTERN, EToEConverter.create());
        // Both id patterns are nullable, and the page size below is a required integer.
        bean.registerKeyReturningNullWhenNullSource(OaiSettingKeys.AUTHORITY_ID_PATTERN, EToEConverter.create());
        bean.registerKeyThrowingWhenNullSource(OaiSettingKeys.PAGE_SIZE, new StringToIntegerConverter());

        // obalky
        bean.registerKeyThrowingWhenNullSource(ObalkyknihSettingKeys.OBALKYKNIH_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // Cover service flags, all required.
        bean.registerKeyThrowingWhenNullSource(ObalkyknihSettingKeys.OBALKYKNIH_AS_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(ObalkyknihSettingKeys.OBALKYKNIH_DOWNLOAD_TOC_SCAN, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(ObalkyknihSettingKeys.OBALKYKNIH_DOWNLOAD_TOC_SCAN_PREVIEW, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(ObalkyknihSettingKeys.OBALKYKNIH_DOWNLOAD_REFERENCES_SCAN, StringToBooleanConverter.notAllowingNullSource());
        // StringToDurationConverter is given ChronoUnit.DAYS as its unit.
        bean.registerKeyThrowingWhenNullSource(ObalkyknihSettingKeys.OBALKYKNIH_RESCAN_INTERVAL, new StringToDurationConverter(ChronoUnit.DAYS));

        // export záznamů
        bean.registerKeyThrowingWhenNullSource(RecordExportSettingKeys.FIELD_910_IN_MARC_EXPORT_EXISTING_REMOVING_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // Export flags, all registered as throwing.
        bean.registerKeyThrowingWhenNullSource(RecordExportSettingKeys.FIELD_910_IN_MARC_EXPORT_ADDING_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(RecordExportSettingKeys.CPK_EXPORT_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(RecordExportSettingKeys.CPK_EXPORT_EXEMPLARS_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(RecordExportSettingKeys.ATTACHMENTS_IN_MARC_EXPORT_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(RecordExportSettingKeys.MEDIA_VIEWER_LINK_IN_MARC_EXPORT_ENABLED, StringToBooleanConverter.notAllowingNullSource());

        // webcat

        bean.registerKeyReturningNullWhenNullSource(SettingKeys.DEFAULT_LOCATION, new StringToIntegerConverter().nullIfEmpty());
        // DEFAULT_STATUS uses a plain integer converter, without the nullIfEmpty step
        // DEFAULT_LOCATION has.
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.DEFAULT_STATUS, new StringToIntegerConverter());
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.DEFAULT_THEMATIC_GROUP, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.DEFAULT_ACQUISITION_WAY, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.DEFAULT_LOAN_CATEGORY, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.DEFAULT_READER_CATEGORY, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(IllSettingKeys.DEFAULT_LIBRARY_READER_CATEGORY, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(IllSettingKeys.DEFAULT_LOAN_CATEGORY, EToEConverter.create());
        // The common reference number template is required; the two seeking templates are
        // nullable.
        bean.registerKeyThrowingWhenNullSource(IllSettingKeys.COMMON_REFERENCE_NUMBER_TEMPLATE, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(IllSettingKeys.SEEKED_SEEKING_SEEKER_REFERENCE_NUMBER_TEMPLATE, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(IllSettingKeys.PROVIDED_SEEKING_PROVIDER_REFERENCE_NUMBER_TEMPLATE, EToEConverter.create());
        bean.registerKeyThrowingWhenNullSource(IllSettingKeys.REFERENCE_NUMBERS_BY_YEAR, StringToBooleanConverter.notAllowingNullSource());
        // The amount type id is a required integer.
        bean.registerKeyThrowingWhenNullSource(IllSettingKeys.MVS_AMOUNT_TYPE_ID, new StringToIntegerConverter());

        // ncip
        bean.registerKeyThrowingWhenNullSource(NcipSettingKeys.NCIP_CLIENT_AUTHENTICATION_REQUIRED, StringToBooleanConverter.notAllowingNullSource());
        // The user identifier is required, like the authentication flag.
        bean.registerKeyThrowingWhenNullSource(NcipSettingKeys.NCIP_USER_IDENTIFIER, EToEConverter.create());

        // bakalari
        bean.registerKeyThrowingWhenNullSource(BakalariSettingKeys.BAKALARI_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // In each integration block below, the enabled flag is registered as throwing, while URLs,
        // users, passwords and category values return null when unset.
        bean.registerKeyReturningNullWhenNullSource(BakalariSettingKeys.BAKALARI_API_URL, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(BakalariSettingKeys.BAKALARI_API_USER, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(BakalariSettingKeys.BAKALARI_API_PASSWORD, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(BakalariSettingKeys.BAKALARI_CTX_PREFIX, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(BakalariSettingKeys.BAKALARI_STUDENT_READER_CATEGORY, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(BakalariSettingKeys.BAKALARI_TEACHER_READER_CATEGORY, EToEConverter.create());
        // Required synchronization flag.
        bean.registerKeyThrowingWhenNullSource(BakalariSettingKeys.BAKALARI_SYNC_BY_FULLNAME_ENABLED, StringToBooleanConverter.notAllowingNullSource());

        // alive
        bean.registerKeyThrowingWhenNullSource(AliveSettingKeys.ALIVE_VERIFY_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyReturningNullWhenNullSource(AliveSettingKeys.ALIVE_VERIFY_API_URL, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(AliveSettingKeys.ALIVE_VERIFY_API_USER, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(AliveSettingKeys.ALIVE_VERIFY_API_PASSWORD, EToEConverter.create());
        // The discount id is a nullable integer.
        bean.registerKeyReturningNullWhenNullSource(AliveSettingKeys.ALIVE_VERIFY_DISCOUNT_ID, new StringToIntegerConverter());

        // clickhouse
        bean.registerKeyThrowingWhenNullSource(ClickhouseSettingKeys.CLICKHOUSE_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyReturningNullWhenNullSource(ClickhouseSettingKeys.CLICKHOUSE_HOST, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(ClickhouseSettingKeys.CLICKHOUSE_FILENAME, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(ClickhouseSettingKeys.CLICKHOUSE_USERNAME, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(ClickhouseSettingKeys.CLICKHOUSE_PASSWORD, EToEConverter.create());
        // The port is a nullable integer.
        bean.registerKeyReturningNullWhenNullSource(ClickhouseSettingKeys.CLICKHOUSE_PORT, new StringToIntegerConverter());

        // metabase
        bean.registerKeyThrowingWhenNullSource(MetabaseSettingKeys.METABASE_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyReturningNullWhenNullSource(MetabaseSettingKeys.METABASE_URL, EToEConverter.create());
        // The secret key is nullable, like the URL.
        bean.registerKeyReturningNullWhenNullSource(MetabaseSettingKeys.METABASE_SECRET_KEY, EToEConverter.create());

        // edookit
        bean.registerKeyThrowingWhenNullSource(EdookitSettingKeys.EDOOKIT_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyReturningNullWhenNullSource(EdookitSettingKeys.EDOOKIT_API_URL, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(EdookitSettingKeys.EDOOKIT_API_USER, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(EdookitSettingKeys.EDOOKIT_API_PASSWORD, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(EdookitSettingKeys.EDOOKIT_CTX_PREFIX, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(EdookitSettingKeys.EDOOKIT_STUDENT_READER_CATEGORY, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(EdookitSettingKeys.EDOOKIT_TEACHER_READER_CATEGORY, EToEConverter.create());
        bean.registerKeyThrowingWhenNullSource(EdookitSettingKeys.EDOOKIT_EMAIL_GENERATOR_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // The e-mail domain is nullable; the generator flag above is required.
        bean.registerKeyReturningNullWhenNullSource(EdookitSettingKeys.EDOOKIT_EMAIL_DOMAIN, EToEConverter.create());

        // edupage
        bean.registerKeyThrowingWhenNullSource(EdupageSettingKeys.EDUPAGE_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyReturningNullWhenNullSource(EdupageSettingKeys.EDUPAGE_API_KEY, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(EdupageSettingKeys.EDUPAGE_API_URL, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(EdupageSettingKeys.EDUPAGE_CTX_PREFIX, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(EdupageSettingKeys.EDUPAGE_STUDENT_READER_CATEGORY, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(EdupageSettingKeys.EDUPAGE_TEACHER_READER_CATEGORY, EToEConverter.create());
        // Deduplication flag, required.
        bean.registerKeyThrowingWhenNullSource(EdupageSettingKeys.EDUPAGE_DEDUPLICATION_BY_BAKALARI_ID_ENABLED, StringToBooleanConverter.notAllowingNullSource());

        // sol
        bean.registerKeyThrowingWhenNullSource(SolSettingKeys.SOL_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyReturningNullWhenNullSource(SolSettingKeys.SOL_API_URL, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(SolSettingKeys.SOL_API_USER, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(SolSettingKeys.SOL_API_PASSWORD, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(SolSettingKeys.SOL_STUDENT_READER_CATEGORY, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(SolSettingKeys.SOL_TEACHER_READER_CATEGORY, EToEConverter.create());
        // Name synchronization flag, required.
        bean.registerKeyThrowingWhenNullSource(SolSettingKeys.SOL_NAME_SYNCHRONIZATION_ENABLED, StringToBooleanConverter.notAllowingNullSource());

        // sutin
        bean.registerKeyThrowingWhenNullSource(SutinSettingKeys.SUTIN_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // Connection string, user and password are nullable.
        bean.registerKeyReturningNullWhenNullSource(SutinSettingKeys.SUTIN_DB_CONNECTION_STRING, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(SutinSettingKeys.SUTIN_DB_USER, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(SutinSettingKeys.SUTIN_DB_PASSWORD, EToEConverter.create());

        // powerkey
        bean.registerKeyThrowingWhenNullSource(PowerkeySettingKeys.POWERKEY_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // Same nullable connection values as the previous block.
        bean.registerKeyReturningNullWhenNullSource(PowerkeySettingKeys.POWERKEY_DB_CONNECTION_STRING, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(PowerkeySettingKeys.POWERKEY_DB_USER, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(PowerkeySettingKeys.POWERKEY_DB_PASSWORD, EToEConverter.create());

        // unis
        bean.registerKeyThrowingWhenNullSource(UnisSettingKeys.UNIS_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // API credentials are nullable.
        bean.registerKeyReturningNullWhenNullSource(UnisSettingKeys.UNIS_API_URL, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(UnisSettingKeys.UNIS_API_USER, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(UnisSettingKeys.UNIS_API_PASSWORD, EToEConverter.create());

        // unob
        bean.registerKeyThrowingWhenNullSource(UnobSettingKeys.UNOB_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // API URL, user, password and key are nullable.
        bean.registerKeyReturningNullWhenNullSource(UnobSettingKeys.UNOB_API_URL, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(UnobSettingKeys.UNOB_API_USER, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(UnobSettingKeys.UNOB_API_PASSWORD, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(UnobSettingKeys.UNOB_API_KEY, EToEConverter.create());

        // cpk
        bean.registerKeyThrowingWhenNullSource(CpkSettingKeys.API_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // The base URL and institution key are nullable.
        bean.registerKeyReturningNullWhenNullSource(CpkSettingKeys.BASE_URL, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(CpkSettingKeys.INSTITUTION_KEY, EToEConverter.create());

        // ziskej
        bean.registerKeyThrowingWhenNullSource(ZiskejSettingKeys.ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // Unlike most integrations, both URLs here are registered as throwing; only the password
        // is nullable.
        bean.registerKeyThrowingWhenNullSource(ZiskejSettingKeys.SEEKING_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(ZiskejSettingKeys.PROVISION_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(ZiskejSettingKeys.WEB_URL, EToEConverter.create());
        bean.registerKeyThrowingWhenNullSource(ZiskejSettingKeys.API_URL, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(ZiskejSettingKeys.API_PASSWORD, EToEConverter.create());

        // report server
        bean.registerKeyThrowingWhenNullSource(ReportServerSettingsKeys.REPORT_SERVER_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // Report server URLs, client ids, tokens and folders are nullable.
        bean.registerKeyReturningNullWhenNullSource(ReportServerSettingsKeys.REPORT_SERVER_API_URL, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(ReportServerSettingsKeys.REPORT_SERVER_READER_CLIENT_ID, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(ReportServerSettingsKeys.REPORT_SERVER_READER_CLIENT_TOKEN, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(ReportServerSettingsKeys.REPORT_SERVER_ROOT_FOLDER, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(ReportServerSettingsKeys.REPORT_SERVER_EDITOR_CLIENT_ID, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(ReportServerSettingsKeys.REPORT_SERVER_EDITOR_CLIENT_TOKEN, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(ReportServerSettingsKeys.REPORT_SERVER_RECORD_ROOT_FOLDER, EToEConverter.create());
        
        // sip2
        bean.registerKeyThrowingWhenNullSource(Sip2ServerSettingKeys.SIP2_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // The port is a required integer; the terminal password is nullable.
        bean.registerKeyThrowingWhenNullSource(Sip2ServerSettingKeys.SIP2_PORT, new StringToIntegerConverter());
        bean.registerKeyReturningNullWhenNullSource(Sip2ServerSettingKeys.SIP2_TERMINAL_PASSWORD, EToEConverter.create());
        // The context is a nullable integer id.
        bean.registerKeyReturningNullWhenNullSource(Sip2ServerSettingKeys.SIP2_CONTEXT, new StringToIntegerConverter());
        bean.registerKeyReturningNullWhenNullSource(Sip2ServerSettingKeys.SIP2_INSTITUTION_ID, EToEConverter.create());
        // The user identifier is required, while the institution id above is nullable.
        bean.registerKeyThrowingWhenNullSource(Sip2ServerSettingKeys.SIP2_USER_IDENTIFIER, EToEConverter.create());
        bean.registerKeyThrowingWhenNullSource(Sip2ServerSettingKeys.SIP2_STRICT_USER_IDENTIFIER_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // SIP2 behaviour flags, all required.
        bean.registerKeyThrowingWhenNullSource(Sip2ServerSettingKeys.SIP2_BOOKED_RECORDS_RETURNING_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(Sip2ServerSettingKeys.SIP2_SORT_BIN_PROCEDURE_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // The forbidden lists are read on every SIP2 loan; their empty default forbids nothing.
        bean.registerKeyReturningValueWhenNullSource(Sip2ServerSettingKeys.SIP2_FORBIDDEN_LENDING_READER_CATEGORIES, new StringToStringListConverter(), List::of);
        // The allowed-locations list is registered as throwing, unlike the forbidden lists, which
        // default to empty.
        bean.registerKeyThrowingWhenNullSource(Sip2ServerSettingKeys.SIP2_ALLOWED_LENDING_LOCATIONS_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(Sip2ServerSettingKeys.SIP2_ALLOWED_LENDING_LOCATIONS, new StringToIntegerListConverter());
        bean.registerKeyReturningValueWhenNullSource(Sip2ServerSettingKeys.SIP2_FORBIDDEN_LENDING_LOCATIONS, new StringToIntegerListConverter(), List::of);
        bean.registerKeyReturningValueWhenNullSource(Sip2ServerSettingKeys.SIP2_FORBIDDEN_LOAN_CATEGORIES, new StringToStringListConverter(), List::of);
        bean.registerKeyThrowingWhenNullSource(Sip2ServerSettingKeys.SIP2_LENDING_EXEMPLAR_MAX_PRICE_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // The maximum price is a nullable integer; its enabled flag is required.
        bean.registerKeyReturningNullWhenNullSource(Sip2ServerSettingKeys.SIP2_LENDING_EXEMPLAR_MAX_PRICE, new StringToIntegerConverter());
        bean.registerKeyThrowingWhenNullSource(Sip2ServerSettingKeys.SIP2_ALLOWED_LENDING_EXEMPLAR_STATUSES_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // The allowed statuses list is required.
        bean.registerKeyThrowingWhenNullSource(Sip2ServerSettingKeys.SIP2_ALLOWED_LENDING_EXEMPLAR_STATUSES, new StringToIntegerListConverter());
        // Item property and renewal trigger flags, all required.
        bean.registerKeyThrowingWhenNullSource(Sip2ServerSettingKeys.SIP2_LENT_IN_PAST_CONFIRMATION_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(Sip2ServerSettingKeys.SIP2_HOLD_PATRON_ID_IN_ITEM_PROPERTIES_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(Sip2ServerSettingKeys.SIP2_LOAN_MEDIUM_IN_ITEM_PROPERTIES_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(Sip2ServerSettingKeys.SIP2_PATRON_INFORMATION_TRIGGER_RENEWAL_ENABLED, StringToBooleanConverter.notAllowingNullSource());

        // verbisboxer manager api
        bean.registerKeyThrowingWhenNullSource(VerbisboxerManagerApiSettingKeys.VERBISBOXER_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // On-the-fly flags and both URLs are required; the client id and secret are nullable.
        bean.registerKeyThrowingWhenNullSource(VerbisboxerManagerApiSettingKeys.VERBISBOXER_ON_THE_FLY_LOANS_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(VerbisboxerManagerApiSettingKeys.VERBISBOXER_ON_THE_FLY_RETURNS_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(VerbisboxerManagerApiSettingKeys.VERBISBOXER_API_URL, EToEConverter.create());
        bean.registerKeyThrowingWhenNullSource(VerbisboxerManagerApiSettingKeys.VERBISBOXER_API_TOKEN_URL, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(VerbisboxerManagerApiSettingKeys.VERBISBOXER_API_CLIENT_ID, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(VerbisboxerManagerApiSettingKeys.VERBISBOXER_API_CLIENT_SECRET, EToEConverter.create());

        // IFIS
        bean.registerKeyThrowingWhenNullSource(IfisSettingKeys.IFIS_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // The SOAP URL and envelope credentials are nullable.
        bean.registerKeyReturningNullWhenNullSource(IfisSettingKeys.IFIS_SOAP_URL, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(IfisSettingKeys.IFIS_SOAP_ENVELOPE_USERNAME, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(IfisSettingKeys.IFIS_SOAP_ENVELOPE_PASSWORD, EToEConverter.create());
        
        // catalog webapp settings
        bean.registerKeyThrowingWhenNullSource(CatalogWebSettingsKeys.HEADER_BACKGROUND_COLOR, EToEConverter.create());
        // Colour values are required strings.
        bean.registerKeyThrowingWhenNullSource(CatalogWebSettingsKeys.HEADER_TEXT_COLOR, EToEConverter.create());
        bean.registerKeyThrowingWhenNullSource(CatalogWebSettingsKeys.HEADER_LINK_COLOR, EToEConverter.create());
        bean.registerKeyThrowingWhenNullSource(CatalogWebSettingsKeys.MAIN_MENU_BACKGROUND_COLOR, EToEConverter.create());
        bean.registerKeyThrowingWhenNullSource(CatalogWebSettingsKeys.MAIN_MENU_TEXT_COLOR, EToEConverter.create());
        bean.registerKeyThrowingWhenNullSource(CatalogWebSettingsKeys.GLOBAL_SEARCH_BUTTON_COLOR, EToEConverter.create());
        bean.registerKeyThrowingWhenNullSource(CatalogWebSettingsKeys.TABLE_HEADER_ACCENT_COLOR, EToEConverter.create());
        bean.registerKeyThrowingWhenNullSource(CatalogWebSettingsKeys.SELECTED_TAB_HIGHLIGHT_COLOR, EToEConverter.create());
        // Sub-search links are parsed by HtmlLink.createConverter.
        bean.registerKeyThrowingWhenNullSource(CatalogWebSettingsKeys.SUB_SEARCH_LINKS, HtmlLink.createConverter());
        // Tab values are parsed as integers and required.
        bean.registerKeyThrowingWhenNullSource(CatalogWebSettingsKeys.EXEMPLARS, new StringToIntegerConverter());
        bean.registerKeyThrowingWhenNullSource(CatalogWebSettingsKeys.ARTICLES, new StringToIntegerConverter());
        bean.registerKeyThrowingWhenNullSource(CatalogWebSettingsKeys.PARTS, new StringToIntegerConverter());
        bean.registerKeyThrowingWhenNullSource(CatalogWebSettingsKeys.CITATION, new StringToIntegerConverter());
        bean.registerKeyThrowingWhenNullSource(CatalogWebSettingsKeys.NONE, new StringToIntegerConverter());
        bean.registerKeyThrowingWhenNullSource(CatalogWebSettingsKeys.TOC, new StringToIntegerConverter());
        bean.registerKeyThrowingWhenNullSource(CatalogWebSettingsKeys.DETAIL, new StringToIntegerConverter());
        bean.registerKeyThrowingWhenNullSource(CatalogWebSettingsKeys.MARC, new StringToIntegerConverter());
        bean.registerKeyThrowingWhenNullSource(CatalogWebSettingsKeys.LOANS, new StringToIntegerConverter());
        bean.registerKeyThrowingWhenNullSource(CatalogWebSettingsKeys.OPERATIONS, new StringToIntegerConverter());
        // The two highlight colours are nullable, unlike the other colours.
        bean.registerKeyReturningNullWhenNullSource(CatalogWebSettingsKeys.MAIN_MENU_HIGHLIGHT_TEXT_COLOR, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(CatalogWebSettingsKeys.MAIN_MENU_HIGHLIGHT_BACKGROUND_COLOR, EToEConverter.create());
        bean.registerKeyThrowingWhenNullSource(CatalogWebSettingsKeys.SUTOR_SUTIN_LAYOUT_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // Layouts are parsed by GenericLayoutSettingHolder.createConverter. The record detail
        // layout may be null; the other three are required.
        bean.registerKeyThrowingWhenNullSource(CatalogWebSettingsKeys.LAYOUT_USER_ACCOUNT, GenericLayoutSettingHolder.createConverter());
        bean.registerKeyThrowingWhenNullSource(CatalogWebSettingsKeys.LAYOUT_DOCUMENT_DETAIL, GenericLayoutSettingHolder.createConverter());
        bean.registerKeyThrowingWhenNullSource(CatalogWebSettingsKeys.LAYOUT_AUTHORITY_DETAIL, GenericLayoutSettingHolder.createConverter());
        bean.registerKeyReturningNullWhenNullSource(CatalogWebSettingsKeys.LAYOUT_RECORD_DETAIL, GenericLayoutSettingHolder.createConverter());

        // backup
        bean.registerKeyThrowingWhenNullSource(DbBackupSettingKeys.BACKUP_POSTGRES_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // The backup user is nullable; both backup flags are required.
        bean.registerKeyReturningNullWhenNullSource(DbBackupSettingKeys.BACKUP_POSTGRES_UZIV, EToEConverter.create());
        bean.registerKeyThrowingWhenNullSource(DbBackupSettingKeys.BACKUP_POSTGRES_BLOBS, StringToBooleanConverter.notAllowingNullSource());

        // barcode cards
        bean.registerKeyThrowingWhenNullSource(CatalogWebSettingsKeys.BARCODE_CARDS_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // Card colours and image flags are required.
        bean.registerKeyThrowingWhenNullSource(CatalogWebSettingsKeys.BARCODE_CARD_BACKGROUND_COLOR, EToEConverter.create());
        bean.registerKeyThrowingWhenNullSource(CatalogWebSettingsKeys.BARCODE_CARD_TEXT_COLOR, EToEConverter.create());
        bean.registerKeyThrowingWhenNullSource(CatalogWebSettingsKeys.BARCODE_CARD_LABEL_COLOR, EToEConverter.create());
        bean.registerKeyThrowingWhenNullSource(CatalogWebSettingsKeys.BARCODE_CARD_LOGO_IMAGE_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(CatalogWebSettingsKeys.BARCODE_CARD_BACKGROUND_IMAGE_ENABLED, StringToBooleanConverter.notAllowingNullSource());

        // Returned only after every registration, so callers going through the configuration proxy
        // receive a fully registered loader.
        return bean;
    }

    @Bean
    public PermissionRegistry permissionRegistry() {
        // Single shared registry that the security manager checks against.
        return new PermissionRegistry();
    }

    @Bean
    public cz.sollania.portaro.security.SecurityManager securityManager() {
        // Security decisions are delegated to the permission registry.
        return new PermissionRegistrySecurityManager(permissionRegistry());
    }

    @Bean
    public ServerUrlConfiguration serverUrlConfiguration() {
        // The reverse-proxy and force-HTTPS flags are passed as root providers, so their values
        // are read whenever the configuration asks, not once.
        return new ServerUrlConfiguration(rootServerUrlProvider(), publicContextPath(), contextPath(),
                settingLoader().getOnRootProvider(SettingKeys.SERVER_REVERSE_PROXY),
                settingLoader().getOnRootProvider(SettingKeys.FORCE_HTTPS_ENABLED));
    }

    @Bean
    public Provider<@NonNull String> publicContextPath() {
        // Example: when SERVER_URL is unset the provider gives null, the fast-returning step skips
        // the converter, and fallbackOnNull yields contextPath(), the empty string. If the
        // converter throws for a URL it cannot handle, fallbackOnException yields the same
        // fallback.
        return FallbackingProvider.ofStaticFallback(
                        rootServerUrlProvider().andThenFastReturningNull(new ServerUrlToPublicContextPathConverter()::convert),
                        contextPath())
                .fallbackOnException()
                .fallbackOnNull();
    }

    @Bean
    public DepartmentByRequestUrlBreadthFirstSearchProvider departmentByRequestUrlBreadthFirstSearchProvider() {
        // The lookup starts at the configured root and uses the accessor together with each
        // department's SERVER_URL to find the department for a request URL.
        var provider = new DepartmentByRequestUrlBreadthFirstSearchProvider(
                rootDepartmentProvider(),
                departmentAccessor(),
                serverUrlProvider());
        // The URL-to-department lookup is cached under the "departmentsByRequestUrl" cache.
        // Registering the cleaner lets the cache service clear it when departments or settings
        // (their server URLs) change.
        cacheService.registerSpringCacheCleaner(Department.class.getSimpleName(), "departmentsByRequestUrl");
        cacheService.registerSpringCacheCleaner(CustomSetting.class.getSimpleName(), "departmentsByRequestUrl");
        return provider;
    }

    @Bean
    public WebResolver<Department> currentDepartmentWebResolver() {
        // Sources are listed in this order: the current-building cookie, the X-Portaro-Department
        // header, the request URL, and the root department. Example: cookie value "12" resolves
        // through the codebook to department 12. Both id-based sources turn a null value into null
        // through nullConvertingToNull.
        return new CompositeCurrentDepartmentWebResolver(List.of(
                new CookieValueWebResolver("cz.sollania.portaro.view.util.CurrentBuildingRepository.CURRENT_BUILDING")
                        .thenConverting(StringToIntegerToAnyConverter.nullConvertingToNull(new IdToObjectConverter<>(departmentLoader()))),
                new HttpHeaderValueWebResolver("X-Portaro-Department")
                        .thenConverting(StringToIntegerToAnyConverter.nullConvertingToNull(new IdToObjectConverter<>(departmentLoader()))),
                new RequestUrlCurrentDepartmentWebResolver(departmentByRequestUrlBreadthFirstSearchProvider()),
                new ProvidedWebResolver<>(rootDepartmentProvider())
        ));
    }

    @Bean
    public CurrentDepartmentSaver currentDepartmentSaver() {
        // Saves the chosen department in a cookie.
        return new CookieCurrentDepartmentSaver();
    }

    @Scope(value = "request", proxyMode = ScopedProxyMode.INTERFACES)
    @Bean
    public Provider<Department> currentDepartmentProvider() {
        // Request scope with an interface proxy gives one provider per HTTP request, created on
        // first use. Calling it outside a request fails, because no request scope is active there.
        return new CurrentDepartmentProvider(
                currentDepartmentWebResolver(),
                httpServletRequest);
    }

    @Bean
    public WebResolver<BytesRange> bytesRangeWebResolver() {
        // Reads the standard HTTP Range header, for example bytes=0-499 for the first 500 bytes.
        return new BytesRangeWebResolver(new HttpHeaderValueWebResolver("Range"));
    }

    @Bean
    public ExecutorService executorService() {
        // A cached pool has no thread limit; it reuses idle threads and ends those that stay idle
        // for 60 seconds.
        return Executors.newCachedThreadPool();
    }

    @Bean
    public MessageSource messageSource() {
        // Spring MessageSource lookups go through the translation resolver with the configured
        // root department as context.
        return new TranslationResolverDelegatingMessageSource(
                translationResolver(),
                rootDepartmentProvider());
    }

    @Bean
    public TranslationResolver<Department> translationResolver() {
        // Translations are searched along the department's own-and-parents chain, for example a
        // branch, then its parent, then the root. This fallback resolver adds French to English
        // and takes its default from the root DEFAULT_LOCALE setting instead of a fixed English.
        return new HierarchyTraversingTranslationResolver<>(
                messageTranslationsLoader(),
                departmentAccessor()::getThisAndParentsChain,
                new FallbackingLocaleResolver()
                        .add(CoreConstants.Locales.CS, CoreConstants.Locales.SK,
                                CoreConstants.Locales.EN)
                        .add(CoreConstants.Locales.SK, CoreConstants.Locales.CS,
                                CoreConstants.Locales.EN)
                        .add(CoreConstants.Locales.FR, CoreConstants.Locales.EN)
                        .addDefaultFallback(settingLoader().getOnRootProvider(CoreSettingKeys.DEFAULT_LOCALE)),
                CoreConstants.Locales.XX);
    }

    @Bean
    public ExtensibleTranslator<Department> translator() {
        // Built on the shared translation resolver; the Text serializer and the localizer both use
        // it.
        return new ExtensibleTranslator<>(translationResolver());
    }

    @Bean
    public ContextualLocaleLocalizer<Department> localizer() {
        // Localizes with the translator, defaulting to each department's DEFAULT_LOCALE.
        return new ContextualLocaleLocalizer<>(
                translator(),
                settingLoader().getDepartmentedProvider(CoreSettingKeys.DEFAULT_LOCALE));
    }

    @Bean
    public LocalizationLoader localizationLoader() {
        // Localizations are read from the database, with each row mapped by localizationRowMapper.
        return new SpringDbLocalizationLoader(jdbcTemplate, queryFactory, localizationRowMapper());
    }

    @Bean
    public RowMapper<Localization> localizationRowMapper() {
        // Rows are resolved to departments through the cached codebook, and locale text through
        // the shared converter.
        return new LocalizationRowMapper(
                departmentLoader(),
                stringToLocaleConverter());
    }

    @Bean
    public Provider<Map<LocalizationId, MessageTranslations>> messageTranslationsLoader() {
        // The raw cast assumes the loader also implements AllValuesProvider. cached() keeps the
        // translations map until the MessageFormat cleaner runs, which happens when
        // localizationSaver or localizationDeleter writes.
        var cachedProvider = new LocalizationLoaderDelegatingMessageTranslationsLoader((AllValuesProvider) localizationLoader())
                .cached();
        cacheService.registerCleaner(MessageFormat.class.getSimpleName(), cachedProvider);
        return cachedProvider;
    }

    @Bean
    public Converter<String, Locale> stringToLocaleConverter() {
        // Shared locale converter, also used by the localization row mapper.
        return new StringToLocaleConverter();
    }

    @Bean
    public NumberFormat currencyFormat() {
        // Currency amounts are formatted with the CURRENCY_CZK_LOCALE locale.
        return NumberFormat.getCurrencyInstance(CatalogConstants.CURRENCY_CZK_LOCALE);
    }

    @Bean
    public ContextualProvider<Department, @NullableNotBlank String> nullableSiglaProvider() {
        // Walks from the given department up its hierarchy and returns the first sigla that is not
        // null, or null when no department in the chain has one.
        return HierarchicalContextualProvider.ofGetterReturnsNonNullValue(
                HierarchyFinderDepartmentedFactory.ofDepartment(departmentLoader()),
                Department::getSigla);
    }

    @Bean
    public ContextualProvider<Department, @NonNull String> siglaProvider() {
        // Example: a branch without a sigla whose parent has one gets the parent's sigla. If no
        // ancestor has one, a MissingValueException is thrown.
        return nullableSiglaProvider()
                .throwingWhenNull(department -> missingSiglaException(department));
    }

    @Bean
    public Provider<@NonNull List<@NonNull String>> allSiglasProvider() {
        // Siglas come from getAll, so deleted departments are left out. The list is kept until a
        // Department cache clean.
        var provider = Provider.<List<@NonNull String>>of(() -> departmentLoader().getAll().stream()
                .map(Department::getSigla)
                .toList())
                .cached();
        cacheService.registerCleaner(Department.class.getSimpleName(), provider);
        return provider;
    }

    @Bean
    public ContextualProvider<Department, @NonNull SystemInstitution> systemInstitutionProvider() {
        // Each value goes through notBlankTrimmedString; andThenFastReturningNull returns null
        // without calling it when the setting is null. The providers are read on every call of the
        // returned lambda, so setting changes show up on the next call.
        var libraryName = settingLoader().getDepartmentedProvider(SettingKeys.LIBRARY_NAME)
                .andThenFastReturningNull(StringUtil::notBlankTrimmedString);
        var libraryStreet = settingLoader().getDepartmentedProvider(SettingKeys.LIBRARY_STREET)
                .andThenFastReturningNull(StringUtil::notBlankTrimmedString);
        var libraryPostalCode = settingLoader().getDepartmentedProvider(SettingKeys.LIBRARY_POSTAL_CODE)
                .andThenFastReturningNull(StringUtil::notBlankTrimmedString);
        var libraryCity = settingLoader().getDepartmentedProvider(SettingKeys.LIBRARY_CITY)
                .andThenFastReturningNull(StringUtil::notBlankTrimmedString);
        var libraryEmail = settingLoader().getDepartmentedProvider(SettingKeys.LIBRARY_EMAIL)
                .andThenFastReturningNull(StringUtil::notBlankTrimmedString);
        var libraryPhoneNumber = settingLoader().getDepartmentedProvider(SettingKeys.LIBRARY_PHONE_NUMBER)
                .andThenFastReturningNull(StringUtil::notBlankTrimmedString);
        var libraryCin = settingLoader().getDepartmentedProvider(SettingKeys.LIBRARY_CIN)
                .andThenFastReturningNull(StringUtil::notBlankTrimmedString);
        var libraryVatin = settingLoader().getDepartmentedProvider(SettingKeys.LIBRARY_VATIN)
                .andThenFastReturningNull(StringUtil::notBlankTrimmedString);
        // Builds a new SystemInstitution for the given department on every call.
        return department -> systemInstitution(
                libraryName,
                libraryStreet,
                libraryPostalCode,
                libraryCity,
                libraryEmail,
                libraryPhoneNumber,
                libraryCin,
                libraryVatin,
                department);
    }

    private Alert settingLoadErrorAlert(IniValueLoadException e) {
        // The setting's type id and the error message are combined in native, untranslated text.
        return SimpleAlert.ofDanger(Texts.ofNative("Setting %s cannot be loaded: %s".formatted(e.getTypeId(), e.getMessage())));
    }

    private RuntimeException missingSiglaException(Department department) {
        // The message names the department and says that its parents were searched as well.
        return new MissingValueException("Sigla of department %s (nor of any of its parents) is not set".formatted(department));
    }

    private SystemInstitution systemInstitution(ContextualProvider<Department, String> libraryName,
                                                ContextualProvider<Department, String> libraryStreet,
                                                ContextualProvider<Department, String> libraryPostalCode,
                                                ContextualProvider<Department, String> libraryCity,
                                                ContextualProvider<Department, String> libraryEmail,
                                                ContextualProvider<Department, String> libraryPhoneNumber,
                                                ContextualProvider<Department, String> libraryCin,
                                                ContextualProvider<Department, String> libraryVatin,
                                                Department department) {
        // Each field is read from its own provider for the same department.
        return new SystemInstitution(
                libraryName.getOn(department),
                libraryStreet.getOn(department),
                libraryPostalCode.getOn(department),
                libraryCity.getOn(department),
                libraryEmail.getOn(department),
                libraryPhoneNumber.getOn(department),
                libraryCin.getOn(department),
                libraryVatin.getOn(department));
    }

    @Bean
    public Provider<@NonNull String> jwtSymetricKeySecretProvider() {
        // throwingWhenNull fails when the root key is unset. The lambda reads the key on every
        // get, so a changed key is used without a restart. Example: a 20-character key gets twelve
        // '0' characters appended.
        var sollaniaApiKeyProvider = settingLoader().getOnRootProvider(SettingKeys.SOLLANIA_API_KEY).throwingWhenNull();
        // the API key is padded with '0' to a 32 characters long key
        return () -> StringUtil.appendToSize(sollaniaApiKeyProvider.get(), '0', 32);
    }

    @Bean
    public MessageCryptor messageCryptor() {
        // Uses AES in CBC mode with PKCS5 padding, with its key taken from
        // jwtSymetricKeySecretProvider.
        return MessageCryptor.createWithAesCbcPkcs5Padding(jwtSymetricKeySecretProvider());
    }

    @Bean
    public ActionRequestUrlGenerator actionRequestUrlGenerator() {
        // Generated URLs need the department's server URL, so an unset one fails through
        // throwingWhenNull.
        return new ActionRequestUrlGenerator(serverUrlProvider().throwingWhenNull(), objectMapper);
    }

    @Bean
    public Mailer<Department> mailer() {
        // The transport strategy, server address and authentication flag are wrapped with
        // throwingWhenNull. The port defaults to 25, and the username and password may be null.
        var mailSenderFactory = new JavaMailSenderFactory(
                settingLoader().getDepartmentedProvider(SettingKeys.SMTP_TRANSPORT_STRATEGY).throwingWhenNull(),
                settingLoader().getDepartmentedProvider(SettingKeys.SMTP_SERVER_ADDRESS).throwingWhenNull(),
                settingLoader().getDepartmentedProvider(SettingKeys.SMTP_SERVER_PORT),
                settingLoader().getDepartmentedProvider(SettingKeys.SMTP_AUTHENTICATION_ENABLED).throwingWhenNull(),
                settingLoader().getDepartmentedProvider(SettingKeys.SMTP_SERVER_USERNAME),
                settingLoader().getDepartmentedProvider(SettingKeys.SMTP_SERVER_PASSWORD),
                ContextIgnoringContextualProvider.of(false));
        // Keeps each mail sender for one minute, so a changed SMTP setting can take up to a minute
        // to apply.
        var cachedMailSenderFactory = new TemporarilyCachedContextualProvider<>(mailSenderFactory, Duration.ofMinutes(1));
        // Sender address, name, sender-and-from flag and reply-to address are read per department.
        var pureMailer = new JavaMailSenderMailer<Department>(
                settingLoader().getDepartmentedProvider(SettingKeys.SMTP_SENDER_ADDRESS),
                settingLoader().getDepartmentedProvider(SettingKeys.SMTP_SENDER_NAME),
                settingLoader().getDepartmentedProvider(SettingKeys.SMTP_USE_SENDER_AND_FROM),
                settingLoader().getDepartmentedProvider(SettingKeys.SMTP_FROM_LIBRARY_MAILS_REPLY_TO_ADDRESS),
                cachedMailSenderFactory);
        // The plain mailer is wrapped so that attachments are zipped with BasicFileZipper.
        return new AttachmentsZippingMailer<>(3, pureMailer, new BasicFileZipper());
    }

    @Bean
    public ActionSaver actionSaver() {
        // Actions are saved straight to the database through the JDBC template.
        return new SpringDbActionSaver(jdbcTemplate, queryFactory);
    }

    @Bean
    public IpAddressInRangeResolver internalIpResolver() {
        // Combines the external address list, the internal list and the internal range. Unset
        // values come out as empty lists or an EmptyIpAddressRange, by their registered defaults.
        return new CombinedIpAddressRange(
                new ListedIpAddressRange(settingLoader().getOnRootProvidedList(SettingKeys.EXTERNAL_IP_ADDRESSES)),
                new ListedIpAddressRange(settingLoader().getOnRootProvidedList(SettingKeys.INTERNAL_IP_ADDRESSES)),
                settingLoader().getOnRootProvider(SettingKeys.INTERNAL_IP_ADDRESS_RANGE));
    }

    @Bean
    public AppserverService authorizedUserAddingAppserverService() {
        // Wraps the injected authorized appserver so that calls carry the user from the
        // authentication holder.
        return new UserAddingAppserverService(
                        this.authorizedAppserverService,
                        authenticationHolder()
        );
    }

    @Bean
    public MappingAppserverService mappingAppserver() {
        // Mapping calls go through the user-adding wrapper.
        return new BasicMappingAppserverService(
                        authorizedUserAddingAppserverService()
        );
    }

    @Bean
    public MappingAppserverService nonAuthorizingMappingAppserver() {
        // Same mapping service, but over the basic appserver, without the user-adding wrapper.
        return new BasicMappingAppserverService(basicAppserverService);
    }

    @Bean
    public DmlAppserverService dmlAppserverService() {
        // DML calls go through the user-adding mapping appserver.
        return new MappingAppserverDmlAppserverService(mappingAppserver());
    }

    @Bean
    public Saver<Localization, Localization> localizationSaver() {
        // Save chain, from the outside in: convert the Localization to an entity, save and flush
        // it through a JPA repository, convert the result back with the department codebook, then
        // clear the MessageFormat cache so cached translations are reloaded.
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
        // Model beans share the entity manager, the cache service, the DML appserver and the
        // search loader factory.
        return new ModelBeanBuilder(
                        this.entityManager,
                        this.cacheService,
                        this.dmlAppserverService(),
                        this.searchLoaderBuilderFactory()
        );
    }

    @Bean
    public SearchLoaderBuilderFactory searchLoaderBuilderFactory() {
        // Factory instance shared with modelBeanBuilder.
        return new SearchLoaderBuilderFactory();
    }

    @Bean
    public MarkdownToHtmlConverter markdownToHtmlConverter() {
        // CommonMark parser and HTML renderer, both with default builder settings.
        return new MarkdownToHtmlConverter(Parser.builder().build(), HtmlRenderer.builder().build());
    }

    @Bean
    public SaverBuilderFactory saverBuilderFactory() {
        // Savers built by this factory go through the DML appserver and the cache service.
        return new SaverBuilderFactory(this.dmlAppserverService(), this.cacheService);
    }

    @Bean
    public BarCodeValidatorByBarCodeTypeProvider barCodeValidatorByBarCodeTypeProvider() {
        // EAN-8 and EAN-13 use fixed validators. Code 39 reads its maximum length from the root
        // USER_BARCODE_CORE_MAX_LENGTH through a provider, and ITF-18 gets a static 18.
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

    /**
     * Reader bar codes are valid when valid in any of the bar code types set for the department.
     */
    @Bean
    public ContextualProvider<Department, BarCodeValidator> userBarCodeValidatorProvider() {
        // Bar code types are read per department from USER_BARCODE_TYPES. Validators are
        // registered above only for EAN-8, EAN-13, Code 39 and ITF-18.
        return new BarCodeValidatorContextualProvider<>(barCodeValidatorByBarCodeTypeProvider(), settingLoader().getDepartmentedProvider(UserSettingKeys.USER_BARCODE_TYPES));
    }

}
