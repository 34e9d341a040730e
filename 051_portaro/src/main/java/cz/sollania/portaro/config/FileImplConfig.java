/*
 * Spring wiring for stored files, directories, per-department custom files and their caches, image
 * and PDF helpers, orphan-file cleanup and file permissions. Most savers and deleters are
 * decorator chains: a domain object is converted to a JPA entity, saved or deleted with a flush,
 * converted back, and then a cache is cleared by name or by the saved object. The custom-file
 * codebook is cached under the CustomFile name and built on the cached root custom directories;
 * the cleaners empty that cache when a changed file backs a custom file or lies under a root
 * custom directory. Scheduled jobs and a startup restore run only when the blob-dir switch
 * providers are true, and converters and permissions are registered once the application is ready.
 */
package cz.sollania.portaro.config;

import cz.sollania.portaro.appserver.mapping.MappingAppserverService;
import cz.sollania.portaro.commons.cache.AllCacheObjectIgnoringCleanerAdapter;
import cz.sollania.portaro.commons.cache.CacheCleaningDeleter;
import cz.sollania.portaro.commons.cache.CacheCleaningSaver;
import cz.sollania.portaro.commons.cache.CacheDeletableByObject;
import cz.sollania.portaro.commons.cache.CacheService;
import cz.sollania.portaro.commons.cache.GuavaTimedDynamicCache;
import cz.sollania.portaro.commons.cache.MultiCacheDeletableByObject;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.file.FileUtils;
import cz.sollania.portaro.commons.image.ExifRotatingImageResizer;
import cz.sollania.portaro.commons.image.ImageResizer;
import cz.sollania.portaro.commons.image.ImageResizerScalr;
import cz.sollania.portaro.commons.io.CachedFileDataStreamer;
import cz.sollania.portaro.commons.io.FallbackingFilesystemService;
import cz.sollania.portaro.commons.io.FileDataStreamer;
import cz.sollania.portaro.commons.io.FilesystemService;
import cz.sollania.portaro.commons.io.LocalFilesystemService;
import cz.sollania.portaro.commons.object.AndBooleanProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdAndByIdOptLoadable;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.CachedCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.commons.object.repo.PostConvertingSaver;
import cz.sollania.portaro.commons.object.repo.PreConvertingDeleter;
import cz.sollania.portaro.commons.object.repo.PreConvertingSaver;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.object.repo.TransactionalDeleter;
import cz.sollania.portaro.commons.object.repo.TransactionalSaver;
import cz.sollania.portaro.commons.pdf.PdfMerger;
import cz.sollania.portaro.commons.util.DateUtils;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.database.FlushingJpaDeleter;
import cz.sollania.portaro.database.FlushingJpaSaver;
import cz.sollania.portaro.database.IntegerValueDatabaseLoader;
import cz.sollania.portaro.databaseproperties.DatabaseProperties;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.file.FileAccessType;
import cz.sollania.portaro.file.FileConfig;
import cz.sollania.portaro.file.FileProcessingState;
import cz.sollania.portaro.file.FileSettingKeys;
import cz.sollania.portaro.file.FileStreamerConfig;
import cz.sollania.portaro.file.FilepathFileCreator;
import cz.sollania.portaro.file.FilepathFileFromEntityConverter;
import cz.sollania.portaro.file.FilepathFileToEntityConverter;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.file.IdentifiedFileEntity;
import cz.sollania.portaro.file.IdentifiedFileFromEntityConverter;
import cz.sollania.portaro.file.IdentifiedFileSpringDbSoftDeleter;
import cz.sollania.portaro.file.IdentifiedFileToEntityConverter;
import cz.sollania.portaro.file.ImageDownloader;
import cz.sollania.portaro.file.LoadedIdentifiedFileEntity;
import cz.sollania.portaro.file.LoadedIdentifiedFileFromEntityConverter;
import cz.sollania.portaro.file.LoadedIdentifiedFileJpaCreator;
import cz.sollania.portaro.file.LoadedIdentifiedFileSaver;
import cz.sollania.portaro.file.LoadedIdentifiedFileToEntityConverter;
import cz.sollania.portaro.file.RemoteFilesystemService;
import cz.sollania.portaro.file.StubFile;
import cz.sollania.portaro.file.clean.CleanupFilesPathSettingNullSetter;
import cz.sollania.portaro.file.clean.FileCleanupService;
import cz.sollania.portaro.file.clean.FilePathsLoader;
import cz.sollania.portaro.file.custom.CodebookDelegatingRootCustomDirectoryAccessor;
import cz.sollania.portaro.file.custom.CustomFile;
import cz.sollania.portaro.file.custom.CustomFileLoaderByFileLoader;
import cz.sollania.portaro.file.custom.CustomFileResourceContextualResolver;
import cz.sollania.portaro.file.custom.EntitiesToRootCustomDirectoriesConverter;
import cz.sollania.portaro.file.custom.HierarchyTraversingCustomFileLoader;
import cz.sollania.portaro.file.custom.ProvidedDepartmentCustomFileResourceProtocolResolver;
import cz.sollania.portaro.file.custom.RootCustomDirectory;
import cz.sollania.portaro.file.custom.RootCustomDirectoryAccessor;
import cz.sollania.portaro.file.custom.RootCustomDirectoryEntity;
import cz.sollania.portaro.file.custom.RootCustomDirectoryFromEntityConverter;
import cz.sollania.portaro.file.custom.RootCustomDirectoryToEntityConverter;
import cz.sollania.portaro.file.directory.Directory;
import cz.sollania.portaro.file.directory.DirectoryInsightLoader;
import cz.sollania.portaro.file.directory.DirectoryInsightLoaderByFileSearch;
import cz.sollania.portaro.file.directory.DirectoryLoader;
import cz.sollania.portaro.file.directory.ParentableDirectory;
import cz.sollania.portaro.file.directory.ParentableDirectoryCreator;
import cz.sollania.portaro.file.directory.ParentableDirectoryDeleter;
import cz.sollania.portaro.file.directory.ParentableDirectoryEntity;
import cz.sollania.portaro.file.directory.ParentableDirectoryFromEntityConverter;
import cz.sollania.portaro.file.directory.ParentableDirectoryToEntityConverter;
import cz.sollania.portaro.file.directory.ParentableDirectoryUpdater;
import cz.sollania.portaro.file.filecategory.FileCategory;
import cz.sollania.portaro.file.security.FileSecurityActions;
import cz.sollania.portaro.file.security.IdentifiedFileSaveCommand;
import cz.sollania.portaro.file.text.FileTextStreamerConfig;
import cz.sollania.portaro.view.web.stream.PdfByIdentifiedFilesMerger;
import cz.sollania.portaro.filter.Filter;
import cz.sollania.portaro.filter.FilterLoader;
import cz.sollania.portaro.filter.LazyFilter;
import cz.sollania.portaro.id.IDdFile;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.resource.ClasspathResourceContextualResolver;
import cz.sollania.portaro.resource.FirstMatchingResourceResolver;
import cz.sollania.portaro.resource.PrefixDispatchingResourceResolver;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.security.PermissionFactory;
import cz.sollania.portaro.security.PermissionRegistry;
import cz.sollania.portaro.security.PermissionResolver;
import cz.sollania.portaro.setting.CustomSetting;
import cz.sollania.portaro.setting.CustomSettingEntity;
import cz.sollania.portaro.setting.CustomSettingLoader;
import cz.sollania.portaro.setting.DelegatingValueCustomSettingSaver;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.tx.TransactionTemplateFactory;
import cz.sollania.portaro.user.matcher.WebAccess;
import cz.sollania.portaro.view.web.ImageResizerController;

import jakarta.persistence.EntityManager;
import jakarta.servlet.http.HttpServletRequest;

import java.time.Duration;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.event.EventListener;
import org.springframework.core.io.Resource;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.scheduling.annotation.Scheduled;

@Configuration
@Lazy
@Slf4j
@RequiredArgsConstructor
@Import({FileConfig.class, FileStreamerConfig.class, FileTextStreamerConfig.class})
public class FileImplConfig {

    // Lombok generates the constructor from these final fields, and @NonNull makes it reject a
    // null argument.
    @NonNull
    private final CacheService cacheService;
    @NonNull
    private final ByIdLoadable<Department, Integer> departmentLoader;
    @NonNull
    private final DepartmentAccessor departmentAccessor;
    @NonNull
    private final ImageDownloader imageDownloader;
    @NonNull
    private final PermissionRegistry permissionRegistry;
    @NonNull
    private final PermissionFactory permissionFactory;
    @NonNull
    private final FilterLoader filterLoader;
    // Read only by the web-access permission filters registered in registerPermissions, which
    // judge the request being served.
    @NonNull
    private final HttpServletRequest httpServletRequest;
    @NonNull
    private final CodebookLoaderBuilderFactory codebookLoaderBuilderFactory;
    @NonNull
    private final CachedCodebookAssembly codebookAssembler;
    @NonNull
    private final ConverterRegisterer converterRegisterer;
    @NonNull
    private final ConfigurableApplicationContext applicationContext;
    @NonNull
    private final Provider<Department> rootDepartmentProvider;
    @NonNull
    private final DirectoryLoader directoryLoader;
    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, IdentifiedFile> fileSearchLoader;
    @NonNull
    private final ByIdLoadable<IdentifiedFile, Long> identifiedFileLoader;
    @NonNull
    private final Codebook<FileAccessType, Integer> fileAccessTypeLoader;
    @NonNull
    private final Codebook<FileCategory, Integer> fileCategoryLoader;
    @NonNull
    private final FileDataStreamer fileDataStreamer;
    @NonNull
    private final EntityManager entityManager;
    @NonNull
    private final TransactionTemplateFactory defaultTransactionTemplateFactory;
    @NonNull
    private final NamedParameterJdbcOperations notAutoCommittingJdbcTemplate;
    @NonNull
    private final QueryFactory queryFactory;
    @NonNull
    private final DatabaseProperties databaseProperties;
    // This and blobDirDirectLoadEnabled must both be true before any of the scheduled cleanup or
    // startup restore work below runs.
    @NonNull
    private final Provider<@NonNull Boolean> blobDirEnabled;
    @NonNull
    private final LocalFilesystemService localFilesystemService;
    @NonNull
    private final SettingLoader settingLoader;
    @NonNull
    private final MappingAppserverService nonAuthorizingMappingAppserver;
    @NonNull
    private final Provider<@NonNull Boolean> blobDirDirectLoadEnabled;
    @NonNull
    private final Saver<CustomSetting<String>, CustomSettingEntity> customSettingSaver;
    @NonNull
    private final CustomSettingLoader customSettingLoader;
    @NonNull
    private final Provider<@NonNull Integer> rootDepartmentIdProvider;
    @NonNull
    private final Provider<LocalFilesystemService.@NonNull BlobDir> blobDirProvider;
    @NonNull
    private final NamedParameterJdbcOperations jdbcTemplate;
    // Extra switch checked only by deleteFilesFromToDeleteDirectory, on top of the two blob-dir
    // switches.
    @NonNull
    private final Provider<@NonNull Boolean> deleteFilesFromToDeleteEnabled;
    // Extra switch for restoreToDeleteFiles; that method writes "false" back through
    // restoreFilesFromToDeleteSaver once a restore succeeds.
    @NonNull
    private final Provider<@NonNull Boolean> restoreFilesFromToDeleteEnabled;

    // Also used by parentableDirectoryDeleter, which needs to know what a directory holds before
    // deleting it.
    @Bean
    public DirectoryInsightLoader directoryInsightLoader() {
        return new DirectoryInsightLoaderByFileSearch(directoryLoader, fileSearchLoader);
    }

    /**
     * File data without permission checks (for custom files like templates and styles), whole files up to 1 MB cached for a minute.
     */
    @Bean
    public FileDataStreamer cachedUnsecuredFileDataStreamer() {
        // The size limit is FileUtils.kBToB(1024), so only files up to 1024 kB are kept, and each
        // entry expires one minute after it is written.
        CachedFileDataStreamer bean = new CachedFileDataStreamer(fileDataStreamer, GuavaTimedDynamicCache.ofIdentified(Duration.ofMinutes(1), false), FileUtils.kBToB(1024));
        // Registered under the IdentifiedFile cache name, the same name whose cleaner
        // loadedIdentifiedFileSaver triggers, so a saved file's stale data can be dropped here
        // too.
        cacheService.registerCleaner(IdentifiedFile.class.getSimpleName(), bean);
        return bean;
    }

    @Bean
    public ImageResizerController imageResizerController() {
        return new ImageResizerController(imageDownloader, imageResizer());
    }

    @Bean
    public ImageResizer imageResizer() {
        return new ExifRotatingImageResizer(new ImageResizerScalr(true), false);
    }

    @Bean
    public PdfMerger pdfMerger() {
        return new PdfMerger();
    }

    @Bean
    public PdfByIdentifiedFilesMerger pdfByIdentifiedFilesMerger() {
        // Reads each file's data through the uncached, injected fileDataStreamer rather than the
        // cached unsecured one.
        return new PdfByIdentifiedFilesMerger(pdfMerger(), fileDataStreamer);
    }

    @Bean
    public ByIdAndByIdOptLoadable<CustomFile, String> hierarchyTraversingCustomFileLoader() {
        // Department lookup is combined with the cached custom-file codebook, so each lookup here
        // hits that cache.
        return new HierarchyTraversingCustomFileLoader(departmentLoader, departmentAccessor, customFileLoader());
    }

    @Bean
    public CachedCodebook<CustomFile, String> customFileLoader() {
        // Custom files are located by reading the root custom directories, then directories and a
        // file search within them.
        CustomFileLoaderByFileLoader bean = new CustomFileLoaderByFileLoader(rootCustomdirectoryLoader(), directoryLoader, fileSearchLoader);
        // The codebook is cached under the CustomFile name, which every cleaner in this class
        // deletes to drop stale custom files.
        CachedCodebook<CustomFile, String> codebook = codebookAssembler.createStaticCached(bean, CustomFile.class.getSimpleName());
        // Side effect of creating the bean: Spring resource loading gains a resolver that reads
        // custom files through this codebook, using the root department from
        // rootDepartmentProvider.
        applicationContext.addProtocolResolver(new ProvidedDepartmentCustomFileResourceProtocolResolver(codebook, fileDataStreamer, rootDepartmentProvider));
        return codebook;
    }

    @Bean
    public PrefixDispatchingResourceResolver<Department> prefixDispatchingResourceResolver() {
        // A location's prefix picks the resolver: "classpath:" goes to classpath resources,
        // "custom:" to custom files searched through the department hierarchy and streamed without
        // permission checks.
        return new PrefixDispatchingResourceResolver<Department>()
                .addResolver("classpath:", new ClasspathResourceContextualResolver())
                .addResolver("custom:", new CustomFileResourceContextualResolver(hierarchyTraversingCustomFileLoader(), fileDataStreamer));
    }

    @Bean
    public Function<List<String>, ? extends ContextualProvider<Department, @NonNull Resource>> firstMatchingResourceResolverFactory() {
        // Given a list of locations, the factory yields a per-department provider that uses the
        // first location that resolves, built in the fail-on-none-existing mode.
        return FirstMatchingResourceResolver.<Department>createFactoryForFailOnNoneExisting(prefixDispatchingResourceResolver());
    }
    
    @Bean
    public CacheDeletableByObject<IdentifiedFile> customFileCacheCleaner() {
        CachedCodebook<CustomFile, String> customFileCache = customFileLoader();
        // Scans every cached custom file and clears the whole custom-file cache on the first whose
        // file id matches the changed file's id; later matches are not looked at because one clear
        // already covers them. If nothing matches, the cache is left alone. The id is read from
        // the changed file first, so a file with a null id would fail here. The custom files are
        // cleared by their cache name, so the template list registered under it (a renamed
        // template changes it) is cleared too. A file moved among the custom files (into any
        // directory of a root custom directory, also one holding no custom file yet) becomes one,
        // so it clears them too.
        return (clearedFile) -> {
            // A null directory makes isAmongCustomFiles return false, so such a file is then
            // judged only by the id match in the loop below.
            if (isAmongCustomFiles(clearedFile.getDirectory())) {
                cacheService.deleteCache(CustomFile.class.getSimpleName());
                return;
            }
            // getAll reads the whole cached codebook, so each call costs one pass over all custom
            // files.
            for (CustomFile customFile : customFileCache.getAll()) {
                if (clearedFile.getId().equals(customFile.getFileId())) {
                    cacheService.deleteCache(CustomFile.class.getSimpleName());
                    return;
                }
            }
        };
    }

    @Bean
    public CacheDeletableByObject<IdentifiedFileSaveCommand> customLoadedFileCacheCleaner() {
        CachedCodebook<CustomFile, String> customFileCache = customFileLoader();
        // Same matching rule as customFileCacheCleaner, but keyed by the file inside the save
        // command, so a saved file that backs a custom file drops the stale custom-file cache. The
        // id is read from the custom file, as a new file (e.g. of a chunked upload) has none in
        // its command and backs no custom file yet; a file saved among the custom files (e.g. a
        // new style beside the others, or the first file of a new directory) becomes one, so it
        // drops the cache too.
        return (command) -> {
            // Checked first, so a file saved into a root custom directory or any of its
            // subdirectories clears the cache even when no cached custom file refers to it yet.
            if (isAmongCustomFiles(command.file().getDirectory())) {
                cacheService.deleteCache(CustomFile.class.getSimpleName());
                return;
            }
            for (CustomFile customFile : customFileCache.getAll()) {
                if (customFile.getFileId().equals(command.file().getId())) {
                    cacheService.deleteCache(CustomFile.class.getSimpleName());
                    return;
                }
            }
        };
    }

    /**
     * Whether the directory is a root custom directory of a department or lies (at any depth) in one.
     */
    private boolean isAmongCustomFiles(Directory directory) {
        // Ids of all root custom directories come from the cached codebook; the walk below climbs
        // from the given directory through its parents, loading each one by id. For example,
        // directory 7 with parent 3, whose parent is root custom directory 1, is checked as 7,
        // then 3, then 1, and returns true. The directory's own id is checked first, so a root
        // custom directory counts as among custom files, and a null directory or a chain ending
        // with no parent returns false.
        List<Integer> rootDirectoryIds = rootCustomdirectoryLoader().getAll().stream().map(root -> root.getDirectory().getId()).toList();
        for (Optional<Integer> id = Optional.ofNullable(directory).map(Directory::getId); id.isPresent(); id = directoryLoader.getById(id.get()).getParentDirectoryId()) {
            if (rootDirectoryIds.contains(id.get())) {
                return true;
            }
        }
        return false;
    }

    @Bean
    public Saver<RootCustomDirectory, RootCustomDirectory> rootCustomDirectorySaver() {
        // The saved entity is converted back with directoryLoader, and afterwards the
        // RootCustomDirectory cache is cleared, the name rootCustomdirectoryLoader caches under,
        // so the next read reloads the roots.
        return CacheCleaningSaver.fromGenericCleaner(
                new PostConvertingSaver<>(
                        new PreConvertingSaver<>(
                                new RootCustomDirectoryToEntityConverter(),
                                new FlushingJpaSaver<>(new SimpleJpaRepository<>(RootCustomDirectoryEntity.class, entityManager))
                        ),
                        new RootCustomDirectoryFromEntityConverter(directoryLoader)
                ),
                cacheService.createCleanerFor(RootCustomDirectory.class.getSimpleName())
        );
    }

    @Bean
    public Codebook<RootCustomDirectory, Integer> rootCustomdirectoryLoader() {
        // All entities are converted in one batch by EntitiesToRootCustomDirectoriesConverter and
        // kept in a static cache named RootCustomDirectory, which rootCustomDirectorySaver clears.
        return codebookLoaderBuilderFactory.create()
                .providedByJpa(RootCustomDirectoryEntity.class, "departmentId")
                .converted(new EntitiesToRootCustomDirectoriesConverter(directoryLoader))
                .staticCached(RootCustomDirectory.class.getSimpleName())
                .build();
    }

    @Bean
    public RootCustomDirectoryAccessor rootCustomDirectoryAccessor() {
        // Every access delegates to the cached codebook, so it sees the roots as of the last cache
        // clear.
        return new CodebookDelegatingRootCustomDirectoryAccessor(rootCustomdirectoryLoader());
    }

    @Bean
    public Deleter<IDdFile> pureIdentifiedFileDeleter() {
        // Files are soft deleted through the non-auto-committing template, so the delete commits
        // only with the caller's transaction. The custom files (and the template list cleared
        // under their name) are cleared, as a deleted file may have been one of them.
        return new CacheCleaningDeleter<>(new IdentifiedFileSpringDbSoftDeleter(notAutoCommittingJdbcTemplate, queryFactory),
                cacheService.createCleanerFor(CustomFile.class.getSimpleName()));
    }
    
    @Bean
    public Saver<IdentifiedFile, IdentifiedFile> identifiedFileSaver() {
        // A file's header (its name, file name, directory) saved without its data, e.g. a renamed
        // file, drops the custom-file cache when the file backs a custom file.
        return CacheCleaningSaver.fromObjectCleaner(new PostConvertingSaver<>(
                new PreConvertingSaver<>(
                        new IdentifiedFileToEntityConverter(),
                        new FlushingJpaSaver<>(new SimpleJpaRepository<>(IdentifiedFileEntity.class, entityManager))
                ),
                new IdentifiedFileFromEntityConverter(fileCategoryLoader, directoryLoader, fileAccessTypeLoader)
        ), customFileCacheCleaner());
    }

    @Bean
    public Saver<IdentifiedFileSaveCommand, IdentifiedFile> loadedIdentifiedFileSaver() {
        // Two cleaners run for each saved command: the per-file custom-file check, and an adapter
        // that ignores the object and always clears the IdentifiedFile cache, the name the cached
        // unsecured streamer is registered under.
        MultiCacheDeletableByObject<IdentifiedFileSaveCommand> cacheCleaner = new MultiCacheDeletableByObject<>(
                List.of(customLoadedFileCacheCleaner(), new AllCacheObjectIgnoringCleanerAdapter(cacheService.createCleanerFor(IdentifiedFile.class.getSimpleName())))
        );
        // LoadedIdentifiedFileSaver receives both storage routes, the blob-dir switch, the JPA
        // creator, the filepath creator and identifiedFileSaver for the file header.
        return CacheCleaningSaver.fromObjectCleaner(
                new LoadedIdentifiedFileSaver(
                        defaultTransactionTemplateFactory.get(),
                        blobDirEnabled,
                        new LoadedIdentifiedFileJpaCreator(
                                Provider.of(IntegerValueDatabaseLoader.ofSequenceValueDbDependent(
                                        "seq_fulltext", "fulltext_soubory_id_fulltext_seq",
                                        notAutoCommittingJdbcTemplate, queryFactory, databaseProperties
                                )),
                                defaultTransactionTemplateFactory.get(),
                                new PostConvertingSaver<>(
                                        new PreConvertingSaver<>(
                                                new LoadedIdentifiedFileToEntityConverter(),
                                                new FlushingJpaSaver<>(new SimpleJpaRepository<>(LoadedIdentifiedFileEntity.class, entityManager))
                                        ),
                                        new LoadedIdentifiedFileFromEntityConverter(fileCategoryLoader, directoryLoader, fileAccessTypeLoader)
                                )),
                        fallbackingFilesystemService(),
                        localFilesystemService,
                        filepathFileCreator(),
                        identifiedFileSaver()),
                cacheCleaner);
    }

    @Bean
    public FilepathFileCreator filepathFileCreator() {
        // Unlike the JPA creator in loadedIdentifiedFileSaver, the entity-to-file conversion here
        // also gets the local filesystem service and the blobDirDirectLoadEnabled switch.
        return new FilepathFileCreator(
                Provider.of(IntegerValueDatabaseLoader.ofSequenceValueDbDependent(
                        "seq_fulltext", "fulltext_soubory_id_fulltext_seq",
                        notAutoCommittingJdbcTemplate, queryFactory, databaseProperties
                )),
                defaultTransactionTemplateFactory.get(),
                new PostConvertingSaver<>(
                        new PreConvertingSaver<>(
                                new FilepathFileToEntityConverter(),
                                new FlushingJpaSaver<>(new SimpleJpaRepository<>(LoadedIdentifiedFileEntity.class, entityManager))
                        ),
                        new FilepathFileFromEntityConverter(fileCategoryLoader, directoryLoader, fileAccessTypeLoader, localFilesystemService, blobDirDirectLoadEnabled)
                )
        );
    }

    @Bean
    public Saver<ParentableDirectory, ParentableDirectory> directorySaver() {
        // Custom files are named by the subdirectories holding them, so a renamed or moved
        // directory clears the custom files (and the template list cleared under their name).
        return CacheCleaningSaver.fromGenericCleaner(new PostConvertingSaver<>(
                new PreConvertingSaver<>(
                        new ParentableDirectoryToEntityConverter(),
                        new FlushingJpaSaver<>(new SimpleJpaRepository<>(ParentableDirectoryEntity.class, entityManager))
                ),
                new ParentableDirectoryFromEntityConverter(fileAccessTypeLoader)
        ), cacheService.createCleanerFor(CustomFile.class.getSimpleName())).afterTransactionCommit();
    }

    @Bean
    public ParentableDirectoryCreator parentableDirectoryCreator() {
        // Directory ids come from a separate sequence pair from file ids; creator and updater both
        // save through directorySaver, so both clear the custom files.
        return new ParentableDirectoryCreator(
                Provider.of(IntegerValueDatabaseLoader.ofSequenceValueDbDependent(
                        "seq_fulltext_skupiny", "fulltext_skupiny_id_fulltext_skupiny_seq",
                        notAutoCommittingJdbcTemplate, queryFactory, databaseProperties
                )),
                directorySaver(),
                defaultTransactionTemplateFactory.get()
        );
    }

    @Bean
    public ParentableDirectoryUpdater parentableDirectoryUpdater() {
        return new ParentableDirectoryUpdater(directorySaver(), defaultTransactionTemplateFactory.get());
    }

    @Bean
    public Deleter<ParentableDirectory> pureParentableDirectoryDeleter() {
        // Only converts and deletes with a flush; it opens no transaction and clears no cache,
        // which parentableDirectoryDeleter adds around it.
        return new PreConvertingDeleter<>(
                new ParentableDirectoryToEntityConverter(),
                new FlushingJpaDeleter<>(new SimpleJpaRepository<>(ParentableDirectoryEntity.class, entityManager))
        );
    }

    @Bean
    public Deleter<ParentableDirectory> parentableDirectoryDeleter() {
        // Layers from outside in: a transaction, then clearing of the Record cache, then
        // ParentableDirectoryDeleter, which uses the insight loader and the non-auto-committing
        // template, so its statements commit or roll back with that transaction.
        return new TransactionalDeleter<>(
                new CacheCleaningDeleter<>(new ParentableDirectoryDeleter(
                    pureParentableDirectoryDeleter(),
                    directoryInsightLoader(),
                    notAutoCommittingJdbcTemplate, queryFactory
                ), cacheService.createCleanerFor(Record.class.getSimpleName())),
                defaultTransactionTemplateFactory.get()
        );
    }

    @Bean
    public FilesystemService fallbackingFilesystemService() {
        // The two root settings are joined with AND into the single switch between the local
        // filesystem service and the remote one reached through the appserver mapping.
        return new FallbackingFilesystemService(
                AndBooleanProvider.of(
                        settingLoader.getOnRootProvider(FileSettingKeys.BLOB_DIR_ENABLED),
                        settingLoader.getOnRootProvider(FileSettingKeys.PORTARO_BLOB_DIR_FILES_DIRECT_LOAD)
                ),
                localFilesystemService,
                new RemoteFilesystemService(nonAuthorizingMappingAppserver)
        );
    }

    @Bean
    public Provider<@NullableNotBlank String> cleanUpFilesLastPathProvider() {
        // Holds where an unfinished cleanup run stopped; a null or empty value means no run is in
        // progress, as cleanupOrphanFiles checks.
        return settingLoader.getOnRootProvider(FileSettingKeys.CLEAN_UP_FILES_LAST_PATH);
    }

    @Bean
    public FileCleanupService fileCleanupService() {
        // The service reads the stored path to resume, records progress through
        // cleanUpFilesSettingSaver and clears the path through the null setter.
        return new FileCleanupService(
                cleanUpFilesLastPathProvider(),
                cleanupFilesPathSettingNullSetter(),
                blobDirProvider,
                localFilesystemService,
                filePathsLoader(),
                cleanUpFilesSettingSaver()
        );
    }

    @Bean
    public FilePathsLoader filePathsLoader() {
        return new FilePathsLoader(jdbcTemplate, queryFactory, databaseProperties);
    }

    @Bean
    public Saver<String, String> cleanUpFilesSettingSaver() {
        // Stores the value as the root department's CLEAN_UP_FILES_LAST_PATH custom setting, each
        // save in its own transaction.
        return new TransactionalSaver<>(
                new DelegatingValueCustomSettingSaver(
                        customSettingSaver,
                        FileSettingKeys.CLEAN_UP_FILES_LAST_PATH,
                        rootDepartmentIdProvider,
                        customSettingLoader
                ),
                defaultTransactionTemplateFactory.get()
        );
    }

    @Bean
    public Saver<String, String> restoreFilesFromToDeleteSaver() {
        // Same setting saver for RESTORE_FILES_FROM_TO_DELETE_ENABLED; restoreToDeleteFiles writes
        // "false" through it so a restore runs only once per enablement.
        return new TransactionalSaver<>(
                new DelegatingValueCustomSettingSaver(
                        customSettingSaver,
                        FileSettingKeys.RESTORE_FILES_FROM_TO_DELETE_ENABLED,
                        rootDepartmentIdProvider,
                        customSettingLoader
                ),
                defaultTransactionTemplateFactory.get()
        );
    }

    @Bean
    public CleanupFilesPathSettingNullSetter cleanupFilesPathSettingNullSetter() {
        // Writes to the same setting as cleanUpFilesSettingSaver but without the
        // TransactionalSaver wrapper.
        return new CleanupFilesPathSettingNullSetter(
                customSettingSaver,
                FileSettingKeys.CLEAN_UP_FILES_LAST_PATH,
                rootDepartmentIdProvider,
                customSettingLoader
        );
    }

    // Spring cron fields are second, minute, hour, day of month, month, day of week, so this fires
    // daily at 01:00.
    @Scheduled(cron = "0 0 1 * * ?")
    public void cleanupOrphanFiles() {
        if (blobDirEnabled.get() && blobDirDirectLoadEnabled.get()) {
            String lastPath = cleanUpFilesLastPathProvider().get();
            // a new run starts only on the first day of the month, an unfinished one continues daily
            if (StringUtil.isNullOrEmpty(lastPath) && !DateUtils.isFirstDayOfMonth()) {
                return;
            }
            fileCleanupService().cleanupFiles();
        }
    }

    @SneakyThrows
    @Scheduled(cron = "0 0 1 15 * ?")
    public void deleteFilesFromToDeleteDirectory() {
        if (blobDirEnabled.get() && blobDirDirectLoadEnabled.get() && deleteFilesFromToDeleteEnabled.get()) {
            localFilesystemService.deleteFilesFromToDeleteDir();
        }
    }

    @EventListener(ApplicationReadyEvent.class)
    public void restoreToDeleteFiles() {
        try {
            // All three switches must be true; if the restore throws, "false" is never written, so
            // the next startup tries again.
            if (blobDirEnabled.get() && blobDirDirectLoadEnabled.get() && restoreFilesFromToDeleteEnabled.get()) {
                fileCleanupService().restoreToDeleteFiles();
                restoreFilesFromToDeleteSaver().save("false");
            }
        } catch (Exception e) {
            // Any failure is logged as a warning and swallowed, so the application keeps starting.
            log.warn("Unable to restore files from to-delete directory.", e);
        }
    }

    @EventListener(ApplicationReadyEvent.class)
    public void registerConverters() {
        // Each registration maps an id type to a loader for one class; IDdFile is built directly
        // as a StubFile from its id without a database read.
        converterRegisterer.registerForIntegerId(Directory.class, directoryLoader)
                .registerForLongId(IDdFile.class, StubFile::new)
                .registerForLongId(IdentifiedFile.class, identifiedFileLoader)
                .registerForIntegerId(FileAccessType.class, fileAccessTypeLoader)
                .registerForIntegerId(FileCategory.class, fileCategoryLoader)
                .registerForIntegerId(FileProcessingState.class, FileProcessingState.CODEBOOK)
                .registerForIntegerId(ParentableDirectory.class, directoryLoader)
                // JSON reads a directory and an access type by their numbers or, as the directory edit form writes them back, by their objects' ids
                .registerForStringId(FileAccessType.class, id -> fileAccessTypeLoader.getById(Integer.valueOf(id)))
                .registerForStringId(ParentableDirectory.class, id -> directoryLoader.getById(Integer.valueOf(id)));
    }

    @EventListener(ApplicationReadyEvent.class)
    public void registerPermissions() {
        // The show, thumbnail and export actions each get their own LazyFilter with a fixed id
        // read through filterLoader.
        Filter<WebAccess<IdentifiedFile>> showFilter = new LazyFilter<>(1, filterLoader);
        Filter<WebAccess<IdentifiedFile>> showThumbnailFilter = new LazyFilter<>(5, filterLoader);
        Filter<WebAccess<IdentifiedFile>> exportFilter = new LazyFilter<>(2, filterLoader);

        // Managing files needs edit permission, while listing files is always allowed.
        permissionRegistry.add(FileSecurityActions.FILES_MANAGE, permissionFactory.edit());
        permissionRegistry.add(FileSecurityActions.FILES_SHOW, PermissionResolver.allowing());
        // A single file, its thumbnail or its export is allowed either by edit permission, checked
        // without the file as subject, or by that action's web-access filter applied to the
        // current request.
        permissionRegistry.add(FileSecurityActions.FILE_SHOW, PermissionResolver.or(PermissionResolver.withoutSubject(permissionFactory.edit()), permissionFactory.webAccessFilter(showFilter, httpServletRequest)));
        permissionRegistry.add(FileSecurityActions.THUMBNAIL_SHOW, PermissionResolver.or(PermissionResolver.withoutSubject(permissionFactory.edit()), permissionFactory.webAccessFilter(showThumbnailFilter, httpServletRequest)));
        permissionRegistry.add(FileSecurityActions.FILE_EXPORT, PermissionResolver.or(PermissionResolver.withoutSubject(permissionFactory.edit()), permissionFactory.webAccessFilter(exportFilter, httpServletRequest)));
    }
}
