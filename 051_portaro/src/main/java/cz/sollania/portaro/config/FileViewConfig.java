/*
 * Wires the file and directory layer into Spring: REST and download controllers, creators and
 * savers for stored files, chunked upload, and a registered "file-search" search type with its
 * form. Loaders, streamers and savers arrive through the generated constructor, and the beans
 * built here are composed by calling sibling bean methods, which the configuration proxy resolves
 * to shared singletons. File writes from the file API, the updater, the modifier and both upload
 * paths pass through securedPrimaryCoverSavingLoadedIdentifiedFileSaver, which checks the
 * FILES_MANAGE permission before delegating. At startup a CommandLineRunner plugs the file search
 * factory, its form factory and the viewable-file converter into the shared search and view
 * registries. Because the class is @Lazy, its beans are created on first request rather than
 * eagerly.
 */
package cz.sollania.portaro.config;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.context.TypedAuthenticatedContextualObjectModifier;
import cz.sollania.portaro.commons.io.FileDataStreamer;
import cz.sollania.portaro.commons.io.JavaTempFileService;
import cz.sollania.portaro.commons.io.LocalFilesystemService;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.AndBooleanProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.database.IntegerValueDatabaseLoader;
import cz.sollania.portaro.databaseproperties.DatabaseProperties;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.file.ByteArrayLoadedIdentifiedFileCreator;
import cz.sollania.portaro.file.FileAccessType;
import cz.sollania.portaro.file.FileProcessingState;
import cz.sollania.portaro.file.FileSearchParams;
import cz.sollania.portaro.file.FileSettingKeys;
import cz.sollania.portaro.file.FilepathLoadedIdentifiedFileFromValidFsFileCreator;
import cz.sollania.portaro.file.IdentifiedData;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.file.IdentifiedFileModifier;
import cz.sollania.portaro.file.IdentifiedFileUpdater;
import cz.sollania.portaro.file.LoadedIdentifiedFileCreator;
import cz.sollania.portaro.file.directory.DirectoryInsightLoader;
import cz.sollania.portaro.file.directory.DirectoryLoader;
import cz.sollania.portaro.file.directory.ParentableDirectory;
import cz.sollania.portaro.file.directory.ParentableDirectoryCreator;
import cz.sollania.portaro.file.directory.ParentableDirectoryUpdater;
import cz.sollania.portaro.file.security.FileSecurityActions;
import cz.sollania.portaro.file.security.IdentifiedFileDeletionCommand;
import cz.sollania.portaro.file.security.IdentifiedFileSaveCommand;
import cz.sollania.portaro.file.web.ByteArrayChunkedFileUploadService;
import cz.sollania.portaro.file.web.ChunkedFileUploadService;
import cz.sollania.portaro.file.web.FallbackingChunkedFileUploadService;
import cz.sollania.portaro.file.web.FilePathChunkedFileUploadService;
import cz.sollania.portaro.filter.FilterLoader;
import cz.sollania.portaro.form.property.EditedProperty;
import cz.sollania.portaro.form.Form;
import cz.sollania.portaro.form.editor2.number.NumberValueEditor;
import cz.sollania.portaro.form.editor2.text.TextValueEditor;
import cz.sollania.portaro.record.file.cover.CoverFactory;
import cz.sollania.portaro.record.file.cover.CoverService;
import cz.sollania.portaro.search.AbstractStandardSearch;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.DetailLevel;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.PageSearchLoaderSearch;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.search.factory.SearchFactory;
import cz.sollania.portaro.search.factory.SearchFactoryMatching;
import cz.sollania.portaro.search.factory.SearchFactoryResolver;
import cz.sollania.portaro.search.factory.SearchFactoryResolverMatcher;
import cz.sollania.portaro.search.view.CompositeSearchFormFactory;
import cz.sollania.portaro.search.view.SearchFormFactory;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.tx.TransactionTemplateFactory;
import cz.sollania.portaro.view.ViewFormat;
import cz.sollania.portaro.view.ViewableItemsConverter;
import cz.sollania.portaro.view.web.FileDownloadController;
import cz.sollania.portaro.view.web.rest.FilterApiController;
import cz.sollania.portaro.view.web.rest.file.DirectoryApiController;
import cz.sollania.portaro.view.web.rest.file.FileApiController;
import cz.sollania.portaro.view.web.rest.file.FileEditationRequest;
import cz.sollania.portaro.view.web.rest.file.FilesToViewableFilesConverter;
import cz.sollania.portaro.view.web.rest.record.RecordCoverApiController;

import java.beans.ConstructorProperties;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;

import org.springframework.boot.CommandLineRunner;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.util.Assert;

/**
 * A central configuration class for managing and configuring various components and beans related to file views.
 * This Spring Configuration class provides the necessary beans and dependencies for file-related operations,
 * including file management, directory management, file search, file streaming, file editing, and more.
 */
@Configuration
@Lazy
@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties(
        {"filterLoader", "identifiedFileLoader", "fileSearchLoader", "primaryCoverSavingLoadedIdentifiedFileSaver",
                "securedIdentifiedFileDeleter", "directoryLoader", "parentableDirectoryDeleter",
                "directoryInsightLoader", "securedFileThumbnailDataStreamer", "securedFileDataStreamer",
                "securedFileTextDataStreamer", "coverService", "defaultFileAccessTypeProvider",
                "searchFactoryResolver", "viewableItemsConverter", "searchFormFactory", "securityManager",
                "defaultTransactionTemplateFactory", "coverFactory", "parentableDirectoryUpdater",
                "parentableDirectoryCreator", "settingLoader", "localFilesystemService",
                "notAutoCommittingJdbcTemplate", "queryFactory", "databaseProperties", "loadedIdentifiedFileSaver",
                "identifiedFileTextDataSaver", "thumbnailCacheSaver"
        })))
public class FileViewConfig {

    // Lombok builds constructor parameters in field declaration order, so the names in
    // @ConstructorProperties above must list the fields in exactly this order; adding, removing or
    // reordering a field without editing that list would bind beans to the wrong parameters.
    @NonNull
    private final FilterLoader filterLoader;

    @NonNull
    private final ByIdLoadable<IdentifiedFile, Long> identifiedFileLoader;

    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, IdentifiedFile> fileSearchLoader;

    // Raw delegate with no permission check; in this class it is only invoked from
    // securedPrimaryCoverSavingLoadedIdentifiedFileSaver, which checks FILES_MANAGE first.
    @NonNull
    private final Saver<IdentifiedFileSaveCommand, IdentifiedFile> primaryCoverSavingLoadedIdentifiedFileSaver;

    @NonNull
    private final Deleter<IdentifiedFileDeletionCommand> securedIdentifiedFileDeleter;

    @NonNull
    private final DirectoryLoader directoryLoader;

    @NonNull
    private final Deleter<ParentableDirectory> parentableDirectoryDeleter;

    @NonNull
    private final DirectoryInsightLoader directoryInsightLoader;

    @NonNull
    private final FileDataStreamer securedFileThumbnailDataStreamer;

    @NonNull
    private final FileDataStreamer securedFileDataStreamer;

    @NonNull
    private final FileDataStreamer securedFileTextDataStreamer;

    @NonNull
    private final CoverService coverService;

    // Passed only to DirectoryApiController.
    @NonNull
    private final Provider<@NonNull FileAccessType> defaultFileAccessTypeProvider;

    @NonNull
    private final SearchFactoryResolver searchFactoryResolver;

    @NonNull
    private final ViewableItemsConverter viewableItemsConverter;

    @NonNull
    private final CompositeSearchFormFactory searchFormFactory;

    @NonNull
    private final cz.sollania.portaro.security.SecurityManager securityManager;

    @NonNull
    private final TransactionTemplateFactory defaultTransactionTemplateFactory;

    @NonNull
    private final CoverFactory coverFactory;

    @NonNull
    private final ParentableDirectoryUpdater parentableDirectoryUpdater;

    @NonNull
    private final ParentableDirectoryCreator parentableDirectoryCreator;

    @NonNull
    private final SettingLoader settingLoader;

    @NonNull
    private final LocalFilesystemService localFilesystemService;

    // Used only to read the next value of the file ID sequence for the three ID-assigning creators
    // below.
    @NonNull
    private final NamedParameterJdbcOperations notAutoCommittingJdbcTemplate;

    @NonNull
    private final QueryFactory queryFactory;

    @NonNull
    private final DatabaseProperties databaseProperties;

    // Handed directly to loadedIdentifiedFileCreator, so saves through that creator get no
    // FILES_MANAGE check added in this class.
    @NonNull
    private final Saver<IdentifiedFileSaveCommand, IdentifiedFile> loadedIdentifiedFileSaver;

    // Together with thumbnailCacheSaver, lets IdentifiedFileModifier store extracted text and
    // cached thumbnails next to the file metadata save.
    @NonNull
    private final Saver<IdentifiedData<String>, IdentifiedData<String>> identifiedFileTextDataSaver;

    @NonNull
    private final Saver<IdentifiedData<byte[]>, IdentifiedData<byte[]>> thumbnailCacheSaver;

    @Bean
    public FilterApiController filterApiController() {
        return new FilterApiController(filterLoader);
    }

    @Bean
    public FileApiController fileApiController() {
        // Deletion goes through the injected secured deleter, while creation, update and
        // modification use beans from this class that all end in the permission-checking saver.
        return new FileApiController(identifiedFileLoader, fileSearchLoader, securedIdentifiedFileDeleter,
                chunkedFileUploadService(), primaryCoverSavingLoadedIdentifiedFileCreator(), identifiedFileUpdater(),
                identifiedFileModifier(), filesToViewableFilesConverter());
    }

    @Bean
    public LoadedIdentifiedFileCreator primaryCoverSavingLoadedIdentifiedFileCreator() {
        // New file IDs come from a database sequence read through the non-auto-committing
        // template; the same sequence names are repeated in the two creators below, so a rename
        // must be applied in all three places.
        return new LoadedIdentifiedFileCreator(
                Provider.of(IntegerValueDatabaseLoader.ofSequenceValueDbDependent("seq_fulltext",
                        "fulltext_soubory_id_fulltext_seq", notAutoCommittingJdbcTemplate, queryFactory,
                        databaseProperties)), defaultTransactionTemplateFactory.get(),
                securedPrimaryCoverSavingLoadedIdentifiedFileSaver());
    }

    @Bean
    public LoadedIdentifiedFileCreator loadedIdentifiedFileCreator() {
        // Same ID source and transaction template as
        // primaryCoverSavingLoadedIdentifiedFileCreator, but saves with the injected
        // loadedIdentifiedFileSaver instead of the permission-checking one.
        return new LoadedIdentifiedFileCreator(
                Provider.of(IntegerValueDatabaseLoader.ofSequenceValueDbDependent("seq_fulltext",
                        "fulltext_soubory_id_fulltext_seq", notAutoCommittingJdbcTemplate, queryFactory,
                        databaseProperties)), defaultTransactionTemplateFactory.get(), loadedIdentifiedFileSaver);
    }

    @Bean
    public FilepathLoadedIdentifiedFileFromValidFsFileCreator filepathLoadedIdentifiedFileCreator() {
        // Gets IDs but no saver; the file-path upload service receives the secured saver
        // separately and does the saving itself.
        return new FilepathLoadedIdentifiedFileFromValidFsFileCreator(
                Provider.of(IntegerValueDatabaseLoader.ofSequenceValueDbDependent("seq_fulltext",
                        "fulltext_soubory_id_fulltext_seq", notAutoCommittingJdbcTemplate, queryFactory,
                        databaseProperties)), defaultTransactionTemplateFactory.get());
    }

    @Bean
    public ByteArrayLoadedIdentifiedFileCreator byteArrayLoadedIdentifiedFileCreator() {
        // Takes only a transaction template and no ID provider; it backs the byte-array upload
        // path.
        return new ByteArrayLoadedIdentifiedFileCreator(defaultTransactionTemplateFactory.get());
    }

    /**
     * Provides an instance of {@link IdentifiedFileModifier}.
     */
    public IdentifiedFileModifier identifiedFileModifier() {
        // Not annotated with @Bean, so each call builds a fresh modifier rather than returning a
        // shared instance; fileApiController holds the one it receives.
        return new IdentifiedFileModifier(securedPrimaryCoverSavingLoadedIdentifiedFileSaver(),
                defaultTransactionTemplateFactory.get(), identifiedFileTextDataSaver, thumbnailCacheSaver);
    }

    /**
     * Provides an instance of {@link IdentifiedFileUpdater}.
     */
    @Bean
    public IdentifiedFileUpdater identifiedFileUpdater() {
        // Saves through the permission-checking saver, so updates fail for callers lacking
        // FILES_MANAGE in the command's department.
        return new IdentifiedFileUpdater(defaultTransactionTemplateFactory.get(),
                securedPrimaryCoverSavingLoadedIdentifiedFileSaver());
    }

    /**
     * Provides an instance of {@link DirectoryApiController}, which is a web controller for directory operations.
     */
    @Bean
    public DirectoryApiController directoryApiController() {
        // Directory deletion, update and creation use the injected beans as given; nothing in this
        // class adds checks to them.
        return new DirectoryApiController(directoryLoader, parentableDirectoryDeleter, directoryInsightLoader,
                defaultFileAccessTypeProvider, parentableDirectoryUpdater, parentableDirectoryCreator);
    }

    /**
     * Provides an instance of {@link JavaTempFileService} for managing temporary files in the Java environment.
     */
    @Bean
    @SneakyThrows
    public JavaTempFileService javaTempFileService() {
        // Creates a new directory with the "chunkedFiles" prefix under the JVM's default temp
        // location when the bean is first built; @SneakyThrows lets the IOException from
        // createTempDirectory escape unchecked, so a failure aborts bean creation.
        return new JavaTempFileService(Files.createTempDirectory("chunkedFiles"));
    }

    /**
     * Provides an instance of {@link ChunkedFileUploadService}, which handles chunked file uploads.
     *
     * @return A new ChunkedFileUploadService
     */
    @Bean
    public ChunkedFileUploadService chunkedFileUploadService() {
        // The two root-level settings are combined with AND, so the flag is true only when both
        // the blob directory and its direct file loading are enabled; the fallbacking service uses
        // this flag to choose between the file-path delegate and the byte-array delegate, which
        // stages chunks in the temp directory. Both delegates save through the same secured saver.
        return new FallbackingChunkedFileUploadService(AndBooleanProvider.of(
                settingLoader.getOnRootProvider(FileSettingKeys.BLOB_DIR_ENABLED), settingLoader.getOnRootProvider(FileSettingKeys.PORTARO_BLOB_DIR_FILES_DIRECT_LOAD)),
                new FilePathChunkedFileUploadService(localFilesystemService, defaultTransactionTemplateFactory.get(),
                        directoryLoader, filepathLoadedIdentifiedFileCreator(),
                        securedPrimaryCoverSavingLoadedIdentifiedFileSaver()),
                new ByteArrayChunkedFileUploadService(javaTempFileService(), defaultTransactionTemplateFactory.get(),
                        directoryLoader, byteArrayLoadedIdentifiedFileCreator(),
                        securedPrimaryCoverSavingLoadedIdentifiedFileSaver()));
    }

    @Bean
    public FilesToViewableFilesConverter filesToViewableFilesConverter() {
        // This same singleton is both given to fileApiController and registered for IdentifiedFile
        // in fileSearchRegistrar.
        return new FilesToViewableFilesConverter(securityManager);
    }

    /**
     * Provides an instance of {@link FileDownloadController}, a web controller for downloading files.
     */
    @Bean
    public FileDownloadController fileDownloadController() {
        // Full content, thumbnails and extracted text are each served through their own injected
        // streamer.
        return new FileDownloadController(securedFileDataStreamer, securedFileThumbnailDataStreamer,
                securedFileTextDataStreamer, fileSearchLoader);
    }

    @Bean
    public RecordCoverApiController recordCoverApiController() {
        return new RecordCoverApiController(coverService, coverFactory);
    }

    /**
     * Provides a SearchFactory for file-related searches.
     */
    @Bean
    public SearchFactory<RangePaging> fileSearchFactory() {
        // The matcher type "file-search" has to agree with the TYPE default set below, the form id
        // and the key used in fileSearchRegistrar; otherwise the search, its form and its
        // resolution stop lining up.
        return new SearchFactoryMatching<>(new SearchFactoryResolverMatcher.SearchFactoryResolverMatcherByType("file-search")) {
            @Override
            public AbstractStandardSearch<MapBackedParams, IdentifiedFile, RangePaging> createSearch(
                    @NonNull MapBackedParams customParams, @NonNull UserAuthentication currentAuth,
                    @NonNull Department ctx, @NonNull DetailLevel detailLevel) {
                // Any other detail level makes Assert.state throw IllegalStateException before a
                // search is built.
                Assert.state(detailLevel == DetailLevel.FULL, "Only full detail level is supported for file search");
                // Defaults applied to each search: kind ["file"], type "file-search", deleted
                // items excluded, and only processing states from
                // FileProcessingState.allNotDeleted(); so a query that sets only a filename still
                // searches non-deleted files of kind "file".
                MapBackedParams defaultDynamicParams = MapBackedParams.build(
                        StaticParamsModifier.of(CoreSearchParams.KIND, List.of("file"), CoreSearchParams.TYPE,
                                "file-search", CoreSearchParams.INCLUDE_DELETED, false,
                                FileSearchParams.FILE_PROCESSING_STATE, FileProcessingState.allNotDeleted()));
                // Paging and loading are delegated to fileSearchLoader; the params above are
                // attached as defaults, not as a fixed override.
                return new PageSearchLoaderSearch(fileSearchLoader).withDefaultDynamicParams(defaultDynamicParams);
            }
        };
    }

    /**
     * Provide a {@link SearchFormFactory} for searching files.
     */
    @Bean
    public SearchFormFactory fileSearchTypeSearchFormFactory() {
        return new SearchFormFactory() {
            @Override
            public <PARAMS extends MapBackedParams> List<Form> createForms(@NonNull String searchType,
                                                                           @NonNull List<String> kinds,
                                                                           @NonNull List<String> subkinds,
                                                                           @NonNull PARAMS customParams,
                                                                           @NonNull Department ctx,
                                                                           @NonNull UserAuthentication currentAuth,
                                                                           @NonNull Locale locale) {
                // A single form is returned regardless of searchType, kinds or the custom params
                // given.
                List<Form> forms = new ArrayList<>();
                // Labels are message codes resolved later for the request locale.
                Form form = new Form("file-search", Texts.ofMessageCoded("hledani.kriteria"));
                // Full-text query field, capped at 40 characters, with the same message code
                // reused as its placeholder.
                form.addField(EditedProperty.createWithProperty(CoreSearchParams.Q,
                        Texts.ofMessageCoded("hledani.SearchFile"), TextValueEditor.getEmptyEditor().withMaxLength(40)
                                .withPlaceholder(Texts.ofMessageCoded("hledani.SearchFile"))));
                // Filename filter, also capped at 40 characters, with no label text of its own.
                form.addField(EditedProperty.createWithProperty(FileSearchParams.FILENAME,
                        TextValueEditor.getEmptyEditor().withMaxLength(40)));
                // Minimum size is in kilobytes; validation allows zero and positive numbers, so 0
                // means no lower bound beyond empty files.
                form.addField(EditedProperty.createWithProperty(FileSearchParams.MINIMAL_FILE_SIZE_KB,
                        NumberValueEditor.getEmptyEditor().withPositiveOrZeroOnlyValidation()));
                forms.add(form);
                return forms;
            }
        };
    }

    /**
     * Registers the file search factory, the viewable files converter and the file search form factory.
     */
    @Bean
    public CommandLineRunner fileSearchRegistrar() {
        // Spring Boot runs CommandLineRunner beans once after the context starts, so the shared
        // registries only learn about file search at that point, not during earlier bean creation.
        return args -> {
            // Calling fileSearchFactory() through the configuration proxy registers the singleton
            // bean, not a second copy.
            searchFactoryResolver.withStandardOrder(fileSearchFactory());
            // Makes IdentifiedFile results convertible in the STANDARD view format using the same
            // converter instance the file API uses.
            viewableItemsConverter.register(IdentifiedFile.class, ViewFormat.STANDARD,
                    filesToViewableFilesConverter());
            // The key "file-search" must equal the search type the factory matches on so the form
            // is looked up for that search.
            searchFormFactory.add("file-search", fileSearchTypeSearchFormFactory());
        };
    }

    /**
     * Provides an instance of {@link FileEditationRequest.FileEditationRequestDefaulter}, which fills in default values for file editation requests.
     */
    @Bean
    public TypedAuthenticatedContextualObjectModifier<FileEditationRequest> fileEditationRequestDefaulter() {
        // Registered as a typed modifier so FileEditationRequest objects can have defaults filled
        // using the current authentication and context.
        return new FileEditationRequest.FileEditationRequestDefaulter();
    }

    @Bean
    public Saver<IdentifiedFileSaveCommand, IdentifiedFile> securedPrimaryCoverSavingLoadedIdentifiedFileSaver() {
        return cmd -> {
            // throwIfCannot raises before the delegate runs, so a caller without FILES_MANAGE in
            // the command's department never reaches the save; the permission check uses the
            // command's own auth and ctx, not any ambient request state.
            securityManager.throwIfCannot(FileSecurityActions.FILES_MANAGE, cmd.currentAuth(), cmd.ctx());
            return primaryCoverSavingLoadedIdentifiedFileSaver.save(cmd);
        };
    }

}
