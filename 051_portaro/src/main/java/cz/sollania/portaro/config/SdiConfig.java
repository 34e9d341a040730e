/*
 * Builds the SDI part of the application: persistence, loading, creation and deletion of SDI
 * requests and their sendings, the SdiService that sends them, its REST controller, a daily
 * scheduled send, request converters and permission rules. Beans are connected by calling each
 * other's @Bean methods, and Spring's configuration-class proxying normally makes such calls
 * return the one shared bean instead of a new object. The scheduled task goes through
 * sendAllSendableSdisRunner, which authenticates the Portaro user on the current thread and then
 * calls SdiService.sendAllSendable for the root department. Converters and permissions are
 * registered only once the application reports it is ready.
 */
package cz.sollania.portaro.config;

import com.fasterxml.jackson.databind.module.SimpleModule;
import com.github.kagkarlsson.scheduler.task.Task;
import com.github.kagkarlsson.scheduler.task.helper.Tasks;
import com.github.kagkarlsson.scheduler.task.schedule.Schedules;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.ThisThreadAuthenticatingContextualRunner;
import cz.sollania.portaro.auth.context.TypedAuthenticatedContextualObjectModifier;
import cz.sollania.portaro.commons.cache.CacheDeletableById;
import cz.sollania.portaro.commons.contextual.ContextIgnoringContextualProvider;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.convert.IdToObjectConverter;
import cz.sollania.portaro.commons.json.ByIntConverterJsonDeserializer;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.commons.object.repo.PostConvertingSaver;
import cz.sollania.portaro.commons.object.repo.PreConvertingSaver;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.object.repo.TransactionalDeleter;
import cz.sollania.portaro.database.FlushingJpaSaver;
import cz.sollania.portaro.database.IntegerValueDatabaseLoader;
import cz.sollania.portaro.databaseproperties.DatabaseProperties;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.mail.MailService;
import cz.sollania.portaro.record.IdsToRecordsConverter;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.ViewableRecord;
import cz.sollania.portaro.record.operation.RecordOperationType;
import cz.sollania.portaro.search.InternalSearchResult;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.SearchService;
import cz.sollania.portaro.search.view.SearchTextResolver;
import cz.sollania.portaro.security.PermissionFactory;
import cz.sollania.portaro.security.PermissionRegistry;
import cz.sollania.portaro.security.PermissionResolver;
import cz.sollania.portaro.security.SecurityManager;
import cz.sollania.portaro.setting.CoreSettingKeys;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.template.TemplateEngine;
import cz.sollania.portaro.tx.TransactionTemplateFactory;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.sdi.Periodicity;
import cz.sollania.portaro.user.sdi.SdiApiController;
import cz.sollania.portaro.user.sdi.SdiRequest;
import cz.sollania.portaro.user.sdi.SdiRequestCreationRequest;
import cz.sollania.portaro.user.sdi.SdiRequestCreationRequestDefaulter;
import cz.sollania.portaro.user.sdi.SdiRequestCreator;
import cz.sollania.portaro.user.sdi.SdiRequestDeleter;
import cz.sollania.portaro.user.sdi.SdiRequestEntity;
import cz.sollania.portaro.user.sdi.SdiRequestFromEntityConverter;
import cz.sollania.portaro.user.sdi.SdiRequestLoader;
import cz.sollania.portaro.user.sdi.SdiRequestToEntityConverter;
import cz.sollania.portaro.user.sdi.SdiRequestUpdater;
import cz.sollania.portaro.user.sdi.SdiSending;
import cz.sollania.portaro.user.sdi.SdiSendingCreator;
import cz.sollania.portaro.user.sdi.SdiSendingEntity;
import cz.sollania.portaro.user.sdi.SdiSendingFromEntityConverter;
import cz.sollania.portaro.user.sdi.SdiSendingLoader;
import cz.sollania.portaro.user.sdi.SdiSendingToEntityConverter;
import cz.sollania.portaro.user.sdi.SdiService;
import cz.sollania.portaro.user.sdi.SpringDbSdiRequestLoader;
import cz.sollania.portaro.user.sdi.SpringDbSdiSendingLoader;
import cz.sollania.portaro.view.ViewableItemsTypedConverter;

import jakarta.persistence.EntityManager;

import java.time.LocalTime;
import java.util.UUID;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;
import org.springframework.core.convert.converter.Converter;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;
import org.springframework.format.FormatterRegistry;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.CoreConstants.CZECH_TIME_ZONE_ID;
import static cz.sollania.portaro.commons.convert.StringToIntegerToAnyConverter.nullConvertingToNull;
import static cz.sollania.portaro.security.PermissionResolver.and;
import static cz.sollania.portaro.security.PermissionResolver.or;
import static cz.sollania.portaro.user.sec.SecurityActions.ALL_SDI_REQUESTS_SHOW;
import static cz.sollania.portaro.user.sec.SecurityActions.SDI_SAVE;
import static cz.sollania.portaro.user.sec.SecurityActions.SDI_USE;
import static cz.sollania.portaro.user.sec.SecurityActions.USER_SDI_REQUESTS_SHOW;

@RequiredArgsConstructor
@Configuration
public class SdiConfig {

    private final @NonNull SettingLoader settingLoader;
    /**
     * This template is used only by the sending loader, which gets no transaction template of its
     * own.
     */
    private final @NonNull NamedParameterJdbcOperations jdbcTemplate;
    private final @NonNull QueryFactory queryFactory;
    private final @NonNull PermissionRegistry permissionRegistry;
    private final @NonNull PermissionFactory permissionFactory;
    private final @NonNull FormatterRegistry conversionService;
    private final @NonNull SimpleModule objectMapperModule;
    private final @NonNull TemplateEngine templateEngine;
    private final @NonNull ViewableItemsTypedConverter<Record, ViewableRecord> recordsToViewableRecordParagraphItemsConverter;
    private final @NonNull MailService mailService;
    private final @NonNull AllByIdsLoadable<Record, UUID> richRecordLoader;
    private final @NonNull AllByIdsLoadable<Record, Integer> documentByKindedIdLoader;
    private final @NonNull AllByIdsLoadable<Record, Integer> authorityByKindedIdLoader;
    private final @NonNull SearchService<InternalSearchResult<String, MapBackedParams, RangePaging>, MapBackedParams> recordSearchService;
    private final @NonNull Translator<Department> translator;
    private final @NonNull ByIdLoadable<User, Integer> userLoader;
    private final @NonNull ByIdLoadable<BasicUser, Integer> basicUserLoader;
    private final @NonNull ByIdLoadable<Department, Integer> departmentLoader;
    private final @NonNull ByIdLoadable<RecordOperationType, Integer> recordOperationTypeLoader;
    private final @NonNull ParameterizedSearchLoader<MapBackedParams, UUID> recordOperationRecordIdSearchLoader;
    private final @NonNull SecurityManager securityManager;
    private final @NonNull Provider<Department> rootDepartmentProvider;
    private final @NonNull AuthenticationHolder authenticationHolder;
    private final @NonNull Provider<User> portaroUserProvider;
    private final @NonNull SearchTextResolver searchTitleResolver;
    private final @NonNull CacheDeletableById recordCache;
    private final @NonNull EntityManager entityManager;
    /**
     * Resolved per department and passed to SdiService, which turns record UUIDs into links to
     * their detail pages.
     */
    private final @NonNull ContextualProvider<Department, Converter<UUID, @NonNull String>> recordIdToRecordDetailUrlConverterProvider;
    private final @NonNull TransactionTemplateFactory defaultTransactionTemplateFactory;
    /**
     * Used for the two sequence reads, the request loader and the request deleter, each of which
     * is paired with a transaction template in this class.
     */
    private final @NonNull NamedParameterJdbcOperations notAutoCommittingJdbcTemplate;
    private final @NonNull DatabaseProperties databaseProperties;
    /**
     * Only the request loader runs under this read-only template; everything that writes uses
     * defaultTransactionTemplateFactory.
     */
    private final @NonNull TransactionTemplateFactory readonlyTransactionTemplateFactory;

    @Bean
    public SdiApiController sdiApiController() {
        // The controller receives the same service, loader, deleter, creator and updater beans
        // used elsewhere here, so its reads and writes go through the transactions and savers
        // configured below.
        return new SdiApiController(
                sdiService(),
                sdiRequestLoader(),
                sdiRequestDeleter(),
                sdiSendingLoader(),
                securityManager,
                sdiRequestCreator(),
                sdiRequestUpdater()
        );
    }

    @Bean
    public SdiRequestCreator sdiRequestCreator() {
        // New request ids come from a database sequence read through IntegerValueDatabaseLoader
        // with databaseProperties. The loader is wrapped in ContextIgnoringContextualProvider, so
        // whatever context the creator passes has no effect on the id.
        return new SdiRequestCreator(
                sdiRequestSaver(),
                ContextIgnoringContextualProvider.of(IntegerValueDatabaseLoader.ofSequenceValueDbDependent("SEQ_ID_OPAC_SDI", "opac_sdi_id_opac_sdi_seq", notAutoCommittingJdbcTemplate, queryFactory, databaseProperties)),
                defaultTransactionTemplateFactory.get(),
                securityManager,
                userLoader
        );
    }

    @Bean
    public SdiRequestUpdater sdiRequestUpdater() {
        // The updater loads the current request and saves the changed one through the same saver
        // chain as the creator, inside the default transaction template.
        return new SdiRequestUpdater(
                sdiRequestLoader(),
                sdiRequestSaver(),
                securityManager,
                defaultTransactionTemplateFactory.get()
        );
    }

    @Bean
    public SdiRequestLoader sdiRequestLoader() {
        // Requests are read with plain JDBC, not JPA; the basic user and department loaders fill
        // in the objects that rows refer to by id.
        return new SpringDbSdiRequestLoader(
                notAutoCommittingJdbcTemplate,
                queryFactory,
                basicUserLoader,
                departmentLoader,
                readonlyTransactionTemplateFactory.get()
        );
    }

    @Bean
    public Saver<SdiRequest, SdiRequest> sdiRequestSaver() {
        // The saver chain works in a fixed order: SdiRequestToEntityConverter turns the request
        // into an SdiRequestEntity, FlushingJpaSaver stores it through a SimpleJpaRepository bound
        // to the shared EntityManager, and SdiRequestFromEntityConverter turns the stored entity
        // back into an SdiRequest, loading its user and department by id. Callers therefore get
        // back a request built from what was actually saved.
        return new PostConvertingSaver<>(
                new PreConvertingSaver<>(
                        new SdiRequestToEntityConverter(),
                        new FlushingJpaSaver<>(
                                new SimpleJpaRepository<>(
                                        SdiRequestEntity.class,
                                        entityManager
                                )
                        )
                ),
                new SdiRequestFromEntityConverter(userLoader, departmentLoader)
        );
    }

    @Bean
    public Deleter<SdiRequest> sdiRequestDeleter() {
        // SdiRequestDeleter gets both the saver and the JDBC template, and TransactionalDeleter
        // runs each delete inside one default transaction, so all of its database steps commit or
        // roll back together.
        return new TransactionalDeleter<>(new SdiRequestDeleter(sdiRequestSaver(), notAutoCommittingJdbcTemplate), defaultTransactionTemplateFactory.get());
    }

    @Bean
    public SdiSendingLoader sdiSendingLoader() {
        return new SpringDbSdiSendingLoader(jdbcTemplate, queryFactory);
    }

    @Bean
    public Saver<SdiSending, SdiSending> sdiSendingSaver() {
        // Same convert, save, convert-back chain as for requests. The back conversion here takes
        // no loaders, so a saved sending is rebuilt from the entity alone.
        return new PostConvertingSaver<>(
                new PreConvertingSaver<>(
                        new SdiSendingToEntityConverter(),
                        new FlushingJpaSaver<>(
                                new SimpleJpaRepository<>(
                                        SdiSendingEntity.class,
                                        entityManager
                                )
                        )
                ),
                new SdiSendingFromEntityConverter()
        );
    }

    @Bean
    public SdiSendingCreator sdiSendingCreator() {
        // Sending ids come from their own sequence. Unlike the request creator, this creator takes
        // a plain Provider, so no context is passed when an id is drawn.
        return new SdiSendingCreator(
                Provider.of(IntegerValueDatabaseLoader.ofSequenceValueDbDependent("SEQ_ID_OPAC_SDI_SENDING", "opac_sdi_sendings_id_opac_sdi_sending_seq", notAutoCommittingJdbcTemplate, queryFactory, databaseProperties)),
                defaultTransactionTemplateFactory.get(),
                sdiSendingSaver()
        );
    }

    @Bean
    public TypedAuthenticatedContextualObjectModifier<SdiRequestCreationRequest> sdiRequestCreationRequestDefaulter() {
        // Fills in missing values of a creation request for the authenticated user and context,
        // using the department's default-locale setting, the search title resolver and the
        // department translator.
        return new SdiRequestCreationRequestDefaulter(
                settingLoader.getDepartmentedProvider(CoreSettingKeys.DEFAULT_LOCALE),
                searchTitleResolver,
                translator
        );
    }

    /**
     * withTimeZone sets the service to CZECH_TIME_ZONE_ID, the same zone the daily task below is
     * scheduled in.
     */
    @Bean
    public SdiService sdiService() {
        // Record ids found by the service are resolved through the document and authority loaders
        // for kinded integer ids (a query may find authorities too) and the rich record loader for UUIDs.
        return new SdiService(
                sdiRequestLoader(),
                sdiSendingLoader(),
                new IdsToRecordsConverter()
                        .withDocumentSupport(documentByKindedIdLoader)
                        .withAuthoritySupport(authorityByKindedIdLoader)
                        .withRecordSupport(richRecordLoader),
                recordSearchService,
                mailService,
                templateEngine,
                recordsToViewableRecordParagraphItemsConverter,
                translator,
                settingLoader.getDepartmentedProvider(CoreSettingKeys.DEFAULT_LOCALE),
                recordOperationTypeLoader,
                recordOperationRecordIdSearchLoader,
                rootDepartmentProvider,
                recordCache,
                recordIdToRecordDetailUrlConverterProvider,
                sdiSendingCreator()
        ).withTimeZone(CZECH_TIME_ZONE_ID);
    }

    @Bean
    public Task<Void> sdiSendTask() {
        // A recurring task in the db-scheduler library, identified by the name "sdi-send-task" and
        // run once a day at 05:00 in the Czech zone. The root department is fetched on each run,
        // not once when the bean is created, and the task returns no data.
        return Tasks
                .recurring("sdi-send-task", Schedules.daily(CZECH_TIME_ZONE_ID, LocalTime.parse("05:00:00")))
                .execute((taskInstance, executionContext) -> sendAllSendableSdisRunner().accept(rootDepartmentProvider.get()))
                ;
    }

    /**
     * The returned operation runs as the Portaro user given by {@link #portaroUserProvider} within the calling thread.
     * <p>
     * The consumed department is used as the context of the operation.
     */
    @Bean
    public Consumer<Department> sendAllSendableSdisRunner() {
        // The method reference is bound once to the service bean. Every call authenticates the
        // Portaro user on the calling thread before sendAllSendable runs with the given
        // department.
        return new ThisThreadAuthenticatingContextualRunner<>(authenticationHolder, portaroUserProvider, sdiService()::sendAllSendable);
    }

    @EventListener(ApplicationReadyEvent.class)
    public void registerConverters() {
        // Builds SdiRequest objects from an integer id through sdiRequestLoader, so request
        // parameters can bind straight to loaded requests.
        IdToObjectConverter<Integer, SdiRequest> integerToSdiRequestConverter = new IdToObjectConverter<>(sdiRequestLoader());
        conversionService.addConverter(Integer.class, SdiRequest.class, integerToSdiRequestConverter);
        // String ids go through nullConvertingToNull in front of the same integer converter, so
        // they resolve through the same loader as Integer ids.
        conversionService.addConverter(String.class, SdiRequest.class, nullConvertingToNull(integerToSdiRequestConverter));
        // In JSON, a Periodicity is written as an integer id and looked up in
        // Periodicity.CODEBOOK.
        objectMapperModule.addDeserializer(Periodicity.class, new ByIntConverterJsonDeserializer<>(Periodicity.class, new IdToObjectConverter<>(Periodicity.CODEBOOK)));
    }

    @EventListener(ApplicationReadyEvent.class)
    public void registerPermissions() {
        // Any user meeting permissionFactory.currentEvidedAuthenticActive() may use SDI at all.
        permissionRegistry.add(SDI_USE, permissionFactory.currentEvidedAuthenticActive());
        // Listing every SDI request needs the general edit permission.
        permissionRegistry.add(ALL_SDI_REQUESTS_SHOW, permissionFactory.edit());
        // Showing one user's requests needs two things: the subject user must be evided, and
        // either the current user is that subject user or holds edit on the departments readable
        // for that user.
        permissionRegistry.add(USER_SDI_REQUESTS_SHOW, and(
                permissionFactory.subjectUserIsEvided(),
                or(
                        permissionFactory.currentEvidedAuthenticActiveIsSubjectUser(),
                        permissionFactory.editOnReadableDepartmentsOfUser()
                )
        ));
        // Saving a request is checked by taking the request's owner and evaluating
        // USER_SDI_REQUESTS_SHOW for that owner. As a result, anyone allowed to see a user's
        // requests may also save that user's request.
        permissionRegistry.add(
                SDI_SAVE,
                PermissionResolver.<SdiRequest, User>adaptingSubject(
                        SdiRequest::getUser,
                        permissionRegistry.getLazy(USER_SDI_REQUESTS_SHOW)
                )
        );
    }

}
