/*
 * Wires loan handling into the Spring context: searching and loading loans, lending, returning,
 * renewal, cancellation, loan requests, availability, notices of ready loans, exports and
 * permissions. Most beans are decorator stacks in which an SQL-, JPA- or appserver-backed core is
 * wrapped by converting, transactional, intercepting and security layers, and the outermost object
 * is what controllers and other beans receive. Loans flow from SQL id searches through a chunked,
 * transactional, converting loader into Loan objects, and the same loaders back search, export and
 * string-to-Loan conversion. Lending, returning and exemplar saving clear two short-lived
 * availability caches through one shared cache deleter. Once the application is ready, four
 * listeners register exporters, converters, module hooks, permission rules and the reader-deletion
 * check in registries injected through the constructor.
 */
package cz.sollania.portaro.config;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.logging.ActionSaver;
import cz.sollania.portaro.appserver.dml.DmlAppserverService;
import cz.sollania.portaro.appserver.mapping.MappingAppserverService;
import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.current.CurrentAuth;
import cz.sollania.portaro.auth.context.AuthenticatedContextualProvider;
import cz.sollania.portaro.auth.context.TypedAuthenticatedContextualObjectModifier;
import cz.sollania.portaro.auth.department.AuthContextualDepartmentsLoader;
import cz.sollania.portaro.auth.department.CurrentAuthDepartmentsLoader;
import cz.sollania.portaro.auth.password.PasswordChecker;
import cz.sollania.portaro.business.command.CommandInterceptor;
import cz.sollania.portaro.business.command.SequentialInterceptor;
import cz.sollania.portaro.commons.cache.CacheDeleter;
import cz.sollania.portaro.commons.cache.CompositeCacheDeleter;
import cz.sollania.portaro.commons.cache.DynamicCache;
import cz.sollania.portaro.commons.cache.GuavaTimedDynamicCache;
import cz.sollania.portaro.commons.contextual.ContextIgnoringContextualProvider;
import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.convert.ChainingConverter;
import cz.sollania.portaro.commons.convert.EToEConverter;
import cz.sollania.portaro.commons.convert.IdToObjectConverter;
import cz.sollania.portaro.commons.convert.ListToModifiedListConverter;
import cz.sollania.portaro.commons.convert.ObjectToStringByToStringConverter;
import cz.sollania.portaro.commons.convert.StringToAnyListConverter;
import cz.sollania.portaro.commons.convert.StringToIntegerToAnyConverter;
import cz.sollania.portaro.commons.date.DatetimeRangeToBase64StringConverter;
import cz.sollania.portaro.commons.io.BasicFileZipper;
import cz.sollania.portaro.commons.io.FileDataStreamer;
import cz.sollania.portaro.commons.json.FromStringConvertingJsonDeserializer;
import cz.sollania.portaro.commons.json.ToStringConvertingJsonSerializer;
import cz.sollania.portaro.commons.localization.ContextualLocaleLocalizer;
import cz.sollania.portaro.commons.localization.MultiText;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.StaticProvider;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.ByIdLoadableByAllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.ChunkingAllByIdsLoader;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.object.repo.GenericHookableSaver;
import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadableConverting;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.object.repo.TransactionalIdAndIdsLoadable;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.contextual.ContextualVisibleDepartmentsLoader;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.database.FlushingJpaSaver;
import cz.sollania.portaro.database.IdAndIdsLoadableJpa;
import cz.sollania.portaro.database.IntegerValueDatabaseLoader;
import cz.sollania.portaro.databaseproperties.DatabaseProperties;
import cz.sollania.portaro.datatype.DatatypedAcceptableValuesRegistry;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.event.Eventer;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.exemplar.edit.AppserverExemplarSaver;
import cz.sollania.portaro.exemplar.edit.JpaExemplarSaver;
import cz.sollania.portaro.exemplar.loancategory.LoanCategory;
import cz.sollania.portaro.export.CsvFileExporter;
import cz.sollania.portaro.export.Exporter;
import cz.sollania.portaro.export.ExporterResolver;
import cz.sollania.portaro.export.ObjectToJsonFileExporter;
import cz.sollania.portaro.export.SearchedItemsExporter;
import cz.sollania.portaro.export.StaticExportDescriptorLoader;
import cz.sollania.portaro.export.SubjectConvertingExporter;
import cz.sollania.portaro.export.XlsFileExporterByCsvExporter;
import cz.sollania.portaro.file.directory.DirectoryInsightLoader;
import cz.sollania.portaro.file.export.DataZippingFilesExporter;
import cz.sollania.portaro.file.filecategory.FileCategoryBySystemTypeLoader;
import cz.sollania.portaro.finance.AmountTypeLoader;
import cz.sollania.portaro.finance.Currency;
import cz.sollania.portaro.finance.Price;
import cz.sollania.portaro.hierarchy.HierarchyLoadScope;
import cz.sollania.portaro.id.IDdFile;
import cz.sollania.portaro.loan.ActiveLoanEntity;
import cz.sollania.portaro.loan.ActiveLoanEntityRowMapper;
import cz.sollania.portaro.loan.ByExemplarQLoanPageSearchLoader;
import cz.sollania.portaro.loan.CheckLoansAndReservations;
import cz.sollania.portaro.loan.CirculationsDeleter;
import cz.sollania.portaro.loan.EnablableStaticLoanSetting;
import cz.sollania.portaro.loan.EntitiesToLoansConverter;
import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.loan.LoanAuthContextualDepartmentsLoader;
import cz.sollania.portaro.loan.LoanConstants.Datatype;
import cz.sollania.portaro.loan.LoanConstants.SearchFields;
import cz.sollania.portaro.loan.LoanConstants.SearchParams;
import cz.sollania.portaro.loan.LoanEntity;
import cz.sollania.portaro.loan.LoanId;
import cz.sollania.portaro.loan.LoanQuantityLoader;
import cz.sollania.portaro.loan.LoanSecurityActions;
import cz.sollania.portaro.loan.LoanService;
import cz.sollania.portaro.loan.LoanSetting;
import cz.sollania.portaro.loan.LoanSettingKeys;
import cz.sollania.portaro.loan.LoanState;
import cz.sollania.portaro.loan.LoanType;
import cz.sollania.portaro.loan.LoansProviderService;
import cz.sollania.portaro.loan.PozRezUpdater;
import cz.sollania.portaro.loan.ReaderCatLoanCatSettingLoader;
import cz.sollania.portaro.loan.ReaderCatLoanCatSettingLoaderAppserver;
import cz.sollania.portaro.loan.ReservationsDeleter;
import cz.sollania.portaro.loan.SearchingDepartmentedRecordLoansCountLoader;
import cz.sollania.portaro.loan.SearchingLoansProviderService;
import cz.sollania.portaro.loan.LoansProviderServiceSecurityProxy;
import cz.sollania.portaro.loan.SpringDbAllByIdsLoanLoader;
import cz.sollania.portaro.loan.SpringDbLoanIdSearchLoader;
import cz.sollania.portaro.loan.availability.AppserverDataBackedExemplarAvailability;
import cz.sollania.portaro.loan.availability.AppserverExemplarAvailabilityService;
import cz.sollania.portaro.loan.availability.DocumentAvailability;
import cz.sollania.portaro.loan.availability.DocumentAvailabilityService;
import cz.sollania.portaro.loan.availability.DocumentAvailabilityServiceAppserver;
import cz.sollania.portaro.loan.availability.ExemplarAvailabilityService;
import cz.sollania.portaro.loan.availability.ExemplarHolderService;
import cz.sollania.portaro.loan.availability.ExternalRecordSupportingDocumentAvailabilityService;
import cz.sollania.portaro.loan.availability.LastReturnDateLoader;
import cz.sollania.portaro.loan.availability.LastUserLoanDateLoader;
import cz.sollania.portaro.loan.availability.ServiceDelegatingExemplarFreeResolver;
import cz.sollania.portaro.loan.availability.SlotTestingDocumentAvailabilityService;
import cz.sollania.portaro.loan.availability.SpringDbLastReturnDateLoader;
import cz.sollania.portaro.loan.availability.SpringDbLastUserLoanDateLoader;
import cz.sollania.portaro.loan.availability.SpringDbReservationsCountLoader;
import cz.sollania.portaro.loan.availability.timeslot.RecordBasedSlotAvailabilityResolver;
import cz.sollania.portaro.loan.cancellation.AppserverCancellationService;
import cz.sollania.portaro.loan.cancellation.CancelabilityService;
import cz.sollania.portaro.loan.cancellation.CancelabilityServiceImpl;
import cz.sollania.portaro.loan.cancellation.CancellationService;
import cz.sollania.portaro.loan.export.LoanExportDto;
import cz.sollania.portaro.loan.export.LoanToLoanExportDtoConverter;
import cz.sollania.portaro.loan.export.UserActiveLoansExporterDelegatingToLoansExporter;
import cz.sollania.portaro.loan.ill.IllLoanSecurityActions;
import cz.sollania.portaro.loan.ill.IllSettingKeys;
import cz.sollania.portaro.loan.mail.MailLoanRequestService;
import cz.sollania.portaro.loan.mail.MailLoanSecurityActions;
import cz.sollania.portaro.loan.lending.AppserverLendingService;
import cz.sollania.portaro.loan.lending.CommandToLendingDataConverter;
import cz.sollania.portaro.loan.lending.FallbackingLendingService;
import cz.sollania.portaro.loan.lending.InterceptingLendingService;
import cz.sollania.portaro.loan.lending.InternalLendingService;
import cz.sollania.portaro.loan.lending.LendingService;
import cz.sollania.portaro.loan.lending.LendingServiceVerifyingLenderProxy;
import cz.sollania.portaro.loan.lending.SecuredLendingService;
import cz.sollania.portaro.loan.lending.check.CheckDebtsOfExternalLendingLender;
import cz.sollania.portaro.loan.lending.check.CheckExemplarIsFree;
import cz.sollania.portaro.loan.lending.check.CheckOnlyOneExemplarOfRecord;
import cz.sollania.portaro.loan.lending.check.FillLendingOnDifferentDepartment;
import cz.sollania.portaro.loan.lending.check.FillLendingOnDifferentLocation;
import cz.sollania.portaro.loan.lending.check.FillLendingUserHasDebt;
import cz.sollania.portaro.loan.lending.check.InternalOnlyPassingLendingCommandInterceptor;
import cz.sollania.portaro.loan.lending.command.InternalLendingCommand;
import cz.sollania.portaro.loan.lending.command.LendingCommand;
import cz.sollania.portaro.loan.lending.exceptions.UserHasActiveLoansException;
import cz.sollania.portaro.loan.lending.extern.EnabledExternalLoanServicesProvider;
import cz.sollania.portaro.loan.lending.extern.ExternalErrorHandlersProvider;
import cz.sollania.portaro.loan.extern.ExternalLoanRecord;
import cz.sollania.portaro.loan.extern.ExternalLoanService;
import cz.sollania.portaro.loan.lending.extern.MailSendingExternalLendingService;
import cz.sollania.portaro.loan.lending.extern.ProvidedFondIdComparingExternalLoanRecordFondResolver;
import cz.sollania.portaro.loan.extern.SpringDbExternalLoanRecordLoader;
import cz.sollania.portaro.loan.lending.internal.InternalErrorHandlersProvider;
import cz.sollania.portaro.view.web.rest.loan.LendingApiController;
import cz.sollania.portaro.loan.lending.LendingRequest;
import cz.sollania.portaro.loan.migration.LoanMigrationCommand;
import cz.sollania.portaro.loan.migration.LoanMigrator;
import cz.sollania.portaro.loan.notice.ExemplarAwareLoanStateChanger;
import cz.sollania.portaro.loan.notice.InterceptingLoanReadyProcessor;
import cz.sollania.portaro.loan.notice.LoanReadyNotice;
import cz.sollania.portaro.loan.notice.LoanReadyNoticeFileGenerator;
import cz.sollania.portaro.loan.notice.LoanReadyNoticeMailSender;
import cz.sollania.portaro.loan.notice.LoanReadyNoticeMultipleSender;
import cz.sollania.portaro.loan.notice.LoanReadyNoticeSendDebtCreator;
import cz.sollania.portaro.loan.notice.LoanReadyNoticeSender;
import cz.sollania.portaro.loan.notice.LoanReadyNoticeSenderByPrintTypeDispatcher;
import cz.sollania.portaro.loan.notice.LoanReadyNoticeSmsSender;
import cz.sollania.portaro.loan.notice.LoanReadyProcessor;
import cz.sollania.portaro.loan.notice.NoticeSendingDebtCreatingStateChangingLoanProcessor;
import cz.sollania.portaro.loan.penalty.AppserverDelayedReturnPenaltyService;
import cz.sollania.portaro.loan.penalty.DelayedReturnPenaltyService;
import cz.sollania.portaro.loan.quantum.LoanQuantityChangeLoader;
import cz.sollania.portaro.loan.quantum.LoanQuantityChangesSummingLoanQuantityLoader;
import cz.sollania.portaro.loan.quantum.SpringDbLoanQuantityChangeLoader;
import cz.sollania.portaro.loan.reminder.LoanReminder;
import cz.sollania.portaro.loan.reminder.LoanReminderEntity;
import cz.sollania.portaro.loan.reminder.LoanReminderFromEntityConverter;
import cz.sollania.portaro.loan.reminder.LoanReminderType;
import cz.sollania.portaro.loan.reminder.SpringDbLoanReminderIdSearchLoader;
import cz.sollania.portaro.loan.renewal.AppserverRenewabilityService;
import cz.sollania.portaro.loan.renewal.AppserverRenewalService;
import cz.sollania.portaro.loan.renewal.RenewabilityService;
import cz.sollania.portaro.loan.renewal.RenewalAppserverRequestCreator;
import cz.sollania.portaro.loan.renewal.RenewalService;
import cz.sollania.portaro.loan.request.AppserverStandardLoanRequestService;
import cz.sollania.portaro.loan.request.NotAnonymousLoanRequest;
import cz.sollania.portaro.loan.request.StandardLoanRequestService;
import cz.sollania.portaro.loan.request.TemplatedMailLoanRequestService;
import cz.sollania.portaro.loan.request.form.BuildingPreferenceSavingStandardLoanRequestServiceProxy;
import cz.sollania.portaro.loan.request.form.LoanRequestFormFactory;
import cz.sollania.portaro.loan.resolving.EntitiesToLoanRulesConverter;
import cz.sollania.portaro.loan.resolving.FirstRuleMatchingLoanRuleValueResolver;
import cz.sollania.portaro.loan.resolving.LoanRule;
import cz.sollania.portaro.loan.resolving.LoanRuleEntity;
import cz.sollania.portaro.loan.resolving.LoanRuleGroupedValue;
import cz.sollania.portaro.loan.resolving.LoanRulePriceResolver;
import cz.sollania.portaro.loan.resolving.LoanRuleValueResolver;
import cz.sollania.portaro.loan.returning.AppserverReturningService;
import cz.sollania.portaro.loan.returning.FallbackingReturningService;
import cz.sollania.portaro.loan.returning.FillReturningDifferentLocation;
import cz.sollania.portaro.loan.returning.FillReturningOnDifferentDepartment;
import cz.sollania.portaro.loan.returning.InterceptingReturningService;
import cz.sollania.portaro.loan.returning.LoanReturnCommand;
import cz.sollania.portaro.loan.returning.LoanReturnRequest;
import cz.sollania.portaro.loan.returning.ReturningResult;
import cz.sollania.portaro.loan.returning.ReturningService;
import cz.sollania.portaro.loan.returning.SecuredReturningService;
import cz.sollania.portaro.loan.returning.StandardReturningService;
import cz.sollania.portaro.view.web.rest.loan.ReturningApiController;
import cz.sollania.portaro.loan.returning.webapi.ReturningResultToResponseConverter;
import cz.sollania.portaro.loan.timeslot.TimeslotOccupationLoader;
import cz.sollania.portaro.location.Location;
import cz.sollania.portaro.mail.MailService;
import cz.sollania.portaro.sms.SmsSender;
import cz.sollania.portaro.payment.DepartmentedTypedUserAmount;
import cz.sollania.portaro.payment.TransactionCreator;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordSettingKeys;
import cz.sollania.portaro.record.ViewableRecord;
import cz.sollania.portaro.record.document.CompositeDownloadLinkContextualResolver;
import cz.sollania.portaro.record.document.ContextIgnoringDownloadLinkContextualResolver;
import cz.sollania.portaro.record.view.downloadlink.DownloadLinkContextualResolver;
import cz.sollania.portaro.record.view.downloadlink.DownloadLinkResolverBy856Fields;
import cz.sollania.portaro.record.view.downloadlink.DownloadLinkResolverByDirectoryInsight;
import cz.sollania.portaro.record.view.downloadlink.RecordMediaViewerUrlGenerator;
import cz.sollania.portaro.search.Chunk;
import cz.sollania.portaro.search.ItemCustomizableContextualSearchFunction;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.PageSearchLoader;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.ParameterizedSearchLoaderImpl;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.ResultConvertingPageSearchLoader;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.search.TransactionalPageSearchLoader;
import cz.sollania.portaro.search.field.StaticSearchFields;
import cz.sollania.portaro.security.PermissionFactory;
import cz.sollania.portaro.security.PermissionRegistry;
import cz.sollania.portaro.security.PermissionResolver;
import cz.sollania.portaro.security.PermissionResult;
import cz.sollania.portaro.security.SecurityAccessor;
import cz.sollania.portaro.security.SecurityManager;
import cz.sollania.portaro.security.export.SecuredExporter;
import cz.sollania.portaro.setting.CoreSettingKeys;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.sip2.server.impl.handler.DebtAmountLendingPermissionResolver;
import cz.sollania.portaro.sorting.SortingItem;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.template.TemplateEngine;
import cz.sollania.portaro.template.TemplateLoadingExportDescriptorLoader;
import cz.sollania.portaro.template.Templates;
import cz.sollania.portaro.tx.TransactionTemplateFactory;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.Library;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserLoader;
import cz.sollania.portaro.user.deletion.ReaderDeleter;
import cz.sollania.portaro.user.deletion.ReaderDeletionCommand;
import cz.sollania.portaro.user.deletion.exceptions.ReaderHasReservationException;
import cz.sollania.portaro.user.deletion.exceptions.ReaderHasReservationReadyException;
import cz.sollania.portaro.user.locale.UserLocaleResolver;
import cz.sollania.portaro.user.role.reader.PrintType;
import cz.sollania.portaro.user.role.reader.ReaderCategory;
import cz.sollania.portaro.user.sec.SecurityActions;
import cz.sollania.portaro.userpreferences.UserPrefAccessor;
import cz.sollania.portaro.view.ViewableItemsTypedConverter;
import cz.sollania.portaro.view.web.page.LoanConfirmationPrintPageController;
import cz.sollania.portaro.view.web.rest.loan.AvailabilityApiController;
import cz.sollania.portaro.view.web.rest.loan.CancellationApiController;
import cz.sollania.portaro.view.web.rest.loan.LoanApiController;
import cz.sollania.portaro.view.web.rest.loan.MvsApiController;
import cz.sollania.portaro.view.web.rest.loan.MvsLocalDocumentApiController;
import cz.sollania.portaro.view.web.rest.loan.MvsLocalDocumentLoanRequestRequestDefaulter;
import cz.sollania.portaro.view.web.rest.loan.MvsLocalDocumentLoanRequestRequestToActiveMvsRequestCommandConverter;
import cz.sollania.portaro.view.web.rest.loan.PassiveMvsRequestRequestDefaulter;
import cz.sollania.portaro.view.web.rest.loan.RequestToMailLoanRequestCommandConverter;
import cz.sollania.portaro.view.web.rest.loan.RequestToPassiveMvsRequestCommandConverter;
import cz.sollania.portaro.loan.mvs.MvsRequestSaverAppserver;
import cz.sollania.portaro.loan.mvs.ActiveMvsRequestCommand;
import cz.sollania.portaro.view.web.rest.loan.LoanRequestApiController;
import cz.sollania.portaro.view.web.rest.loan.RenewalApiController;
import cz.sollania.portaro.view.web.rest.loan.migration.LoanMigrationApiController;
import cz.sollania.portaro.view.web.rest.user.DelayedReturnPenaltyApiController;
import cz.sollania.portaro.web.page.ModelAndPageViewFactory;

import jakarta.persistence.EntityManager;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;
import org.springframework.core.convert.converter.Converter;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;
import org.springframework.format.FormatterRegistry;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.commons.localization.Texts.ofArgumentedMessageCoded;
import static cz.sollania.portaro.commons.localization.Texts.ofMessageCoded;
import static cz.sollania.portaro.commons.localization.Texts.ofNative;

@Configuration
@AllArgsConstructor
public class LoanConfig {
    
    /**
     * Auto-committing JDBC access, used here for external loan records, reminder ids, quantity
     * changes, last return and last loan dates, reservation counts and the loan id sequence.
     */
    @NonNull
    private final NamedParameterJdbcOperations jdbcTemplate;
    
    /**
     * JDBC access without auto-commit; here it serves loan loading and loan id search, which run
     * under read-only transaction templates, the three reader-related deleters, which get
     * read-write templates, and the loan migrator.
     */
    @NonNull
    private final NamedParameterJdbcOperations notAutoCommittingJdbcTemplate;
    
    @NonNull
    private final QueryFactory queryFactory;

    /**
     * Source of read-only transaction templates; get() is called separately for each loan loader
     * stack and for the loan id search.
     */
    @NonNull
    private final TransactionTemplateFactory readonlyTransactionTemplateFactory;

    /**
     * Source of read-write transaction templates, used by the debt creator of ready-loan notices
     * and by the three reader-related deleters.
     */
    @NonNull
    private final TransactionTemplateFactory defaultTransactionTemplateFactory;

    @NonNull
    private final EntityManager entityManager;

    @NonNull
    private final CodebookLoaderBuilderFactory codebookLoaderBuilderFactory;

    /**
     * Runs as a pre-hook before every save made through loanEntitySaver.
     */
    @NonNull
    private final Runnable saveTransactionAuthenticator;

    /**
     * Builds the entity-converting all-by-ids loader behind the loan reminder loader.
     */
    @NonNull
    private final ModelBeanBuilder modelBeanBuilder;

    @NonNull
    private final MappingAppserverService mappingAppserver;

    @NonNull
    private final DmlAppserverService dmlAppserverService;

    @NonNull
    private final ObjectMapper appserverXmlMapper;

    /**
     * Record loader for the lighter loading; it feeds nonDetailedLoanLoader and the loan request
     * form.
     */
    @NonNull
    private final IdAndIdsLoadable<Record, UUID> nonDetailedDocumentLoader;

    /**
     * Record loader for full records; it feeds loanLoader, which the string-to-Loan converter,
     * returning, reminders and the default loan search use.
     */
    @NonNull
    private final AllByIdsLoadable<Record, UUID> detailedDocumentLoader;

    /**
     * Record cache handed to the cancellation service; it is separate from the two availability
     * caches built in this class.
     */
    @NonNull
    private final DynamicCache<Record> recordCache;

    @NonNull
    private final UserLoader userLoader;
    
    @NonNull
    private final IdAndIdsLoadable<BasicUser, Integer> basicUserLoader;

    @NonNull
    private final SettingLoader settingLoader;
    
    /**
     * Server URL per department; it is wrapped with throwingWhenNull() wherever a URL is required,
     * namely the mailed loan requests, posted ready-loan notices and media viewer links.
     */
    @NonNull
    private final ContextualProvider<Department, @NullableNotBlank String> serverUrlProvider;
    
    /**
     * Gives, per department, the converter from record id to detail URL that the media viewer URL
     * generator uses.
     */
    @NonNull
    private final ContextualProvider<Department, Converter<UUID, @NonNull String>> recordIdToRecordDetailUrlConverterProvider;

    @NonNull
    private final Translator<Department> translator;

    @NonNull
    private final UserLocaleResolver userLocaleResolver;
    
    @NonNull
    private final UserPrefAccessor userPrefAccessor;

    @NonNull
    private final ContextualLocaleLocalizer<Department> localizer;

    @NonNull
    private final TemplateEngine templateEngine;

    @NonNull
    private final MailService mailService;

    @NonNull
    private final SmsSender smsSender;

    @NonNull
    private final SecurityManager securityManager;
    
    @NonNull
    private final ObjectMapper objectMapper;

    /**
     * Exemplar loader used when loan entities are converted to Loan objects.
     */
    @NonNull
    private final AllByIdsLoadable<Exemplar, Integer> exemplarLoader;

    /**
     * Exemplar id search that the by-exemplar-query loan search combines with loan search.
     */
    @NonNull
    private final PageSearchLoader<MapBackedParams, Integer, RangePaging> exemplarIdSearchLoader;

    @NonNull
    private final ByIdLoadable<Location, Integer> locationLoader;
        
    @NonNull
    private final ByIdLoadable<Department, Integer> departmentLoader;
    
    @NonNull
    private final DepartmentAccessor departmentAccessor;
    
    @NonNull
    private final ByIdLoadable<LoanCategory, String> loanCategoryLoader;
    
    @NonNull
    private final ByIdLoadable<ReaderCategory, String> readerCategoryLoader;
    
    @NonNull
    private final AuthenticationHolder authenticationHolder;
    
    @NonNull
    private final AmountTypeLoader amountTypeLoader;

    @NonNull
    private final ExecutorService executorService;
    
    @NonNull
    private final DirectoryInsightLoader directoryInsightLoader;

    @NonNull
    private final SecurityAccessor securityAccessor;
    
    @NonNull
    private final PermissionRegistry permissionRegistry;
    
    @NonNull
    private final PermissionFactory permissionFactory;
    
    @NonNull
    private final CurrentAuthDepartmentsLoader currentAuthEditableDepartmentsLoader;

    @NonNull
    private final ExporterResolver exporterResolver;
    
    @NonNull
    private final TemplateLoadingExportDescriptorLoader templateLoadingExportDescriptorLoader;

    @NonNull
    private final StaticExportDescriptorLoader staticExportDescriptorLoader;
    
    @NonNull
    private final FormatterRegistry conversionService;

    @NonNull
    private final SimpleModule objectMapperModule;

    @NonNull
    private final ActionSaver actionSaver;
            
    @NonNull
    private final ConverterRegisterer converterRegisterer;

    /**
     * Gets circulatingAffectedExemplarCacheDeleter() attached in registerModule, so exemplar saves
     * through it also clear the availability caches.
     */
    @NonNull
    private final AppserverExemplarSaver pureExemplarSaver;

    /**
     * Gets the same cache deleter as the appserver exemplar saver, so saves through either path
     * clear the same entries.
     */
    @NonNull
    private final JpaExemplarSaver basicJpaExemplarSaver;
    
    /**
     * Turns records into viewable items for a given auth, department and locale; used by the
     * mailed loan request and by the mail and SMS notice senders.
     */
    @NonNull
    private final ViewableItemsTypedConverter<Record, ViewableRecord> recordsToViewableRecordParagraphItemsConverter;
    
    @NonNull
    private final TimeslotOccupationLoader timeslotOccupationLoader;
    
    @NonNull
    private final PasswordChecker passwordChecker;

    @NonNull
    private final FileDataStreamer securedFileThumbnailDataStreamer;
    
    @NonNull
    private final RecordBasedSlotAvailabilityResolver recordBasedSlotAvailabilityResolver;
    
    
    @NonNull
    private final ModelAndPageViewFactory modelAndPageViewFactory;
    
    /**
     * Registry of the values offered for a datatype; registerModule maps the external loan service
     * datatype to the services enabled by root settings.
     */
    @NonNull
    private final DatatypedAcceptableValuesRegistry allowedDatatypeToAllValuesProviderMap;
    
    /**
     * Registry of every value of a datatype; it gets the full external loan service codebook,
     * enabled or not.
     */
    @NonNull
    private final DatatypedAcceptableValuesRegistry allDatatypeToAllValuesProviderMap;
    
    @NonNull
    private final Eventer eventer;
    
    @NonNull
    private final Provider<@NonNull Currency> defaultCurrencyProvider;
    
    @NonNull
    private final AuthenticatedContextualProvider<Department, List<Department>> editableDepartmentsAuthenticatedContextualProvider;
    
    /**
     * User balance search that the relaxed debt limit check of lending reads.
     */
    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, DepartmentedTypedUserAmount> typedUserBilanceSearchLoader;
    
    @NonNull
    private final DatabaseProperties databaseProperties;
    
    @NonNull
    private final TransactionCreator transactionCreator;
    
    @NonNull
    private final FileCategoryBySystemTypeLoader fileCategoryBySystemTypeLoader;
    
    /**
     * Interceptor chain run before reader deletion; registerInterceptors appends the check for
     * loans and reservations to it.
     */
    @NonNull
    private final SequentialInterceptor<ReaderDeletionCommand> additionalFieldsAskingReaderDeletionInterceptor;
    
    /**
     * Gets three related-item deleters in registerModule, in the order reservations, reservation
     * update, circulations.
     */
    @NonNull
    private final ReaderDeleter readerDeleter;

    /**
     * Supplies the department used when a mailed loan request renders its records.
     */
    @NonNull
    private final Provider<Department> currentDepartmentProvider;
    
    /**
     * Item cap for the searched-loans CSV and XLS exports; the same constant is passed into their
     * button labels, so a change updates the cap and the text together.
     */
    public static final int SEARCHED_LOANS_LIMIT_ITEMS = 400;
    
    /**
     * Loan listing endpoint; it gets the secured loans provider rather than the plain one, and the
     * shared ready-loan processor and notice sender.
     */
    @Bean
    public LoanApiController loanApiController() {
        return new LoanApiController(
                loanSearchLoader(),
                securedLoansProviderService(),
                departmentAccessor,
                loanService(),
                loanReadyProcessor(),
                loanReadyNoticeSender(),
                userLoader
        );
    }
    
    /**
     * Exposes document- and exemplar-level availability; both services read through the
     * five-second caches built below.
     */
    @Bean
    public AvailabilityApiController availabilityController() {
        return new AvailabilityApiController(
                documentAvailabilityService(),
                exemplarAvailabilityService()
        );
    }
    
    /**
     * A new request-to-command converter is built here for e-mail requests; every other dependency
     * is a shared bean.
     */
    @Bean
    public LoanRequestApiController loanRequestApiController() {
        return new LoanRequestApiController(
                loanService(),
                loanRequestFormFactory(),
                standardLoanRequestService(),
                documentAvailabilityService(),
                mailLoanRequestService(),
                new RequestToMailLoanRequestCommandConverter()
        );
    }

    /**
     * The items' records are made viewable on the current department in its default locale.
     */
    @Bean
    public MailLoanRequestService mailLoanRequestService() {
        return new TemplatedMailLoanRequestService(
                mailService,
                templateEngine,
                translator,
                serverUrlProvider.throwingWhenNull(),
                settingLoader.getDepartmentedProvider(CoreSettingKeys.DEFAULT_LOCALE),
                record -> {
                    // The department is read on each conversion, not when the bean is built, so
                    // each mail uses the department current at that moment.
                    Department department = currentDepartmentProvider.get();
                    // Items are built with an anonymous auth in the department's DEFAULT_LOCALE,
                    // so the mail shows what an anonymous visitor would see, not what the
                    // requester's own rights would show.
                    return recordsToViewableRecordParagraphItemsConverter.convertSingle(record, CurrentAuth.createAsAnonymous(), department, settingLoader.getOn(CoreSettingKeys.DEFAULT_LOCALE, department));
                }
        );
    }
    
    /**
     * Cancellation endpoint; cancelling goes through loanService, which holds the cancellation and
     * cancelability services.
     */
    @Bean
    public CancellationApiController cancellationApiController() {
        return new CancellationApiController(
                loanService()
        );
    }
    
    /**
     * Lending endpoint on the secured, verifying lendingService stack, not on
     * directLendingService.
     */
    @Bean
    public LendingApiController lendingApiController() {
        return new LendingApiController(
                lendingService(),
                departmentAccessor,
                securityAccessor
        );
    }
    
    /**
     * Penalty endpoint on the appserver-backed penalty service, with its own security manager.
     */
    @Bean
    public DelayedReturnPenaltyApiController delayedReturnPenaltyApiController() {
        return new DelayedReturnPenaltyApiController(
                delayedReturnPenaltyService(),
                securityManager
        );
    }
    
    /**
     * Renewal endpoint; the action saver records renewals and the loan search finds the loans to
     * renew.
     */
    @Bean
    public RenewalApiController renewalApiController() {
        return new RenewalApiController(
                actionSaver,
                renewalService(),
                loanSearchLoader()
        );
    }
    
    /**
     * Returning endpoint on the secured returning stack; results are turned into responses by the
     * converter bean below.
     */
    @Bean
    public ReturningApiController returningApiController() {
        return new ReturningApiController(
                returningService(),
                departmentAccessor,
                securityAccessor,
                returningResultToResponseConverter()
        );
    }
    
    /**
     * Builds the action response for a returning result per department; it needs only the user
     * loader.
     */
    @Bean
    public ContextualFunction<@NonNull ReturningResult, @NonNull Department, @NonNull ActionResponse> returningResultToResponseConverter() {
        return new ReturningResultToResponseConverter(
                userLoader
        );
    }
    
    /**
     * Print page for loan confirmations: loans come from the secured provider and are converted
     * item by item to the same export DTO the CSV export uses.
     */
    @Bean
    public LoanConfirmationPrintPageController loanConfirmationPrintPageController() {
        return new LoanConfirmationPrintPageController(
                templateEngine,
                modelAndPageViewFactory,
                securedLoansProviderService(),
                new ListToModifiedListConverter<>(
                        new LoanToLoanExportDtoConverter()
                )
        );
    }
    
    /**
     * Migration endpoint; the work and its checks are in the loanMigrator bean.
     */
    @Bean
    public LoanMigrationApiController loanMigrationApiController() {
        return new LoanMigrationApiController(
                loanMigrator()
        );
    }
    
    /**
     * Modifier applied to incoming lending requests before validation.
     */
    @Bean
    public TypedAuthenticatedContextualObjectModifier<LendingRequest> lendingRequestPreValidationModifier() {
        return new LendingRequest.LendingRequestPreValidationModifier();
    }
    
    /**
     * Fills default values into lending requests.
     */
    @Bean
    public TypedAuthenticatedContextualObjectModifier<LendingRequest> lendingRequestDefaulter() {
        return new LendingRequest.LendingRequestDefaulter();
    }
    
    /**
     * Modifier applied to incoming return requests before validation.
     */
    @Bean
    public TypedAuthenticatedContextualObjectModifier<LoanReturnRequest> loanReturnRequestPreValidationModifier() {
        return new LoanReturnRequest.LoanReturnRequestPreValidationModifier();
    }
    
    /**
     * Fills default values into return requests; unlike the other three modifiers it needs the
     * loan quantity loader.
     */
    @Bean
    public TypedAuthenticatedContextualObjectModifier<LoanReturnRequest> loanReturnRequestDefaulter() {
        return new LoanReturnRequest.LoanReturnRequestDefaulter(
                loanQuantityLoader()
        );
    }
        
    /**
     * Loan settings per department.
     */
    @Bean
    public ContextualProvider<Department, @NonNull LoanSetting> loanSettingProvider() {
        // A new setting object is built on each call from LOANS_ENABLED, ORDERING_TYPE and
        // RESERVING_TYPE of the given department, so nothing is cached here and a changed setting
        // is seen on the next call.
        return department -> new EnablableStaticLoanSetting(
                settingLoader.getOn(LoanSettingKeys.LOANS_ENABLED, department),
                settingLoader.getOn(LoanSettingKeys.ORDERING_TYPE, department),
                settingLoader.getOn(LoanSettingKeys.RESERVING_TYPE, department)
        );
    }
    
    /**
     * Constant false for every department; LOAN_LEND_INTERNAL uses it, while
     * LOAN_LEND_INTERNAL_FORCE passes a constant true in its place.
     */
    @Bean
    public ContextualProvider<Department, @NonNull Boolean> lendingToExpiredReaderAllowed() {
        return ContextIgnoringContextualProvider.of(false);
    }

    /**
     * Central loan service; it lends through externalLendingService, not lendingService, and
     * builds its own appserver-backed saver for interlibrary requests from the DML appserver
     * service.
     */
    @Bean
    public LoanService loanService() {
        return new LoanService(
                securityManager,
                externalLendingService(),
                cancellationService(),
                loanQuantityLoader(),
                renewabilityService(),
                cancelabilityService(),
                timeslotOccupationLoader,
                new MvsRequestSaverAppserver(dmlAppserverService)
        );
    }

    /**
     * Passive interlibrary endpoint; a new request-to-command converter is built for it.
     */
    @Bean
    public MvsApiController mvsApiController() {
        return new MvsApiController(loanService(), new RequestToPassiveMvsRequestCommandConverter());
    }

    /**
     * Default interest days for local-document interlibrary requests come from
     * DEFAULT_MVS_REQUEST_INTEREST_DAYS per department, the same key the passive request defaulter
     * below reads.
     */
    @Bean
    public MvsLocalDocumentApiController mvsLocalDocumentApiController() {
        return new MvsLocalDocumentApiController(loanService(),
                new MvsLocalDocumentLoanRequestRequestDefaulter(settingLoader.getDepartmentedProvider(IllSettingKeys.DEFAULT_MVS_REQUEST_INTEREST_DAYS)),
                new MvsLocalDocumentLoanRequestRequestToActiveMvsRequestCommandConverter());
    }

    /**
     * Defaulter for passive interlibrary requests, reading the same interest-days setting as the
     * local-document defaulter.
     */
    @Bean
    public PassiveMvsRequestRequestDefaulter passiveMvsRequestRequestDefaulter() {
        return new PassiveMvsRequestRequestDefaulter(settingLoader.getDepartmentedProvider(IllSettingKeys.DEFAULT_MVS_REQUEST_INTEREST_DAYS));
    }

    /**
     * Unsecured loan listing: it filters with the loan settings, the departments from
     * loanAuthContextualDepartmentsLoader and the root FORBIDDEN_RECORDS list. Reader deletion
     * uses it directly; controllers and exporters get securedLoansProviderService.
     */
    @Bean
    public LoansProviderService loansProviderService() {
        return new SearchingLoansProviderService(
                loanSettingProvider(),
                loanSearchLoader(),
                loanAuthContextualDepartmentsLoader(),
                settingLoader.getOnRootProvidedList(RecordSettingKeys.FORBIDDEN_RECORDS)
        );
    }
    
    /**
     * Departments whose loans the current auth may see: the editable departments, a per-department
     * switch on editable subdepartments only, and the departments listed under
     * LOANS_PROVIDED_TO_DEPARTMENTS.
     */
    @Bean
    public AuthContextualDepartmentsLoader loanAuthContextualDepartmentsLoader() {
        return new LoanAuthContextualDepartmentsLoader(
                currentAuthEditableDepartmentsLoader,
                departmentAccessor,
                settingLoader.getDepartmentedProvider(LoanSettingKeys.EDITABLE_SUBDEPARTMENTS_ONLY_LOANS_SHOW_ENABLED),
                ContextualVisibleDepartmentsLoader.ofSettingsKey(
                        departmentAccessor,
                        settingLoader,
                        LoanSettingKeys.LOANS_PROVIDED_TO_DEPARTMENTS
                )
        );
    }
    
    /**
     * Same listing as loansProviderService, passed through the security manager; this is the
     * provider the controllers and exporters receive.
     */
    @Bean
    public LoansProviderService securedLoansProviderService() {
        return new LoansProviderServiceSecurityProxy(
                loansProviderService(),
                securityManager
        );
    }
    
    /**
     * Builds loan request forms from light records, the default interest days, both availability
     * services, the user's locale and preferences, and whether a reservation end date is required.
     */
    @Bean
    public LoanRequestFormFactory loanRequestFormFactory() {
        return new LoanRequestFormFactory(
                nonDetailedDocumentLoader,
                settingLoader.getDepartmentedProvider(LoanSettingKeys.DEFAULT_LOAN_REQUEST_INTEREST_DAYS),
                translator,
                documentAvailabilityService(),
                exemplarAvailabilityService(),
                userLocaleResolver,
                userPrefAccessor,
                settingLoader.getDepartmentedProvider(LoanSettingKeys.RESERVATION_DATE_TO_REQUIRED)
        );
    }
    
    /**
     * Loan rules read through JPA, converted with the reader and loan category loaders and the
     * default currency, sorted by priority and cached statically under the entity class's simple
     * name. Sorting comes before caching, so all three resolvers below read a list already in
     * priority order.
     */
    @Bean
    public Codebook<LoanRule<LoanRuleGroupedValue>, Integer> sortedLoanCombinationValueEntityLoader() {
        return codebookLoaderBuilderFactory.create()
                .providedByJpa(LoanRuleEntity.class)
                .converted(
                        new EntitiesToLoanRulesConverter(
                                readerCategoryLoader,
                                loanCategoryLoader,
                                defaultCurrencyProvider
                        )
                )
                .sorted(
                        LoanRule.priorityComparator()
                )
                .staticCached(LoanRuleEntity.class.getSimpleName())
                .build();
    }
    
    /**
     * Answers whether lending is allowed from the lendable value of the first matching rule in
     * priority order; with two matching rules, the one sorted first decides and the other is never
     * read.
     */
    @Bean
    public LoanRuleValueResolver<Boolean> loanLendableResolver() {
        return new FirstRuleMatchingLoanRuleValueResolver<>(
                sortedLoanCombinationValueEntityLoader(),
                LoanRuleGroupedValue::lendable
        );
    }
    
    /**
     * Loan period in days, taken from the first matching rule in the same order as lendability.
     */
    @Bean
    public LoanRuleValueResolver<Integer> loanPeriodDaysResolver() {
        return new FirstRuleMatchingLoanRuleValueResolver<>(
                sortedLoanCombinationValueEntityLoader(),
                LoanRuleGroupedValue::loanPeriodDays
        );
    }
    
    /**
     * Loan price from the first matching rule, with the default currency added by the wrapper.
     */
    @Bean
    public LoanRulePriceResolver loanPriceResolver() {
        // The price resolver is built inside this bean rather than as a bean of its own, so only
        // the wrapped form is exposed.
        LoanRuleValueResolver<Price> delegate = new FirstRuleMatchingLoanRuleValueResolver<>(
                sortedLoanCombinationValueEntityLoader(),
                LoanRuleGroupedValue::loanPrice
        );
        
        return new LoanRulePriceResolver(
                delegate,
                defaultCurrencyProvider
        );
    }
    
    /**
     * Lending through the appserver, used by the lending endpoint. Layers, from core outward:
     * appserver service, lender verification, the check and filler chain, then security; the
     * secured layer is the object this bean returns.
     */
    @Bean
    public LendingService lendingService() {
        // The core gets the shared cache deleter so lending clears availability entries of the
        // exemplar, plus the light loan loader, the external record loader and both error handler
        // providers.
        AppserverLendingService pureService = new AppserverLendingService(
                mappingAppserver,
                circulatingAffectedExemplarCacheDeleter(),
                appserverXmlMapper,
                nonDetailedLoanLoader(),
                externalLoanRecordLoader(),
                externalErrorHandlersProvider(),
                directErrorHandlersProvider()
        );
        
        // Lender verification is switched per department by LENDER_READER_VERIFYING_ENABLED and
        // uses the user loader and password checker.
        LendingServiceVerifyingLenderProxy lenderVerifying = new LendingServiceVerifyingLenderProxy(
                pureService,
                settingLoader.getDepartmentedProvider(LoanSettingKeys.LENDER_READER_VERIFYING_ENABLED),
                userLoader,
                passwordChecker
        );
        // lendingInterceptor() is not a bean, so this stack owns its own chain instance.
        InterceptingLendingService intercepting = new InterceptingLendingService(lenderVerifying, lendingInterceptor());
        
        return new SecuredLendingService(intercepting, securityManager);
    }
    
    /**
     * Same appserver core and check chain as lendingService, without the lender verification and
     * security layers.
     */
    @Bean
    public LendingService lendingServiceWithoutVerification() {
        var pureService = new AppserverLendingService(
                mappingAppserver,
                circulatingAffectedExemplarCacheDeleter(),
                appserverXmlMapper,
                nonDetailedLoanLoader(),
                externalLoanRecordLoader(),
                externalErrorHandlersProvider(),
                directErrorHandlersProvider()
        );
        
        return new InterceptingLendingService(pureService, lendingInterceptor());
    }
    
    /**
     * Lending with an internal core, with lendingService() as the alternative. Layers: internal
     * service, lender verification, check chain, the per-department switch between the two
     * services, then security.
     */
    @Bean
    public LendingService directLendingService() {
        // The internal core converts commands with the user loader and loan search, takes new ids
        // from loanIdGenerator, reads and saves LoanEntity rows through JPA, and asks the loan
        // rules whether lending is allowed and for how many days.
        InternalLendingService pureService = new InternalLendingService(
                new CommandToLendingDataConverter(
                        userLoader,
                        loanSearchLoader()
                ),
                loanIdGenerator(),
                loanLoader(),
                loanEntityLoader(),
                loanEntitySaver(),
                loanLendableResolver(),
                loanPeriodDaysResolver(),
                lendingService()
        );
        
        
        // Verification is the same as in lendingService, driven by the same
        // LENDER_READER_VERIFYING_ENABLED setting.
        LendingServiceVerifyingLenderProxy lenderVerifying = new LendingServiceVerifyingLenderProxy(
                pureService,
                settingLoader.getDepartmentedProvider(LoanSettingKeys.LENDER_READER_VERIFYING_ENABLED),
                userLoader,
                passwordChecker
        );
        // A third, separate instance of the lending check chain.
        InterceptingLendingService intercepting = new InterceptingLendingService(lenderVerifying, lendingInterceptor());
        
        // Chooses per department, by ILL_PORTARO_PROCESS_ENABLED, between the intercepted internal
        // stack and the secured appserver-backed lendingService.
        FallbackingLendingService fallback = new FallbackingLendingService(
                settingLoader.getDepartmentedProvider(IllSettingKeys.ILL_PORTARO_PROCESS_ENABLED),
                intercepting,
                lendingService()
        );
        
        // The fallback itself is wrapped in security again, so callers of this bean get a secured
        // object whichever branch serves them.
        return new SecuredLendingService(fallback, securityManager);
    }
    
    /**
     * Not a bean: each of the four lending stacks calls it and gets its own chain.
     */
    private CommandInterceptor<LendingCommand> lendingInterceptor() {
        // The chain keeps insertion order: the free-exemplar check, the debt check for external
        // lending and the one-exemplar-per-record check come before the three fillers for a
        // different department, a different location and a user with debt. The free-exemplar check
        // is typed on InternalLendingCommand, so it is wrapped to fit the LendingCommand chain;
        // each filler reads its own department setting.
        return new SequentialInterceptor<LendingCommand>()
                .add(
                        new InternalOnlyPassingLendingCommandInterceptor<>(
                                CheckExemplarIsFree.forLoan(
                                        exemplarHolderService(),
                                        InternalLendingCommand::lender,
                                        InternalLendingCommand::exemplar
                                )
                        )
                )
                .add(
                        new CheckDebtsOfExternalLendingLender(
                                settingLoader.getDepartmentedProvider(LoanSettingKeys.EXT_LOANS_CHECK_DEBTS),
                                debtAmountLendingPermissionResolver()
                        )
                )
                .add(
                        new CheckOnlyOneExemplarOfRecord(
                                userLoader,
                                loanSearchLoader(),
                                loanAuthContextualDepartmentsLoader(),
                                settingLoader.getDepartmentedProvider(LoanSettingKeys.LENDING_MAX_ONE_PHYSICAL_EXEMPLAR_OF_ONE_RECORD_BY_NON_LIBRARIAN),
                                settingLoader.getDepartmentedProvider(LoanSettingKeys.LENDING_WARN_MAX_ONE_EXEMPLAR_OF_SAME_RECORD)
                        )
                )
                
                //fillers
                .add(
                        new FillLendingOnDifferentDepartment(
                                settingLoader.getDepartmentedProvider(LoanSettingKeys.LENDING_CHECK_DIFFERENT_DEPARTMENT)
                        )
                )
                .add(
                        new FillLendingOnDifferentLocation(
                                settingLoader.getDepartmentedProvider(LoanSettingKeys.LENDING_CHECK_DIFFERENT_LOCATION)
                        )
                )
                .add(
                        new FillLendingUserHasDebt(
                                settingLoader.getDepartmentedProvider(LoanSettingKeys.LENDING_CHECK_USER_HAS_DEBT)
                        )
                );
    }
    
    /**
     * Returning stack: two cores joined by a switch, then the filler chain, then security, whose
     * wrapper is what this bean returns.
     */
    @Bean
    public ReturningService returningService() {
        // Appserver returning core; it clears availability entries through the shared deleter and
        // uses the detailed loan loader and the default currency.
        AppserverReturningService appserverService = new AppserverReturningService(
                appserverXmlMapper,
                mappingAppserver,
                circulatingAffectedExemplarCacheDeleter(),
                loanLoader(),
                defaultCurrencyProvider
        );
        
        // Returning core over JPA loan entities, clearing the same availability entries as the
        // appserver core.
        StandardReturningService standardService = new StandardReturningService(
                loanEntityLoader(),
                loanEntitySaver(),
                circulatingAffectedExemplarCacheDeleter()
        );
        
        // The switch is a constant false for every department, so the same one of the two cores
        // handles every return regardless of settings.
        FallbackingReturningService fallbackService = new FallbackingReturningService(
                ContextIgnoringContextualProvider.of(false),
                standardService,
                appserverService
        );
        // Each call to returningInterceptor() builds a new chain, so this stack owns its copy.
        InterceptingReturningService intercepting = new InterceptingReturningService(fallbackService, returningInterceptor());
        
        // Security wraps the intercepted service; this is the object callers of the bean receive.
        return new SecuredReturningService(intercepting, securityManager);
    }
    
    /**
     * Public but not a bean, so each call builds a new chain. Both fillers read their own
     * department setting, for a return on a different department and at a different location.
     */
    public CommandInterceptor<LoanReturnCommand> returningInterceptor() {
        return new SequentialInterceptor<LoanReturnCommand>()
                .add(
                        new FillReturningOnDifferentDepartment(
                                settingLoader.getDepartmentedProvider(LoanSettingKeys.RETURNING_CHECK_DIFFERENT_DEPARTMENT)
                        )
                )
                .add(
                        new FillReturningDifferentLocation(
                                settingLoader.getDepartmentedProvider(LoanSettingKeys.RETURNING_CHECK_DIFFERENT_LOCATION)
                        )
                );
    }

    /**
     * Clears both availability caches for an exemplar touched by circulation. The lending and
     * returning cores and both exemplar savers receive this one instance, so clearing rules live
     * in one place.
     */
    @Bean
    public CacheDeleter<Exemplar> circulatingAffectedExemplarCacheDeleter() {
        return CompositeCacheDeleter.of(
                given -> {
                    // The lambda parameter is not typed as Exemplar here, hence the cast; a
                    // non-Exemplar argument fails with ClassCastException.
                    var exemplar = (Exemplar)given;

                    // Document availability is cached by record id, so the exemplar's record id
                    // drops the entry of its whole document.
                    documentAvailabilityCache()
                            .deleteFromCacheById(exemplar.getRecordId());
                },
                given -> {
                    var exemplar = (Exemplar)given;

                    // Exemplar availability entries are keyed by an id built with
                    // AppserverDataBackedExemplarAvailability.createId, so the key must be made
                    // the same way as when entries are stored, or the entry stays until it
                    // expires.
                    exemplarAvailabilityCache()
                            .deleteFromCacheById(
                                    AppserverDataBackedExemplarAvailability.createId(exemplar.getId())
                            );
                }
        );
    }
    
    /**
     * Changes loan state through the DML appserver service; the ready-loan processor uses it.
     */
    @Bean
    public ExemplarAwareLoanStateChanger stateChanger() {
        return new ExemplarAwareLoanStateChanger(dmlAppserverService);
    }
    
    /**
     * Processes loans that became ready: the interceptor runs its check first, then the processor
     * sends the notice, changes the state and creates the notice debt.
     */
    @Bean
    public LoanReadyProcessor loanReadyProcessor() {
        // The debt creator runs in a read-write transaction and takes its amounts from the
        // reader-category and loan-category settings loaded from the appserver.
        LoanReadyNoticeSendDebtCreator debtCreator = new LoanReadyNoticeSendDebtCreator(
                defaultTransactionTemplateFactory.get(),
                readerCatLoanCatSettingLoader(),
                amountTypeLoader,
                departmentAccessor,
                editableDepartmentsAuthenticatedContextualProvider,
                defaultCurrencyProvider,
                transactionCreator
        );
        
        // One processor holds the three steps: notice sending, state change and debt creation.
        var loanProcessor = new NoticeSendingDebtCreatingStateChangingLoanProcessor(
                loanReadyNoticeSender(),
                stateChanger(),
                debtCreator
        );
        
        // The free-exemplar check is read from the waiting loan of the notice, here in its
        // noticing-lender form.
        var interceptor = new SequentialInterceptor<LoanReadyNotice>()
                .add(
                        CheckExemplarIsFree.forNoticingLender(
                                exemplarHolderService(),
                                LoanReadyNotice::waitingLoan
                        )
                );
        
        // The interceptor wraps the processor, so a failing check stops the notice, state change
        // and debt together.
        return new InterceptingLoanReadyProcessor(loanProcessor, interceptor);
    }

    /**
     * Error handlers for external lending, shared by all appserver lending cores.
     */
    @Bean
    public ExternalErrorHandlersProvider externalErrorHandlersProvider() {
        return new ExternalErrorHandlersProvider();
    }
    
    /**
     * Error handlers for direct lending; they need the basic user loader.
     */
    @Bean
    public InternalErrorHandlersProvider directErrorHandlersProvider() {
        return new InternalErrorHandlersProvider(basicUserLoader);
    }

    /**
     * Sends ready-loan notices by the reader's print type.
     */
    @Bean
    public LoanReadyNoticeSender loanReadyNoticeSender() {
        // Mail and SMS senders both render items in the department's DEFAULT_LOCALE with the
        // shared record converter.
        var mail = new LoanReadyNoticeMailSender(
                templateEngine,
                mailService,
                settingLoader.getDepartmentedProvider(CoreSettingKeys.DEFAULT_LOCALE),
                recordsToViewableRecordParagraphItemsConverter
        );
        var sms = new LoanReadyNoticeSmsSender(
                templateEngine,
                smsSender,
                settingLoader.getDepartmentedProvider(CoreSettingKeys.DEFAULT_LOCALE),
                recordsToViewableRecordParagraphItemsConverter
        );
        // Posted notices are generated as files and need only the server URL, which must be set or
        // the provider throws.
        var post = new LoanReadyNoticeFileGenerator(
                serverUrlProvider.throwingWhenNull()
        );
        
        // EMAIL_AND_SMS reuses the same mail and sms instances in that order, so both channels
        // render alike. Map.of holds these four print types only; any other type has no entry
        // here.
        return new LoanReadyNoticeSenderByPrintTypeDispatcher(
                Map.of(
                        PrintType.EMAIL, mail, 
                        PrintType.SMS, sms, 
                        PrintType.POST, post, 
                        PrintType.EMAIL_AND_SMS, new LoanReadyNoticeMultipleSender(List.of(mail, sms))
                )
        );
    }

    /**
     * Finds who holds an exemplar through the shared loan search; lending checks and the
     * ready-loan check use it.
     */
    @Bean
    public ExemplarHolderService exemplarHolderService() {
        return new ExemplarHolderService(loanSearchLoader());
    }
    
    /**
     * Standard requests go to the appserver, with datetime ranges encoded by the JSON mapper, and
     * the proxy saves the chosen building to the user's preferences.
     */
    @Bean
    public StandardLoanRequestService standardLoanRequestService() {
        return new BuildingPreferenceSavingStandardLoanRequestServiceProxy(
                new AppserverStandardLoanRequestService(
                        mappingAppserver,
                        new DatetimeRangeToBase64StringConverter(objectMapper),
                        appserverXmlMapper
                ),
                userPrefAccessor
        );
    }

    /**
     * Lending used by loanService: the appserver core, then a layer that mails about external
     * loans in the user's locale, then the check chain, then security.
     */
    @Bean
    public LendingService externalLendingService() {
        AppserverLendingService pureService = new AppserverLendingService(
                mappingAppserver,
                circulatingAffectedExemplarCacheDeleter(),
                appserverXmlMapper,
                nonDetailedLoanLoader(),
                externalLoanRecordLoader(),
                externalErrorHandlersProvider(),
                directErrorHandlersProvider()
        );
        
        // The mail layer loads the external loan record itself, with the same loader bean the core
        // gets.
        MailSendingExternalLendingService mailSendingService = new MailSendingExternalLendingService(
                pureService,
                mailService,
                templateEngine,
                userLocaleResolver,
                externalLoanRecordLoader(),
                localizer
        );
        
        // A fourth, separate instance of the lending check chain.
        InterceptingLendingService interceptor = new InterceptingLendingService(mailSendingService, lendingInterceptor());

        return new SecuredLendingService(interceptor, securityManager);
    }
    
    /**
     * Loads external loan records by integer id through SQL.
     */
    @Bean
    @NonNull
    public ByIdLoadable<ExternalLoanRecord, Integer> externalLoanRecordLoader() {
        return new SpringDbExternalLoanRecordLoader(
                jdbcTemplate,
                queryFactory
        );
    }
    
    @Bean
    public RenewalService renewalService() {
        // Renewal through the appserver, sharing the request creator bean with renewability.
        AppserverRenewalService bean = new AppserverRenewalService(
                mappingAppserver,
                appserverXmlMapper,
                renewalAppserverRequestCreator()
        );
        
        // Renewal reads the setting per department, as renewability below does.
        bean.setEnabledProvider(settingLoader.getDepartmentedProvider(LoanSettingKeys.RENEWAL_ENABLED));
        
        return bean;
    }
    
    /**
     * Delayed-return penalties from the appserver; the penalty endpoint and the loan migrator both
     * use it.
     */
    @Bean
    public DelayedReturnPenaltyService delayedReturnPenaltyService() {
        return new AppserverDelayedReturnPenaltyService(
                appserverXmlMapper,
                mappingAppserver
        );
    }
    
    /**
     * Says whether a loan may be renewed, using the same appserver and request creator as renewal.
     */
    @Bean
    public RenewabilityService renewabilityService() {
        AppserverRenewabilityService bean = new AppserverRenewabilityService(
                mappingAppserver,
                appserverXmlMapper,
                renewalAppserverRequestCreator()
        );
        
        // Reads RENEWAL_ENABLED per department, as renewalService does, so the check and the
        // action use one switch.
        bean.setEnabledProvider(settingLoader.getDepartmentedProvider(LoanSettingKeys.RENEWAL_ENABLED));
        
        return bean;
    }
    
    /**
     * One creator shared by renewal and renewability, so both judge requests by the same three
     * department settings.
     */
    @Bean
    public RenewalAppserverRequestCreator renewalAppserverRequestCreator() {
        RenewalAppserverRequestCreator creator = new RenewalAppserverRequestCreator();
        
        // Setters cover renewal by a reader of delayed loans, by a reader with debts and by an
        // expired reader, each read per department.
        creator.setRenewalByReaderOfDelayedLoansAllowed(settingLoader.getDepartmentedProvider(LoanSettingKeys.DELAYED_LOANS_RENEWAL_ENABLED));
        creator.setRenewalByReaderWithDebtsAllowed(settingLoader.getDepartmentedProvider(LoanSettingKeys.DEBTOR_LOANS_RENEWAL_BY_READER_ENABLED));
        creator.setRenewalByExpiredReaderAllowed(settingLoader.getDepartmentedProvider(LoanSettingKeys.EXPIRED_READER_LOANS_RENEWAL_BY_READER_ENABLED));
        
        return creator;
    }
    
    /**
     * Exemplar availability entries live for five seconds; the shared deleter removes them sooner
     * when circulation or exemplar saving touches the exemplar.
     */
    @Bean
    public DynamicCache<AppserverDataBackedExemplarAvailability> exemplarAvailabilityCache() {
        return GuavaTimedDynamicCache.ofIdentified(
                Duration.ofSeconds(5),
                true
        );
    }
    
    /**
     * Document availability entries live for five seconds and are keyed by record id, the key the
     * shared deleter uses.
     */
    @Bean
    public DynamicCache<DocumentAvailability> documentAvailabilityCache() {
        return GuavaTimedDynamicCache.ofIdentified(
                Duration.ofSeconds(5),
                true
        );
    }

    /**
     * Cancellation rules per department; two come from settings, the others are constants for
     * every department.
     */
    @Bean
    public CancelabilityService cancelabilityService() {
        // Unprocessed orders and unsent reservations can always be cancelled; processed orders and
        // sent reservations follow their department settings.
        ContextualProvider<Department, @NonNull Boolean> unprocessedOrdersCancellingEnabled = ContextIgnoringContextualProvider.of(true);
        ContextualProvider<Department, @NonNull Boolean> processedOrdersCancellingEnabled = settingLoader.getDepartmentedProvider(LoanSettingKeys.PROCESSED_ORDERS_CANCELLING_ENABLED);
        ContextualProvider<Department, @NonNull Boolean> unsentReservationsCancellingEnabled = ContextIgnoringContextualProvider.of(true);
        ContextualProvider<Department, @NonNull Boolean> sentReservationsCancellingEnabled = settingLoader.getDepartmentedProvider(LoanSettingKeys.SENT_RESERVATIONS_CANCELLING_ENABLED);
        // The pickup-ready seeked interlibrary case is never cancellable.
        ContextualProvider<Department, @NonNull Boolean> pickupReadySeekedIllCancellingEnabled = ContextIgnoringContextualProvider.of(false);
        
        // Arguments follow the constructor's order; all five have the same type, so swapping two
        // would swap their rules without a compile error.
        return new CancelabilityServiceImpl(
                unprocessedOrdersCancellingEnabled,
                processedOrdersCancellingEnabled,
                unsentReservationsCancellingEnabled,
                sentReservationsCancellingEnabled,
                pickupReadySeekedIllCancellingEnabled
        );
    }
    
    /**
     * Reminders are loaded as entities, converted with the detailed loan loader, and requested in
     * chunks.
     */
    @Bean
    public AllByIdsLoadable<LoanReminder, Integer> allByIdsLoanReminderLoader() {
        LoanReminderFromEntityConverter loanReminderFromEntityConverter = new LoanReminderFromEntityConverter(
                loanLoader()
        );
        
        // Chunking splits large id lists before they reach the entity loader.
        return ChunkingAllByIdsLoader.ofIdentified(
                modelBeanBuilder.allByIdsLoader(LoanReminderEntity.class, loanReminderFromEntityConverter)
                        .build()
        );
    }
    
    /**
     * Reminder search: SQL finds ids, then the loader above loads them.
     */
    @Bean
    public PageSearchLoader<MapBackedParams, LoanReminder, RangePaging> loanReminderSearchLoader() {
        SpringDbLoanReminderIdSearchLoader idSearchLoader = new SpringDbLoanReminderIdSearchLoader(
                jdbcTemplate,
                queryFactory
        );
        
        // Page results are ids converted into reminders by the all-by-ids loader.
        return ResultConvertingPageSearchLoader.createConvertingFromIds(
                idSearchLoader,
                allByIdsLoanReminderLoader()
        );
    }
    
    /**
     * Loans with full records; used by conversion from strings, returning, reminders and the
     * default loan search.
     */
    @Bean
    public IdAndIdsLoadable<Loan, LoanId> loanLoader() {
        return createLoanLoader(detailedDocumentLoader);
    }
    
    /**
     * Loans with light records; used by the appserver lending cores, the non-detailed search and
     * the personal data export.
     */
    @Bean
    public IdAndIdsLoadable<Loan, LoanId> nonDetailedLoanLoader() {
        return createLoanLoader(nonDetailedDocumentLoader);
    }
    
    /**
     * Row mapper shared by both loan loader stacks, since calls to this bean method return one
     * instance.
     */
    @Bean
    public RowMapper<ActiveLoanEntity> activeLoanEntityRowMapper() {
        return new ActiveLoanEntityRowMapper();
    }
    
    /**
     * Builds the loan loader stack; the two beans above differ only in the record loader passed
     * in.
     */
    @NonNull
    private ByIdLoadableByAllByIdsLoadable<Loan, LoanId> createLoanLoader(AllByIdsLoadable<Record, UUID> documentLoader) {
        // Active loan entities come by id from SQL over the not-auto-committing template, which
        // pairs with the read-only transaction added below.
        AllByIdsLoadable<ActiveLoanEntity, LoanId> entityLoader = new SpringDbAllByIdsLoanLoader(
                notAutoCommittingJdbcTemplate,
                queryFactory,
                databaseProperties,
                activeLoanEntityRowMapper()
        );

        // Conversion resolves location, record, exemplar, user, department and loan category for
        // each entity, with loan types from their codebook.
        Converter<List<? extends ActiveLoanEntity>, List<Loan>> entitiesToLoansConverter = new EntitiesToLoansConverter(
                locationLoader,
                documentLoader,
                exemplarLoader,
                basicUserLoader,
                departmentAccessor,
                loanCategoryLoader,
                LoanType.CODEBOOK
        );

        // Joins the entity loader and the entity-to-loan conversion into one loader of Loan
        // objects keyed by LoanId.
        IdAndIdsLoadable<Loan, LoanId> convertingLoader = new IdAndIdsLoadableConverting<>(entityLoader, EToEConverter.create(), entitiesToLoansConverter);

        // The transaction wraps loading and conversion, so the entity query and the follow-up
        // lookups run in one read-only transaction.
        TransactionalIdAndIdsLoadable<Loan, LoanId> transactionalLoader = new TransactionalIdAndIdsLoadable<>(
                convertingLoader,
                readonlyTransactionTemplateFactory.get()
        );

        // Large id lists are split into chunks before reaching the transactional loader.
        AllByIdsLoadable<Loan, LoanId> allByIdsLoanLoader = ChunkingAllByIdsLoader.ofIdentified(transactionalLoader);

        // Single-id loads go through the same chunked all-by-ids path, typed by Loan.class.
        return new ByIdLoadableByAllByIdsLoadable<Loan, LoanId>(
                allByIdsLoanLoader, 
                Loan.class
        );
    }
    
    /**
     * Main loan search: a query with an exemplar query goes to the by-exemplar search, every other
     * query to the SQL id search with detailed loading.
     */
    @Bean
    public ParameterizedSearchLoader<MapBackedParams, Loan> loanSearchLoader() {
        // Default path: ids from loanIdSearchLoader, turned into detailed loans by loanLoader.
        ParameterizedSearchLoaderImpl<MapBackedParams, Loan> springDbLoanIdSearchLoader = new ParameterizedSearchLoaderImpl<>(
                MapBackedParams::createEmpty,
                ResultConvertingPageSearchLoader.createConvertingFromIds(
                        loanIdSearchLoader(),
                        loanLoader()
                )
        );
        
        // Both methods branch on the same test, so the page contents and the total count always
        // come from the same loader.
        PageSearchLoader<MapBackedParams, Loan, RangePaging> pageSearchLoader = new PageSearchLoader<MapBackedParams, Loan, RangePaging>() {
            @Override
            public Chunk<Loan, RangePaging> getPage(RangePaging paging, SortingItem customSorting, MapBackedParams params) {
                // A query with EXEMPLAR_Q set to a non-null value goes to the by-exemplar search;
                // with EXEMPLAR_Q absent or null it goes to the SQL id search.
                if (params.hasNotNull(SearchParams.EXEMPLAR_Q)) {
                    // The bean is looked up at query time, after the context is built, so this
                    // search and the by-exemplar search, which holds this search, need not resolve
                    // each other during construction.
                    return byExemplarQLoanSearchLoader().getPage(paging, customSorting, params);
                } else {
                    return springDbLoanIdSearchLoader.getPage(paging, customSorting, params);
                }
            }

            @Override
            public int getTotalElements(MapBackedParams params) {
                // Counting takes the same branch as paging.
                if (params.hasNotNull(SearchParams.EXEMPLAR_Q)) {
                    return byExemplarQLoanSearchLoader().getTotalElements(params);
                } else {
                    return springDbLoanIdSearchLoader.getTotalElements(params);
                }
            }
        };
        
        // Wraps the dispatcher so callers start from empty MapBackedParams.
        return new ParameterizedSearchLoaderImpl<>(
                MapBackedParams::createEmpty,
                pageSearchLoader
        );
    }
    
    /**
     * Loan id search in SQL, run in a read-only transaction over the not-auto-committing template;
     * the main, non-detailed and count searches and the migrator share it.
     */
    @Bean
    public ParameterizedSearchLoader<MapBackedParams, LoanId> loanIdSearchLoader() {
        // The department accessor and database properties let the SQL search build its query for
        // departments and the database in use.
        TransactionalPageSearchLoader<MapBackedParams, LoanId, RangePaging> transactional = new TransactionalPageSearchLoader<>(
                new SpringDbLoanIdSearchLoader(
                        notAutoCommittingJdbcTemplate,
                        queryFactory,
                        departmentAccessor,
                        databaseProperties
                ),
                readonlyTransactionTemplateFactory.get()
        );
        
        return new ParameterizedSearchLoaderImpl<>(
                MapBackedParams::createEmpty,
                transactional
        );
    }
    
    /**
     * Search for loans by an exemplar query; it gets the main loan search and the exemplar id
     * search.
     */
    @Bean
    public ParameterizedSearchLoader<MapBackedParams, Loan> byExemplarQLoanSearchLoader() {
        return new ParameterizedSearchLoaderImpl<>(
                MapBackedParams::createEmpty,
                new ByExemplarQLoanPageSearchLoader(
                        loanSearchLoader(),
                        exemplarIdSearchLoader
                )
        );
    }

    /**
     * Supplies new loan ids for the internal lending core.
     */
    @Bean
    public ContextualProvider<Department, @NonNull Integer> loanIdGenerator() {
        // The integer source is built once and wrapped to ignore the department, so all
        // departments draw from one source; the two sequence names are passed as they stand.
        return ContextIgnoringContextualProvider.of(
                IntegerValueDatabaseLoader.ofSequenceValueDbDependent(
                        "seq_id_vypuc",
                        "vypuc2_id_vypuc_seq",
                        jdbcTemplate,
                        queryFactory,
                        databaseProperties
                )
        );
    }
    
    /**
     * One JPA repository bean, shared by the entity loader and the entity saver.
     */
    @Bean
    public SimpleJpaRepository<LoanEntity, Integer> loanEntityJpaRepository() {
        return new SimpleJpaRepository<>(LoanEntity.class, entityManager);
    }
    
    /**
     * Loads LoanEntity rows by id for the internal lending core and the standard returning core.
     */
    @Bean
    public IdAndIdsLoadableJpa<LoanEntity, Integer> loanEntityLoader() {
        return new IdAndIdsLoadableJpa<>(loanEntityJpaRepository());
    }
    
    /**
     * Saves LoanEntity rows with a flush, so writes reach the database when save returns rather
     * than at commit.
     */
    @Bean
    public Saver<LoanEntity, LoanEntity> loanEntitySaver() {
        GenericHookableSaver<LoanEntity, LoanEntity> saver = new GenericHookableSaver<>(
                new FlushingJpaSaver<>(loanEntityJpaRepository())
        );
        
        // The authenticator runs before each save through this saver.
        saver.addPreHook(saveTransactionAuthenticator);
        
        return saver;
    }
    
    /**
     * Reads loan quantity changes from SQL.
     */
    @Bean
    public LoanQuantityChangeLoader loanQuantityChangeLoader() {
        return new SpringDbLoanQuantityChangeLoader(
                jdbcTemplate,
                queryFactory
        );
    }
    
    /**
     * Derives loan quantities from the change loader; the return defaulter and loanService use it.
     */
    @Bean
    public LoanQuantityLoader loanQuantityLoader() {
        return new LoanQuantityChangesSummingLoanQuantityLoader(
                loanQuantityChangeLoader()
        );
    }
    
    /**
     * Same id search as the main loan search but with light records and without the exemplar-query
     * branch; the personal data export uses it.
     */
    @Bean
    public ParameterizedSearchLoader<MapBackedParams, Loan> nonDetailedLoanSearchLoader() {
        return new ParameterizedSearchLoaderImpl<>(
                MapBackedParams::createEmpty,
                ResultConvertingPageSearchLoader.createConvertingFromIds(
                        loanIdSearchLoader(),
                        nonDetailedLoanLoader()
                )
        );
    }

    /**
     * Document availability: an appserver-backed service wrapped first for external records, then
     * with time-slot testing.
     */
    @Bean
    public DocumentAvailabilityService documentAvailabilityService() {
        // Download link resolvers are tried in list order: directory insight first, then the 856
        // fields, which ignore the department.
        DownloadLinkContextualResolver<Department> downloadLinkResolver = new CompositeDownloadLinkContextualResolver(
                List.of(
                        new DownloadLinkResolverByDirectoryInsight(
                                directoryInsightLoader,
                                new RecordMediaViewerUrlGenerator(
                                        serverUrlProvider.throwingWhenNull(),
                                        recordIdToRecordDetailUrlConverterProvider
                                ),
                                fileCategoryBySystemTypeLoader
                        ),
                        new ContextIgnoringDownloadLinkContextualResolver(new DownloadLinkResolverBy856Fields())
                )
        );
        
        // Department ids come as strings; a null string gives null, others are parsed to integers
        // and loaded, singly or as a list. Counts come from SQL, and the time zone is the fixed
        // Czech one.
        DocumentAvailabilityService bean = new DocumentAvailabilityServiceAppserver(
                mappingAppserver,
                documentAvailabilityCache(),
                securityManager,
                StringToIntegerToAnyConverter.nullConvertingToNull(
                        new IdToObjectConverter<>(departmentLoader)
                ),
                StringToAnyListConverter.create(
                        StringToIntegerToAnyConverter.nullConvertingToNull(
                                new IdToObjectConverter<>(departmentLoader)
                        )
                ),
                lastReturnDateLoader(),
                lastUserLoanDateLoader(),
                new SpringDbReservationsCountLoader(jdbcTemplate, queryFactory),
                preparedOrReadyToPrepareLoansCountProvider(),
                loanSettingProvider(),
                executorService,
                authenticationHolder,
                downloadLinkResolver,
                new ProvidedFondIdComparingExternalLoanRecordFondResolver(
                        settingLoader.getOnRootProvider(SettingKeys.EXTERNAL_RESOURCES_FOND)
                ),
                appserverXmlMapper,
                StaticProvider.of(CoreConstants.CZECH_TIME_ZONE_ID)
        );

        // The appserver service is wrapped so that external records are supported too.
        bean = new ExternalRecordSupportingDocumentAvailabilityService(bean);
        
        // Outermost layer adds time-slot testing through the record-based slot resolver; its first
        // argument is the constant false.
        return new SlotTestingDocumentAvailabilityService(false, bean, recordBasedSlotAvailabilityResolver);
    }
    
    /**
     * Counts a record's loans that are processed or ready to be processed, across the department
     * family.
     */
    @Bean
    public ContextualFunction<Record, Department, Integer> preparedOrReadyToPrepareLoansCountProvider() {
        // The first lambda parameter is the Record itself. The LOAN_STATE parameter is fixed to
        // processedOrReadyToProcess, and the family loader adds the department hierarchy of the
        // context department.
        return (recordId, ctx) -> familyDepartmentedRecordLoansCountLoader().getOn(
                recordId,
                StaticParamsModifier.of(
                        SearchParams.LOAN_STATE,
                        LoanState.processedOrReadyToProcess()
                ),
                ctx
        );
    }

    /**
     * Counts a record's loans through the loan id search, over the FAMILY scope of the department
     * hierarchy.
     */
    @Bean
    public ItemCustomizableContextualSearchFunction<Record, Department, Integer> familyDepartmentedRecordLoansCountLoader() {
        return new SearchingDepartmentedRecordLoansCountLoader(
                loanIdSearchLoader(),
                departmentAccessor,
                HierarchyLoadScope.FAMILY
        );
    }
    
    /**
     * Exemplar availability from the appserver through the five-second cache, with department
     * lists parsed from strings like document availability.
     */
    @Bean
    public ExemplarAvailabilityService exemplarAvailabilityService() {
        return new AppserverExemplarAvailabilityService(
                mappingAppserver,
                exemplarAvailabilityCache(),
                securityManager,
                loanSettingProvider(),
                appserverXmlMapper,
                StringToAnyListConverter.create(
                        StringToIntegerToAnyConverter.nullConvertingToNull(
                                new IdToObjectConverter<>(departmentLoader)
                        )
                )
        );
    }
    
    /**
     * Tells whether an exemplar is free by asking the exemplar availability service.
     */
    @Bean
    public ContextualFunction<Exemplar, Department, @NonNull Boolean> exemplarFreeResolver() {
        return new ServiceDelegatingExemplarFreeResolver(
                exemplarAvailabilityService()
        );
    }
    
    /**
     * Last return date from SQL, used by document availability.
     */
    @Bean
    public LastReturnDateLoader lastReturnDateLoader() {
        return new SpringDbLastReturnDateLoader(
                jdbcTemplate,
                queryFactory
        );
    }
    
    /**
     * Last loan date of a user from SQL, used by document availability.
     */
    @Bean
    public LastUserLoanDateLoader lastUserLoanDateLoader() {
        return new SpringDbLastUserLoanDateLoader(
                jdbcTemplate,
                queryFactory
        );
    }

    /**
     * Cancellation through the appserver; it gets the record cache and the same cancelability
     * rules as loanService.
     */
    @Bean
    public CancellationService cancellationService() {
        return new AppserverCancellationService(
                appserverXmlMapper,
                recordCache,
                mappingAppserver,
                cancelabilityService()
        );
    }
    
    /**
     * Reader-category and loan-category settings from the appserver, used for ready-loan notice
     * debts.
     */
    @Bean
    public ReaderCatLoanCatSettingLoader readerCatLoanCatSettingLoader() {
        return new ReaderCatLoanCatSettingLoaderAppserver(
                appserverXmlMapper,
                mappingAppserver
        );
    }
    
    /**
     * Which external loan services are on, from five root settings, read through root providers
     * and not per department.
     */
    @Bean
    public EnabledExternalLoanServicesProvider enabledExternalLoadServicesProvider() {
        return new EnabledExternalLoanServicesProvider(
                settingLoader.getOnRootProvider(LoanSettingKeys.PALMKNIHY_ENABLED),
                settingLoader.getOnRootProvider(LoanSettingKeys.PALMKNIHY_PDF_ENABLED),
                settingLoader.getOnRootProvider(LoanSettingKeys.PALMKNIHY_AUDIO_ENABLED),
                settingLoader.getOnRootProvider(LoanSettingKeys.FLEXIBOOKS_ENABLED),
                settingLoader.getOnRootProvider(LoanSettingKeys.LEVNAKNIHOVNA_ENABLED)
        );
    }
    
    /**
     * Deletes a user's reservations in its own read-write transaction when a reader is deleted.
     */
    @Bean
    public Consumer<@NonNull User> reservationsDeleter() {
        return new ReservationsDeleter(
                queryFactory,
                notAutoCommittingJdbcTemplate,
                defaultTransactionTemplateFactory.get()
        );
    }
    
    /**
     * Run for a user being deleted, in its own read-write transaction, after the reservations
     * deleter.
     */
    @Bean
    public Consumer<@NonNull User> pozRezUpdater() {
        return new PozRezUpdater(
                queryFactory, 
                notAutoCommittingJdbcTemplate, 
                defaultTransactionTemplateFactory.get()
        );
    }
    
    /**
     * Deletes a user's circulations when a reader is deleted, last of the three deleters.
     */
    @Bean
    public Consumer<@NonNull User> circulationsDeleter() {
        return new CirculationsDeleter(
                queryFactory, 
                notAutoCommittingJdbcTemplate, 
                defaultTransactionTemplateFactory.get()
        );
    }
    
    /**
     * Moves loans between users, with the penalty service, the loan id search, events and
     * security.
     */
    @Bean
    public LoanMigrator loanMigrator() {
        return new LoanMigrator(
                delayedReturnPenaltyService(),
                loanIdSearchLoader(),
                notAutoCommittingJdbcTemplate,
                queryFactory,
                eventer,
                securityManager
        );
    }
    
    /**
     * Registers loan exporters under string keys and their descriptors once the application is
     * ready; the keys used here must match between the resolver and the descriptors.
     */
    @EventListener(ApplicationReadyEvent.class)
    public void registerExports() {
        // CSV export of loans: each loan is converted to LoanExportDto and written with the loans
        // CSV template into loans.csv.
        SubjectConvertingExporter<List<Loan>, List<LoanExportDto>> loansCsvExporter = SubjectConvertingExporter.createForListItemConverting(
                new CsvFileExporter<>(
                        "loans.csv",
                        Templates.TEMPLATE_LOANS_CSV, 
                        LoanExportDto.class, 
                        "loans", 
                        templateEngine
                ),
                new LoanToLoanExportDtoConverter(),
                Loan.class
        );
 
        // Key for exporting a given list of loans as CSV.
        exporterResolver.addStatic("loans-csv:", loansCsvExporter);

        // XLS export is built over the CSV exporter, so both show the same columns.
        Exporter<List<Loan>> loansXlsExporter = new XlsFileExporterByCsvExporter(
                "loans.xls",
                loansCsvExporter
        );
        
        exporterResolver.addStatic("loans-xls:", loansXlsExporter);
        
        // Covers export: each loan maps to its document's cover file and all are zipped through
        // the secured thumbnail streamer. Null covers are allowed, so loans without a cover do not
        // make the conversion fail.
        SubjectConvertingExporter<List<Loan>, List<IDdFile>> loansCoversExporter = SubjectConvertingExporter.createForList(
                new DataZippingFilesExporter(
                        "covers.zip",
                        securedFileThumbnailDataStreamer,
                        new BasicFileZipper()
                ),
                new ListToModifiedListConverter<Loan, IDdFile>(
                        loan -> loan.getDocument().getCover()
                ).allowNullTargetValues(),
                Loan.class
        );
        
        exporterResolver.addStatic("loans-covers-zip:", loansCoversExporter);

        // Searched exports take at most SEARCHED_LOANS_LIMIT_ITEMS items, 400, from a search; a
        // search finding 1000 loans exports 400.
        Exporter<?> searchedLoansCsvExporter = SearchedItemsExporter.of(
                loansCsvExporter,
                SEARCHED_LOANS_LIMIT_ITEMS
        );
        
        exporterResolver.addStatic("searched-loans-csv:", searchedLoansCsvExporter);
        
        // A separate XLS-over-CSV exporter is built for searched loans, with the same 400-item
        // cap.
        Exporter<?> searchedLoansXlsExporter = SearchedItemsExporter.of(
                new XlsFileExporterByCsvExporter(
                        "loans.xls",
                        loansCsvExporter
                ),
                SEARCHED_LOANS_LIMIT_ITEMS
        );
        
        exporterResolver.addStatic("searched-loans-xls:", searchedLoansXlsExporter);

        // The three user exporters get a user's active loans through the secured provider and pass
        // them to the CSV, XLS or covers exporter.
        Exporter<BasicUser> userActiveLoansCsvExporter = new UserActiveLoansExporterDelegatingToLoansExporter(
                loansCsvExporter,
                securedLoansProviderService(),
                userLoader
        );

        exporterResolver.addStatic("user-active-loans-csv:", userActiveLoansCsvExporter);

        Exporter<BasicUser> userActiveLoansXlsExporter = new UserActiveLoansExporterDelegatingToLoansExporter(
                loansXlsExporter,
                securedLoansProviderService(),
                userLoader
        );

        exporterResolver.addStatic("user-active-loans-xls:", userActiveLoansXlsExporter);
        
        Exporter<BasicUser> userActiveLoansCoversExporter = new UserActiveLoansExporterDelegatingToLoansExporter(
                loansCoversExporter,
                securedLoansProviderService(),
                userLoader
        );

        exporterResolver.addStatic("user-active-loans-covers-zip:", userActiveLoansCoversExporter);
        
        // Personal data JSON with two parts: the user from the user loader and every loan where
        // the user is LENDER, from the light loan search over all pages.
        Exporter<BasicUser> personalDataEvidenceExporter = new ObjectToJsonFileExporter<>(
                "data.json",
                BasicUser.class,
                objectMapper
        )
                .withData(
                        "userData",
                        userLoader::getUser
                )
                .withData(
                        "loanData",
                        user -> nonDetailedLoanSearchLoader()
                                .getContent(RangePaging.forAll(), p -> p.set(SearchParams.LENDER, List.of(user)))
                );
        
        // The personal data export is only served through this wrapper, which checks
        // USER_PERSONAL_DATA_EVIDENCE_EXPORT for the user.
        Exporter<BasicUser> securedPersonalDataEvidenceExporter = new SecuredExporter<>(
                personalDataEvidenceExporter,
                securityManager,
                SecurityActions.USER_PERSONAL_DATA_EVIDENCE_EXPORT
        );
            
        exporterResolver.addStatic("personal-data-evidence-json:", securedPersonalDataEvidenceExporter);
        
        // Each descriptor ties a tag list to an exporter key; both searched-loan entries add a
        // label argument of SEARCHED_LOANS_LIMIT_ITEMS, so the shown limit follows the constant.
        templateLoadingExportDescriptorLoader
                .registerTemplated(List.of("user", "csv", "download"), "user-active-loans-csv:", Templates.TEMPLATE_LOANS_CSV.getType(), 
                        MultiText.ofTexts(
                                ofMessageCoded("user.export.ActiveLoans"),
                                ofMessageCoded("export.CsvButton")
                        )
                        .withDelimiter(" - ")
                )
                .registerTemplated(List.of("user", "xls", "download"), "user-active-loans-xls:", Templates.TEMPLATE_LOANS_CSV.getType(), 
                        MultiText.ofTexts(
                                ofMessageCoded("user.export.ActiveLoans"),
                                ofMessageCoded("export.XlsButton")
                        )
                        .withDelimiter(" - ")
                )
                .registerTemplated(List.of("loans", "csv", "download"), "loans-csv:", Templates.TEMPLATE_LOANS_CSV.getType(), ofMessageCoded("export.CsvButton"))
                .registerTemplated(List.of("loans", "xls", "download"), "loans-xls:", Templates.TEMPLATE_LOANS_CSV.getType(), ofMessageCoded("export.XlsButton"))
                .registerTemplated(List.of("searched-loans", "csv", "download"), "searched-loans-csv:", Templates.TEMPLATE_LOANS_CSV.getType(), ofMessageCoded("export.CsvButton"), ofArgumentedMessageCoded("export.LimitXRecords", SEARCHED_LOANS_LIMIT_ITEMS))
                .registerTemplated(List.of("searched-loans", "xls", "download"), "searched-loans-xls:", Templates.TEMPLATE_LOANS_CSV.getType(), ofMessageCoded("export.XlsButton"), ofArgumentedMessageCoded("export.LimitXRecords", SEARCHED_LOANS_LIMIT_ITEMS));
        
        // Covers and personal data have static descriptors with fixed labels instead of templated
        // ones.
        staticExportDescriptorLoader
                .with(List.of("user", "zip", "download"), "user-active-loans-covers-zip:", ofNative("Aktivní výpůjčky - obálky"))
                .with(List.of("user", "json", "download"), "personal-data-evidence-json:", ofMessageCoded("gdpr.ExportOsobnichDat"));

    }

    /**
     * Registers loan-specific hooks once the application is ready: a search field, cache clearing
     * on exemplar saves, datatype values, converters and reader deletion steps.
     */
    @EventListener(ApplicationReadyEvent.class)
    public void registerModule() {
        // Adds the loan source field to the shared static codebook search fields.
        StaticSearchFields.CODEBOOK.add(SearchFields.RECORD_LOAN_SOURCE);
        
        // Both exemplar savers get the same deleter instance, so exemplar saves clear the two
        // availability caches.
        pureExemplarSaver.withCacheDeletable(circulatingAffectedExemplarCacheDeleter());
        basicJpaExemplarSaver.withCacheDeletable(circulatingAffectedExemplarCacheDeleter());
        
        // Offered values for the external loan service datatype are only the enabled services; the
        // full codebook goes to the all-values registry.
        allowedDatatypeToAllValuesProviderMap.registerEquals(
                Datatype.EXTERNAL_LOAN_SERVICE, 
                enabledExternalLoadServicesProvider()
        );
        allDatatypeToAllValuesProviderMap.registerEquals(
                Datatype.EXTERNAL_LOAN_SERVICE, 
                ExternalLoanService.CODEBOOK
        );
        
        // A string becomes a Loan in two steps: parsed to LoanId, then loaded by the detailed loan
        // loader, so an unknown id fails in the loader.
        Converter<String, Loan> stringToLoanConverter = new ChainingConverter<>(given -> LoanId.fromString(given), new IdToObjectConverter<>(loanLoader()));
        conversionService.addConverter(String.class, Loan.class, stringToLoanConverter);
        // JSON reads Loan from the same string form, through the same converter.
        objectMapperModule.addDeserializer(Loan.class, new FromStringConvertingJsonDeserializer<>(Loan.class, stringToLoanConverter));
        // LoanId is written to JSON with toString(), so LoanId.fromString must accept that output
        // for a client to send the id back as a Loan.
        objectMapperModule.addSerializer(LoanId.class, new ToStringConvertingJsonSerializer<>(LoanId.class, new ObjectToStringByToStringConverter<>()));
        
        // String-id and integer-id conversion for the two codebooks.
        converterRegisterer.registerForStringId(ExternalLoanService.class, ExternalLoanService.CODEBOOK);
        converterRegisterer.registerForIntegerId(LoanReminderType.class, LoanReminderType.CODEBOOK);
        
        // Related-item deleters run for a reader being deleted.
        readerDeleter.addRelatedItemDeleter(reservationsDeleter());
        readerDeleter.addRelatedItemDeleter(pozRezUpdater());
        readerDeleter.addRelatedItemDeleter(circulationsDeleter());
    }
    
    /**
     * Permission to lend to a user with debt below a relaxed limit, checked against the user's
     * balances.
     */
    @Bean
    public PermissionResolver<BasicUser> debtAmountLendingPermissionResolver() {
        // The limit value from the setting is turned into a BigDecimal, so a setting of 100 gives
        // BigDecimal 100; the amount types to sum come from a second setting.
        return new DebtAmountLendingPermissionResolver(
                settingLoader.getDepartmentedProvider(LoanSettingKeys.LENDING_RELAXED_DEBT_LIMIT_VALUE)
                        .andThen(BigDecimal::valueOf),
                settingLoader.getDepartmentedProvider(LoanSettingKeys.LENDING_RELAXED_DEBT_LIMIT_AMOUNT_TYPES),
                typedUserBilanceSearchLoader
        );
    }
    
    /**
     * Registers the permission rule for each loan action once the application is ready.
     */
    @EventListener(ApplicationReadyEvent.class)
    public void registerPermissions() {
        // Searching loans needs edit permission.
        permissionRegistry.add(
                LoanSecurityActions.LOAN_SEARCH, 
                permissionFactory.edit()
        );
        // A user's loans may be shown to editors or to the user who is their subject.
        permissionRegistry.add(
                LoanSecurityActions.LOANS_SHOW_USER_LOANS, 
                PermissionResolver.or(
                        permissionFactory.edit(), 
                        permissionFactory.currentEvidedAuthenticActiveIsSubjectUser()
                )
        );
        permissionRegistry.add(
                LoanSecurityActions.LOANS_SHOW_OF_DOCUMENT,
                permissionFactory.edit()
        );
        // Internal lending: the subject is loaded as a full User, must be an active, unblocked
        // reader allowed to lend and with an active registration, and the current auth needs
        // licensed action 6102; expired readers follow the lendingToExpiredReaderAllowed bean.
        permissionRegistry.add(
                LoanSecurityActions.LOAN_LEND_INTERNAL,
                PermissionResolver.<BasicUser, User>adaptingSubject(
                        userLoader::getUser,
                        PermissionResolver.and(
                                permissionFactory.subjectUserIsEvidedActiveUnblockedReaderWithLendingAllowedAndActiveRegistration(lendingToExpiredReaderAllowed()),
                                permissionFactory.currentEvidedAuthenticEditWithLoanLicencedAction(6102)
                        )
                )
        );
        // Same as internal lending but with a constant true for expired readers, with the same
        // licensed action 6102.
        permissionRegistry.add(
                LoanSecurityActions.LOAN_LEND_INTERNAL_FORCE,
                PermissionResolver.<BasicUser, User>adaptingSubject(
                        userLoader::getUser,
                        PermissionResolver.and(
                                permissionFactory.subjectUserIsEvidedActiveUnblockedReaderWithLendingAllowedAndActiveRegistration(ContextIgnoringContextualProvider.of(true)),
                                permissionFactory.currentEvidedAuthenticEditWithLoanLicencedAction(6102)
                        )
                )
        );
        // External lending checks only the subject reader, with expired readers not allowed, and
        // asks nothing of the current auth.
        permissionRegistry.add(
                LoanSecurityActions.LOAN_LEND_EXTERNAL,
                PermissionResolver.<BasicUser, User>adaptingSubject(
                        userLoader::getUser,
                        permissionFactory.subjectUserIsEvidedActiveUnblockedReaderWithLendingAllowedAndActiveRegistration(ContextIgnoringContextualProvider.of(false))
                )
        );
        // Returning any loan needs licensed action 6103.
        permissionRegistry.add(
                LoanSecurityActions.LOAN_RETURN_ANY,
                permissionFactory.currentEvidedAuthenticEditWithLoanLicencedAction(6103)
        );
        // Returning a given loan needs the LOAN_RETURN_ANY rule, read through the registry and
        // applied without a subject, and edit rights on the department of the loan's exemplar.
        permissionRegistry.add(
                LoanSecurityActions.LOAN_RETURN,
                PermissionResolver.and(
                        PermissionResolver.withoutSubject(permissionRegistry.getLazy(LoanSecurityActions.LOAN_RETURN_ANY)),
                        PermissionResolver.<Loan, Department>adaptingSubject(
                                loan -> loan.getExemplar().getDepartment(), 
                                permissionFactory.editSubjectWithDepartment()
                        )
                )
        );
        // Cancelling with a given loan: if the current auth lacks ROLE_LIBRARIAN and is not the
        // loan's user, it is forbidden before anything else.
        permissionRegistry.add(
                LoanSecurityActions.LOAN_CANCEL,
                (auth, ctx, loan) -> {
                    // A null loan skips this test, so the role check below decides alone.
                    if (loan != null && !auth.getRole().contains("ROLE_LIBRARIAN") && !auth.getActiveUser().equals(loan.getUser())) {
                        return PermissionResult.forbid();
                    }
                    
                    // The role check runs with a null subject: a reader cancelling their own loan
                    // passes by ROLE_READER, a librarian by the loan licence, and a reader
                    // cancelling someone else's loan never reaches here.
                    return PermissionResolver.or(
                            permissionFactory.currentEvidedAuthenticActiveWithAnyOfRoles("ROLE_READER"),
                            permissionFactory.currentEvidedAuthenticEditWithLoanLicence()
                    ).can(auth, ctx, null);
                }
        );
        // Renewal: the subject reader must be active, unblocked and allowed to lend, and the
        // current auth must be that user or hold licensed action 6114.
        permissionRegistry.add(
                LoanSecurityActions.LOAN_RENEW, 
                PermissionResolver.<BasicUser, User>adaptingSubject(
                        userLoader::getUser, 
                        PermissionResolver.and(
                                permissionFactory.subjectUserIsEvidedActiveUnblockedReaderWithLendingAllowed(),
                                PermissionResolver.or(
                                        permissionFactory.currentEvidedAuthenticActiveIsSubjectUser(),
                                        permissionFactory.currentEvidedAuthenticEditWithLoanLicencedAction(6114)
                                )
                        )
                )
        );
        // A request for a document of a remote library (passive interlibrary request): by the
        // requester himself or by a librarian with the loan licence, as the other requests.
        permissionRegistry.add(
                LoanSecurityActions.LOAN_REQUEST_MVS_REMOTE_BOOK,
                PermissionResolver.<BasicUser, User>adaptingSubject(
                        userLoader::getUser,
                        PermissionResolver.or(
                                permissionFactory.currentEvidedAuthenticActiveIsSubjectUser(),
                                permissionFactory.currentEvidedAuthenticEditWithLoanLicence()
                        )
                )
        );
        // A request for documents of the own catalogue (active interlibrary request): where the
        // active interlibrary loan is on, by the requester himself or by a librarian with the loan licence.
        permissionRegistry.add(
                LoanSecurityActions.LOAN_REQUEST_MVS_LOCAL_BOOK,
                PermissionResolver.and(
                        permissionFactory.enabled(settingLoader.getDepartmentedProvider(IllSettingKeys.MVS_ACTIVE_ENABLED), ofNative("Interlibrary loan is not enabled")),
                        PermissionResolver.<ActiveMvsRequestCommand, User>adaptingSubject(
                                ActiveMvsRequestCommand::getRequester,
                                PermissionResolver.or(
                                        permissionFactory.currentEvidedAuthenticActiveIsSubjectUser(),
                                        permissionFactory.currentEvidedAuthenticEditWithLoanLicence()
                                )
                        )
                )
        );
        // Standard requests read the requester; a Library requester is forbidden, and any other
        // must be an active reader allowed to lend, with a signed-in auth that is the requester or
        // holds the loan licence.
        permissionRegistry.add(
                LoanSecurityActions.LOAN_REQUEST_STANDARD,
                PermissionResolver.<NotAnonymousLoanRequest, User>adaptingSubject(
                        NotAnonymousLoanRequest::getRequester, 
                        PermissionResolver.and(
                                (auth, ctx, user) -> !(user instanceof Library) ? PermissionResult.allow() : PermissionResult.forbid(),
                                permissionFactory.currentEvidedAuthenticActive(),
                                permissionFactory.subjectUserIsEvidedActiveUnblockedReaderWithLendingAllowed(),
                                PermissionResolver.or(
                                        permissionFactory.currentEvidedAuthenticActiveIsSubjectUser(),
                                        permissionFactory.currentEvidedAuthenticEditWithLoanLicence()
                                )
                        )
                )
        );
        // A request by e-mail goes to the department's orders recipient, so it is offered where
        // that address is set.
        permissionRegistry.add(
                MailLoanSecurityActions.ANY_LOAN_REQUEST_MAIL,
                permissionFactory.enabled(department -> settingLoader.getOn(LoanSettingKeys.ORDERS_RECIPIENT_EMAIL, department) != null, ofNative("Loan requests by e-mail have no recipient"))
        );
        // An interlibrary (seeking) request is offered to a signed-in user where the active
        // interlibrary loan service is on.
        permissionRegistry.add(
                IllLoanSecurityActions.SEEKING_PROVISION_REQUEST_CREATE,
                PermissionResolver.and(
                        permissionFactory.enabled(settingLoader.getDepartmentedProvider(IllSettingKeys.MVS_ACTIVE_ENABLED), ofNative("Interlibrary loan is not enabled")),
                        permissionFactory.currentEvidedAuthenticActive()
                )
        );
        // Migrating away from a user requires LOAN_MIGRATION_ENABLED for the department, the loan
        // licence, and edit rights on the user's readable departments.
        permissionRegistry.add(
                LoanSecurityActions.LOAN_MIGRATE_FROM_USER_TO_ANY,
                PermissionResolver.and(
                        permissionFactory.enabled(settingLoader.getDepartmentedProvider(LoanSettingKeys.LOAN_MIGRATION_ENABLED), ofNative("Loan migration is not enabled")),
                        permissionFactory.currentEvidedAuthenticEditWithLoanLicence(),
                        permissionFactory.editOnReadableDepartmentsOfUser() 
                )
        );
        // A migration needs both sides: the source must pass the rule above, read through the
        // registry, and the target needs the loan licence and edit rights on its readable
        // departments but not the migration setting.
        permissionRegistry.add(
                LoanSecurityActions.LOAN_MIGRATE,
                PermissionResolver.and(
                        PermissionResolver.adaptingSubject(
                                LoanMigrationCommand::source,
                                permissionRegistry.getLazy(LoanSecurityActions.LOAN_MIGRATE_FROM_USER_TO_ANY)
                        ),
                        PermissionResolver.adaptingSubject(
                                LoanMigrationCommand::target, 
                                PermissionResolver.and(
                                        permissionFactory.currentEvidedAuthenticEditWithLoanLicence(),
                                        permissionFactory.editOnReadableDepartmentsOfUser()
                                )
                        )
                )
        );
    }
    
    /**
     * Once the application is ready, adds the loan and reservation check to the reader deletion
     * chain.
     */
    @EventListener(ApplicationReadyEvent.class)
    public void registerInterceptors() {
        // Uses the unsecured loans provider; the command gives the user, context, auth and whether
        // active loans may be ignored, and each failed case throws its own exception type.
        additionalFieldsAskingReaderDeletionInterceptor
                .add(
                    CheckLoansAndReservations.of(
                            loansProviderService(),
                            ReaderDeletionCommand::user, 
                            ReaderDeletionCommand::ctx, 
                            ReaderDeletionCommand::currentAuth,
                            ReaderDeletionCommand::ignoreActiveUserLoans, 
                            UserHasActiveLoansException::new, 
                            ReaderHasReservationException::new, 
                            ReaderHasReservationReadyException::new
                    )
        );
    }
    
}
