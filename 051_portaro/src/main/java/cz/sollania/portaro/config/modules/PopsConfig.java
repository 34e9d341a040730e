/*
 * Wires the POPS module's tenders, offers, demands and agreements into Spring beans and, once the
 * application is ready, registers their exporters, an ID converter and permission rules. Loaders
 * read through JDBC or a JPA codebook. Savers chain an entity converter, a flushing JPA save and a
 * conversion back to the model. API controllers receive these loaders, savers, deleters and
 * processors. Beans get each other by calling the bean methods, so one loader instance serves
 * controllers, savers and other loaders. Tenders sit in a named cache that the tender saver and
 * deleter clear, and the three ready-event listeners run only after all beans exist.
 */
package cz.sollania.portaro.config.modules;

import cz.sollania.portaro.logging.ActionSaver;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.cache.CacheService;
import cz.sollania.portaro.commons.convert.StringToIntegerConverter;
import cz.sollania.portaro.commons.io.FileDataStreamer;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.IdSettable;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.commons.object.repo.PostConvertingSaver;
import cz.sollania.portaro.commons.object.repo.PreConvertingSaver;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.config.CodebookLoaderBuilderFactory;
import cz.sollania.portaro.config.ConverterRegisterer;
import cz.sollania.portaro.config.ModelBeanBuilder;
import cz.sollania.portaro.config.SaverBuilderFactory;
import cz.sollania.portaro.config.SettingKeys;
import cz.sollania.portaro.database.FlushingJpaSaver;
import cz.sollania.portaro.database.IntegerValueDatabaseLoader;
import cz.sollania.portaro.exemplar.volume.Volume;
import cz.sollania.portaro.export.ExporterResolver;
import cz.sollania.portaro.export.XlsFileExporterByCsvExporter;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.file.LoadedIdentifiedFile;
import cz.sollania.portaro.file.LoadedIdentifiedFileLoaderDelegating;
import cz.sollania.portaro.file.security.IdentifiedFileSaveCommand;
import cz.sollania.portaro.finance.Currency;
import cz.sollania.portaro.pops.AgreementDeleter;
import cz.sollania.portaro.pops.AgreementDeletionCommand;
import cz.sollania.portaro.pops.DemandApiController;
import cz.sollania.portaro.pops.DemandLoader;
import cz.sollania.portaro.pops.DemandLoaderSecurityHelper;
import cz.sollania.portaro.pops.DemandLoaderSecurityHelperImpl;
import cz.sollania.portaro.pops.EntitiesToDemandsConverter;
import cz.sollania.portaro.pops.EntitiesToOffersConverter;
import cz.sollania.portaro.pops.EntitiesToTendersConverter;
import cz.sollania.portaro.pops.Offer;
import cz.sollania.portaro.pops.OfferApiController;
import cz.sollania.portaro.pops.OfferCreator;
import cz.sollania.portaro.pops.OfferDeleter;
import cz.sollania.portaro.pops.OfferDeletionCommand;
import cz.sollania.portaro.pops.OfferEntity;
import cz.sollania.portaro.pops.OfferFromEntityConverter;
import cz.sollania.portaro.pops.OfferLoader;
import cz.sollania.portaro.pops.OfferSaveCommand;
import cz.sollania.portaro.pops.OfferSaver;
import cz.sollania.portaro.pops.OfferToEntityConverter;
import cz.sollania.portaro.pops.PopsSecurityActions;
import cz.sollania.portaro.pops.SpringDbDemandLoader;
import cz.sollania.portaro.pops.SpringDbOfferLoader;
import cz.sollania.portaro.pops.Tender;
import cz.sollania.portaro.pops.TenderApiController;
import cz.sollania.portaro.pops.TenderEntity;
import cz.sollania.portaro.pops.TenderLoader;
import cz.sollania.portaro.pops.TenderLoaderDelegating;
import cz.sollania.portaro.pops.TenderToRowConverter;
import cz.sollania.portaro.pops.agreement.Agreement;
import cz.sollania.portaro.pops.agreement.AgreementApiController;
import cz.sollania.portaro.pops.agreement.AgreementConfirmer;
import cz.sollania.portaro.pops.agreement.AgreementCreator;
import cz.sollania.portaro.pops.agreement.AgreementDeconfirmer;
import cz.sollania.portaro.pops.agreement.AgreementEntity;
import cz.sollania.portaro.pops.agreement.AgreementFromEntityConverter;
import cz.sollania.portaro.pops.agreement.AgreementLoader;
import cz.sollania.portaro.pops.agreement.AgreementProcessor;
import cz.sollania.portaro.pops.agreement.AgreementSaveCommand;
import cz.sollania.portaro.pops.agreement.AgreementSaver;
import cz.sollania.portaro.pops.agreement.AgreementStyle;
import cz.sollania.portaro.pops.agreement.AgreementToEntityConverter;
import cz.sollania.portaro.pops.agreement.ButtonAgreementCreator;
import cz.sollania.portaro.pops.agreement.FileAgreementCreator;
import cz.sollania.portaro.pops.agreement.FileAgreementCreatorITextPdf;
import cz.sollania.portaro.pops.agreement.FileAgreementCreatorSavingProxy;
import cz.sollania.portaro.pops.agreement.ITextPdfAgreementFileVerifier;
import cz.sollania.portaro.pops.agreement.OfferingStateApiController;
import cz.sollania.portaro.pops.agreement.OfferingStateResolver;
import cz.sollania.portaro.pops.agreement.SignedAgreementUploader;
import cz.sollania.portaro.pops.agreement.SignedFileVerifyingAgreementConfirmer;
import cz.sollania.portaro.pops.agreement.SpringDbAgreementLoader;
import cz.sollania.portaro.pops.export.CsvFileTenderDemandsExporter;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.ViewableRecord;
import cz.sollania.portaro.security.PermissionFactory;
import cz.sollania.portaro.security.PermissionRegistry;
import cz.sollania.portaro.security.PermissionResolver;
import cz.sollania.portaro.security.PermissionResult;
import cz.sollania.portaro.security.SecurityManager;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.template.TemplateEngine;
import cz.sollania.portaro.template.Templates;
import cz.sollania.portaro.tx.TransactionTemplateFactory;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.role.supplier.SupplierRole;
import cz.sollania.portaro.view.ViewableItemsTypedConverter;

import jakarta.persistence.EntityManager;

import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.transaction.support.TransactionTemplate;

@Slf4j
@Configuration
@RequiredArgsConstructor
public class PopsConfig {

    @NonNull
    private final NamedParameterJdbcOperations jdbcTemplate;

    @NonNull
    private final QueryFactory queryFactory;

    @NonNull
    private final ModelBeanBuilder modelBeanBuilder;

    @NonNull
    private final CodebookLoaderBuilderFactory codebookLoaderBuilderFactory;

    @NonNull
    private final SaverBuilderFactory saverBuilderFactory;

    @NonNull
    private final SettingLoader settingLoader;

    /**
     * Full record loader, used only when demands are converted; offers, agreement PDFs and offer
     * saving use the non-detailed loader below.
     */
    @NonNull
    private final AllByIdsLoadable<Record, UUID> richRecordLoader;

    @NonNull
    private final IdAndIdsLoadable<Record, UUID> nonDetailedRichRecordLoader;

    @NonNull
    private final AllByIdsLoadable<Volume, Integer> volumeLoader;

    @NonNull
    private final IdAndIdsLoadable<BasicUser, Integer> basicUserLoader;

    @NonNull
    private final Provider<@NonNull Currency> defaultCurrencyProvider;

    @NonNull
    private final ByIdLoadable<IdentifiedFile, Long> identifiedFileLoader;

    @NonNull
    private final FileDataStreamer fileDataStreamer;

    /**
     * Saves agreement files; agreementSaver calls it inside a requires-new transaction.
     */
    @NonNull
    private final Saver<IdentifiedFileSaveCommand, IdentifiedFile> loadedIdentifiedFileSaver;

    @NonNull
    private final TemplateEngine templateEngine;

    @NonNull
    private final ExporterResolver exporterResolver;

    @NonNull
    private final ConverterRegisterer converterRegisterer;

    /**
     * Passed only to the saving proxy of the file agreement creator.
     */
    @NonNull
    private final Provider<Integer> portaroUserIdProvider;

    @NonNull
    private final PermissionRegistry permissionRegistry;

    @NonNull
    private final SecurityManager securityManager;

    @NonNull
    private final PermissionFactory permissionFactory;

    @NonNull
    private final ActionSaver actionSaver;

    @NonNull
    private final ViewableItemsTypedConverter<Record, ViewableRecord> recordsToViewableRecordItemsWithoutExportsConverter;

    @NonNull
    private final TransactionTemplateFactory defaultTransactionTemplateFactory;

    @NonNull
    private final EntityManager entityManager;

    /**
     * Second JDBC handle, used only to read the offer ID sequence in offerCreator; all loaders use
     * jdbcTemplate.
     */
    @NonNull
    private final NamedParameterJdbcOperations notAutoCommittingJdbcTemplate;

    /**
     * Holds the named caches; tenderLoader links the BasicUser cache to the Tender cache through
     * it.
     */
    @NonNull
    private final CacheService cacheService;


    @Bean
    public TenderApiController tenderApiController() {
        // Logged when Spring creates this controller, which marks the module as enabled.
        log.debug("Enabling POPS module");
        return new TenderApiController(tenderLoader(), tenderSaver(), tenderDeleter());
    }

    @Bean
    public OfferApiController offerApiController() {
        // The currency provider is handed over as is, so the controller reads the default currency
        // when it asks instead of a value fixed here.
        return new OfferApiController(offerLoader(), offerDeleter(), defaultCurrencyProvider, offerCreator(), securityManager);
    }

    @Bean
    public DemandApiController demandApiController() {
        return new DemandApiController(securityManager, demandLoaderSecurityHelper(), tenderLoader(), recordsToViewableRecordItemsWithoutExportsConverter);
    }

    @Bean
    public AgreementApiController agreementApiController() {
        // Gets the file creator for PDF agreements, the processor and the uploader for signed
        // files, all sharing the tender loader.
        return new AgreementApiController(tenderLoader(), fileAgreementCreator(), agreementProcessor(), signedAgreementUploader());
    }

    @Bean
    public OfferingStateApiController offeringStateApiController() {
        return new OfferingStateApiController(tenderLoader(), offeringStateResolver());
    }

    @Bean
    public AgreementConfirmer agreementConfirmer() {
        // Combines the iText-based file verifier with agreementSaver and the root agreement-style
        // setting provider.
        return new SignedFileVerifyingAgreementConfirmer(
                new ITextPdfAgreementFileVerifier(),
                agreementSaver(),
                settingLoader.getOnRootProvider(SettingKeys.AGREEMENT_STYLE)
        );
    }

    @Bean
    public FileAgreementCreator fileAgreementCreator() {
        // The lambda fetches the setting each time get() runs, so the answer follows the current
        // root setting. With the style set to FILE_SIGNING it yields true, and with any other
        // style false. The same provider instance goes to the PDF creator and to the saving proxy,
        // so both see the same answer.
        Provider<Boolean> agreementFileSigningEnabled = () ->
                settingLoader.getOnRootProvider(SettingKeys.AGREEMENT_STYLE).get() == AgreementStyle.FILE_SIGNING;
        // The proxy wraps the iText PDF creator and also gets agreementSaver, the portaro user ID
        // provider and the same signing flag.
        return new FileAgreementCreatorSavingProxy(
                new FileAgreementCreatorITextPdf(demandLoader(), agreementFileSigningEnabled, nonDetailedRichRecordLoader),
                agreementSaver(),
                portaroUserIdProvider,
                agreementFileSigningEnabled
        );
    }

    @Bean
    public Saver<AgreementSaveCommand, Agreement> agreementSaver() {
        // AgreementToEntityConverter turns the command into an entity. FlushingJpaSaver writes it
        // through a SimpleJpaRepository bound to the shared EntityManager.
        // AgreementFromEntityConverter then turns the stored entity back into an Agreement,
        // loading its files through loadedIdentifiedFileLoader. The second argument handles the
        // files.
        return new AgreementSaver(
                new PostConvertingSaver(
                        new PreConvertingSaver(
                                new AgreementToEntityConverter(),
                                new FlushingJpaSaver(new SimpleJpaRepository<>(AgreementEntity.class, entityManager))
                        ),
                        new AgreementFromEntityConverter(loadedIdentifiedFileLoader())
                ),
                // the files commit on their own: the agreement read back streams their data over the appserver
                command -> defaultTransactionTemplateFactory.withRequiresNewPropagation().get().execute(_ -> loadedIdentifiedFileSaver.save(command))
        );
    }

    @Bean
    public AgreementCreator buttonAgreementCreator() {
        // Creates agreements through the same agreementSaver as the file path, using a template
        // from the default factory.
        return new ButtonAgreementCreator(agreementSaver(), defaultTransactionTemplateFactory.get());
    }

    @Bean
    public AgreementProcessor agreementProcessor() {
        // Gets the button creator and the signed-file confirmer, so both agreement styles are
        // handled by one processor.
        return new AgreementProcessor(
                buttonAgreementCreator(),
                agreementConfirmer(),
                defaultTransactionTemplateFactory.get(),
                agreementLoader()
        );
    }

    @Bean
    public SignedAgreementUploader signedAgreementUploader() {
        return new SignedAgreementUploader(
                defaultTransactionTemplateFactory.get(),
                agreementConfirmer(),
                agreementSaver(),
                agreementLoader(),
                tenderLoader()
        );
    }

    @Bean
    public OfferingStateResolver offeringStateResolver() {
        // Reads agreements, offers and the agreement-style setting to resolve the offering state.
        return new OfferingStateResolver(agreementLoader(), offerLoader(), settingLoader.getOnRootProvider(SettingKeys.AGREEMENT_STYLE));
    }

    @Bean
    public AgreementLoader agreementLoader() {
        // Reads agreements with JDBC and loads attached files with loadedIdentifiedFileLoader, the
        // same loader the saver uses to read files back.
        return new SpringDbAgreementLoader(
                jdbcTemplate,
                queryFactory,
                loadedIdentifiedFileLoader()
        );
    }

    @Bean
    public ByIdLoadable<LoadedIdentifiedFile, Long> loadedIdentifiedFileLoader() {
        // Pairs a file's metadata from identifiedFileLoader with fileDataStreamer, so loaded files
        // carry access to their data.
        return new LoadedIdentifiedFileLoaderDelegating(
                identifiedFileLoader,
                fileDataStreamer
        );
    }

    @Bean
    public Deleter<AgreementDeletionCommand> agreementDeleter() {
        // Built on agreementSaver rather than on a JPA deleter of its own.
        return new AgreementDeleter(agreementSaver());
    }

    /** TENDERS **/

    @Bean
    public TenderLoader tenderLoader() {
        // Tenders are loaded through JPA sorted by createDate and kept in a static cache named
        // after Tender. The tenders hold their creators, so a user edit clears them too.
        cacheService.registerCleaner(BasicUser.class.getSimpleName(), cacheService.createCleanerFor(Tender.class.getSimpleName()));
        // The cache name given to staticCached is the one tenderSaver and tenderDeleter clear.
        // Renaming one without the others would leave stale tenders after a save or delete.
        final Codebook<Tender,Integer> tenderCodebook = codebookLoaderBuilderFactory.create()
                .providedByJpa(TenderEntity.class, "createDate")
                .converted(new EntitiesToTendersConverter(basicUserLoader))
                .staticCached(Tender.class.getSimpleName())
                .build();
        return new TenderLoaderDelegating(tenderCodebook);
    }

    @Bean
    public Saver<Tender, Tender> tenderSaver() {
        // Saving clears the cache the loader keeps the tenders in (named after Tender), so saved
        // tenders show up at once.
        return saverBuilderFactory.<Tender, Integer>saver()
                .intermediateConverting(new TenderToRowConverter())
                .idSetting(TenderEntity.class, new StringToIntegerConverter(), IdSettable::setId)
                .withClearedCacheName(Tender.class.getSimpleName())
                .build();
    }

    @Bean
    public Deleter<Tender> tenderDeleter() {
        // Deleting also clears the Tender cache, so a deleted tender drops out of the loader's
        // results at once.
        return modelBeanBuilder.hibernateSoftDeleter(TenderEntity.class, new TenderToRowConverter())
                .withClearedCacheName(Tender.class.getSimpleName())
                .build();
    }


    /** OFFERS **/

    @Bean
    public OfferLoader offerLoader() {
        // Offers are read with JDBC and converted with the non-detailed record loader and the user
        // loader; unlike tenders they are not cached here.
        return new SpringDbOfferLoader(
                jdbcTemplate,
                queryFactory,
                new EntitiesToOffersConverter(nonDetailedRichRecordLoader, basicUserLoader)
        );
    }

    @Bean
    public Saver<OfferSaveCommand, Offer> offerSaver() {
        // Same convert, flush and convert-back chain as agreementSaver, but for offers. OfferSaver
        // also gets agreementLoader and agreementDeconfirmer, which ties offer saving to the
        // offer's agreements.
        return new OfferSaver(
                new PostConvertingSaver(
                        new PreConvertingSaver(
                                new OfferToEntityConverter(),
                                new FlushingJpaSaver(new SimpleJpaRepository<>(OfferEntity.class, entityManager))
                        ),
                        new OfferFromEntityConverter(basicUserLoader, nonDetailedRichRecordLoader)
                ),
                agreementLoader(),
                agreementDeconfirmer()
        );
    }

    @Bean
    public OfferCreator offerCreator() {
        // New offer IDs come from the named database sequence read through
        // notAutoCommittingJdbcTemplate, wrapped by Provider.of for OfferCreator.
        return new OfferCreator(
                offerSaver(),
                defaultTransactionTemplateFactory.get(),
                Provider.of(IntegerValueDatabaseLoader.ofSequenceValue("SEQ_ID_NABIDKY", notAutoCommittingJdbcTemplate, queryFactory)),
                securityManager,
                demandLoader(),
                offerLoader(),
                actionSaver,
                nonDetailedRichRecordLoader
        );
    }

    @Bean
    public Deleter<OfferDeletionCommand> offerDeleter() {
        // Gets offerSaver as well as the security manager and action saver, alongside the loaders
        // and a transaction template.
        return new OfferDeleter(
                offerSaver(),
                actionSaver,
                demandLoader(),
                offerLoader(),
                securityManager,
                defaultTransactionTemplateFactory.get()
        );
    }

    @Bean
    public AgreementDeconfirmer agreementDeconfirmer() {
        // The template is taken once when the bean is built and reused for every deconfirmation.
        final TransactionTemplate transactionTemplate = defaultTransactionTemplateFactory.get();
        // Each deconfirmation runs in that template and deletes the agreement, copying agreement,
        // authentication and context from the command into an AgreementDeletionCommand.
        // agreementDeleter() is called inside the lambda, so the deleter is fetched when a
        // deconfirmation runs, not while this bean is built.
        return command -> transactionTemplate.executeWithoutResult(s -> agreementDeleter()
                .delete(new AgreementDeletionCommand(
                        command.agreement(),
                        command.currentAuth(),
                        command.ctx()
                ))
        );
    }


    /** DEMANDS **/

    @Bean
    public DemandLoader demandLoader() {
        // Demands need offerLoader and tenderLoader. The converter maps rows with the full record
        // loader, the volume loader and the cached tenders.
        return new SpringDbDemandLoader(
                jdbcTemplate,
                queryFactory,
                offerLoader(),
                new EntitiesToDemandsConverter(richRecordLoader, volumeLoader, tenderLoader())
        );
    }


    @Bean
    public DemandLoaderSecurityHelper demandLoaderSecurityHelper() {
        // Joins the security manager with demandLoader for DemandApiController.
        return new DemandLoaderSecurityHelperImpl(securityManager, demandLoader());
    }


    /** EXPORTER **/

    @EventListener(ApplicationReadyEvent.class)
    public void registerExports() {
        // Runs on ApplicationReadyEvent, when all beans exist. The CSV exporter fills the
        // tender-offers CSV template through templateEngine with demands from demandLoader, and
        // names the file tender-demands.csv.
        final CsvFileTenderDemandsExporter tenderOffersCsvExporter = new CsvFileTenderDemandsExporter(
                "tender-demands.csv",
                Templates.TEMPLATE_TENDER_OFFERS_CSV,
                templateEngine,
                demandLoader()
        );
        // Registered under a fixed name; the XLS exporter below reuses this same CSV exporter
        // instance.
        exporterResolver.addStatic("CsvFileTenderDemands", tenderOffersCsvExporter);

        // Wraps the CSV exporter instance above and names its file tender-demands.xls.
        final XlsFileExporterByCsvExporter<Tender> tenderOffersXlsExporter = new XlsFileExporterByCsvExporter<>(
                "tender-demands.xls",
                tenderOffersCsvExporter
        );
        exporterResolver.addStatic("XlsFileTenderDemands", tenderOffersXlsExporter);
    }


    /** CONVERTER **/

    @EventListener(ApplicationReadyEvent.class)
    public void registerConverters() {
        // Lets integer IDs be resolved to Tender objects through tenderLoader, so such lookups are
        // served by the cached tenders.
        converterRegisterer.registerForIntegerId(Tender.class, tenderLoader());
    }


    /** PERMISSIONS **/

    @EventListener(ApplicationReadyEvent.class)
    public void registerPermissions() {
        // Allows only when the current user passes currentEvidedAuthenticActive and the lambda
        // below also allows.
        PermissionResolver<Offer> currentEvidedAuthenticActiveCanRepresentOfferSupplier = PermissionResolver.and(
                permissionFactory.currentEvidedAuthenticActive(),
                (auth, department, subject) -> {
                    final Offer offer = subject;
                    // The casts assume a UserAuthentication whose active user's rid is a UUID;
                    // anything else throws ClassCastException.
                    final UUID userAuthority = (UUID) ((UserAuthentication) auth).getActiveUser().getRid();
                    // A null rid never matches. Example: if the rid and the supplier authority ID
                    // are the same UUID, the result is ifCan(true); different UUIDs give
                    // ifCan(false).
                    final boolean userCanRepresentCompanyOfThisOffer = userAuthority != null
                            && userAuthority.equals(offer.getSupplierAuthority().getId());
                    return PermissionResult.ifCan(userCanRepresentCompanyOfThisOffer);
                }
        );

        // Either branch suffices: the phase check or edit permission.
        permissionRegistry.add(PopsSecurityActions.POPS_TENDER_SHOW, PermissionResolver.or(
                (auth, department, subject) -> {
                    final Tender tender = subject;
                    // Phase 2 and above is shown to anyone, so phase 3 allows. Phase 0 or 1 is
                    // refused with the message unless permissionFactory.edit() allows.
                    if (tender.getPhase() >= 2) {
                        return PermissionResult.allow();
                    } else {
                        return PermissionResult.cannot((UserAuthentication) auth, Texts.ofNative("Cannot show not-opened tender"));
                    }
                },
                permissionFactory.edit()
        ));
        // Saving needs both conditions: the tender's creator is the current user, and that user
        // holds ROLE_ADMIN.
        permissionRegistry.add(PopsSecurityActions.POPS_TENDER_SAVE, PermissionResolver.and(
                PermissionResolver.adaptingSubject(Tender::getCreator, permissionFactory.currentIsSubjectUser()),
                permissionFactory.currentEvidedAuthenticActiveWithAnyOfRoles("ROLE_ADMIN")
        ));
        // Deleting checks only that the creator is the current user, without the ROLE_ADMIN
        // condition that saving has.
        permissionRegistry.add(PopsSecurityActions.POPS_TENDER_DELETE,
                PermissionResolver.adaptingSubject(Tender::getCreator, permissionFactory.currentIsSubjectUser()));

        // BY SUPPLIANTS
        permissionRegistry.add(PopsSecurityActions.POPS_ALL_OFFERS_SHOW, permissionFactory.edit());
        // The subject user must be the current evided authentic active user and must also be an
        // evided active user with SupplierRole.
        permissionRegistry.add(
                PopsSecurityActions.POPS_SUPPLIER_OFFERS_SHOW,
                PermissionResolver.and(permissionFactory.currentEvidedAuthenticActiveIsSubjectUser(),
                        permissionFactory.subjectUserIsEvidedActiveWithRole(SupplierRole.class))
        );

        // Users with edit permission see every offer; others see only offers whose supplier
        // authority matches their own rid.
        permissionRegistry.add(PopsSecurityActions.POPS_OFFER_SHOW, PermissionResolver.or(
                permissionFactory.edit(),
                currentEvidedAuthenticActiveCanRepresentOfferSupplier
        ));
        // Needs ROLE_ADMIN or the supplier match; unlike showing, edit permission alone does not
        // allow saving.
        permissionRegistry.add(PopsSecurityActions.POPS_OFFER_SAVE, PermissionResolver.or(
                permissionFactory.currentEvidedAuthenticActiveWithAnyOfRoles("ROLE_ADMIN"),
                currentEvidedAuthenticActiveCanRepresentOfferSupplier
        ));
        // Deleting reuses the rule registered for POPS_OFFER_SAVE, obtained through getLazy,
        // instead of a rule of its own.
        permissionRegistry.add(PopsSecurityActions.POPS_OFFER_DELETE, permissionRegistry.getLazy(PopsSecurityActions.POPS_OFFER_SAVE));
    }
}
