/*
 * Spring configuration that wires the record-cover subsystem: loading covers from local fallbacks
 * and web services, searching in batches for missing covers on a nightly schedule, transferring
 * covers between records, and saving records with file attachments behind a permission check. Bean
 * methods call one another, for example coverService uses fallbackCoverLoader, allWebCoverLoader
 * and recordWithAttachmentSaver. Because the class is a @Configuration, Spring proxies those calls
 * by default, so each call returns the container's single instance rather than a new object. With
 * @Lazy, each bean is built only when something first asks for it.
 */
package cz.sollania.portaro.config;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.ThisThreadAuthenticatingContextualRunner;
import cz.sollania.portaro.business.consume.MultipleItemsConsumer;
import cz.sollania.portaro.commons.cache.CacheService;
import cz.sollania.portaro.commons.convert.ListToModifiedListConverter;
import cz.sollania.portaro.commons.io.FileDataStreamer;
import cz.sollania.portaro.commons.io.NoopFailoverer;
import cz.sollania.portaro.commons.object.ConvertingCachingProvider;
import cz.sollania.portaro.commons.object.FilteredList;
import cz.sollania.portaro.commons.object.ProvidedProxiedList;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.SimpleTransferer;
import cz.sollania.portaro.commons.object.filter.WhitelistObjectFilter;
import cz.sollania.portaro.commons.object.repo.ByIdOptLoadable;
import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.commons.object.repo.GenericHookableSaver;
import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.obalkyknih.ObalkyknihSettingKeys;
import cz.sollania.portaro.file.FileAccessType;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.file.ImageDownloader;
import cz.sollania.portaro.file.custom.CustomFile;
import cz.sollania.portaro.file.directory.ParentableDirectoryCreator;
import cz.sollania.portaro.file.security.FileSecurityActions;
import cz.sollania.portaro.file.security.IdentifiedFileSaveCommand;
import cz.sollania.portaro.id.IDdFile;
import cz.sollania.portaro.logging.Logged;
import cz.sollania.portaro.record.RecordEntity;
import cz.sollania.portaro.record.RecordSettingKeys;
import cz.sollania.portaro.record.file.RecordWithAttachmentSaveCommand;
import cz.sollania.portaro.record.file.RecordWithAttachmentSaver;
import cz.sollania.portaro.record.file.cover.BatchCoverImporter;
import cz.sollania.portaro.record.file.cover.CoverDownloader;
import cz.sollania.portaro.record.file.cover.CoverFactory;
import cz.sollania.portaro.record.file.cover.CoverLoader;
import cz.sollania.portaro.record.file.cover.CoverLoaderCustomFileTemplateByFond;
import cz.sollania.portaro.record.file.cover.CoverSearchManager;
import cz.sollania.portaro.record.file.cover.CoverService;
import cz.sollania.portaro.record.file.cover.CoversToSearchLoader;
import cz.sollania.portaro.record.file.cover.CoversTransferService;
import cz.sollania.portaro.record.file.cover.FailoveredCoverDownloader;
import cz.sollania.portaro.record.file.cover.GoogleBooksCoverLoader;
import cz.sollania.portaro.record.file.cover.MultiLoaderCoverLoader;
import cz.sollania.portaro.record.file.cover.NamedCoverLoader;
import cz.sollania.portaro.record.file.cover.NamesByFondMapCoverLoaderClasspathFile;
import cz.sollania.portaro.record.file.cover.OpenLibraryCoverLoader;
import cz.sollania.portaro.record.file.cover.SpringDbCoversToSearchLoader;
import cz.sollania.portaro.record.file.cover.SpringDbUnfoundCoverDeleter;
import cz.sollania.portaro.record.file.cover.SpringDbUnfoundCoverSaver;
import cz.sollania.portaro.record.file.cover.UnfoundCoverDeleter;
import cz.sollania.portaro.record.file.cover.UnfoundCoverSaver;
import cz.sollania.portaro.security.crud.SecuredAuthCommandSaver;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.tx.TransactionTemplateFactory;
import cz.sollania.portaro.user.User;

import java.beans.ConstructorProperties;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.web.client.RestOperations;

@Slf4j
@Configuration
@Lazy
@RequiredArgsConstructor(onConstructor=@__(@ConstructorProperties({"hierarchyTraversingCustomFileLoader", "rest", "securedFileThumbnailDataStreamer", "cacheService", "settingLoader", "identifiedFileDeleter", "rootDepartmentProvider"
		, "jdbcTemplate", "queryFactory", "executorService", "richRecordLoader", "nonDetailedDocumentByKindedIdLoader", "authenticationHolder", "portaroUserProvider", "imageDownloader", "obalkyknihCoverLoader", "defaultTransactionTemplateFactory"
		, "readonlyTransactionTemplateFactory", "coverFactory", "securityManager", "recordHeaderSaver", "defaultFileAccessTypeProvider", "parentableDirectoryCreator", "loadedIdentifiedFileSaver", "notAutoCommittingJdbcTemplate", "saveTransactionAuthenticator"})))
public class AttachmentConfig {
	
	@NonNull private final ByIdOptLoadable<CustomFile, String> hierarchyTraversingCustomFileLoader;
	@NonNull private final RestOperations rest;
	@NonNull private final FileDataStreamer securedFileThumbnailDataStreamer;
	@NonNull private final CacheService cacheService;
	@NonNull private final SettingLoader settingLoader;
	@NonNull private final Deleter<IDdFile> identifiedFileDeleter;
	@NonNull private final Provider<@NonNull Department> rootDepartmentProvider;
	// Used by the cover-search loader and the unfound-cover saver and deleter, while
	// notAutoCommittingJdbcTemplate below goes only to the record-with-attachment saver.
	@NonNull private final NamedParameterJdbcOperations jdbcTemplate;
	@NonNull private final QueryFactory queryFactory;
	@NonNull private final ExecutorService executorService;
	@NonNull private final IdAndIdsLoadable<cz.sollania.portaro.record.Record, UUID> richRecordLoader;
	@NonNull private final IdAndIdsLoadable<cz.sollania.portaro.record.Record, Integer> nonDetailedDocumentByKindedIdLoader;
	@NonNull private final AuthenticationHolder authenticationHolder;
	@NonNull private final Provider<User> portaroUserProvider;
	@NonNull private final ImageDownloader imageDownloader;
	@NonNull private final NamedCoverLoader obalkyknihCoverLoader;
	@NonNull private final TransactionTemplateFactory defaultTransactionTemplateFactory;
	@NonNull private final TransactionTemplateFactory readonlyTransactionTemplateFactory;
	@NonNull private final CoverFactory coverFactory;
	@NonNull private final cz.sollania.portaro.security.SecurityManager securityManager;
	@NonNull private final Saver<cz.sollania.portaro.record.Record, RecordEntity> recordHeaderSaver;
	@NonNull private final Provider<@NonNull FileAccessType> defaultFileAccessTypeProvider;
	@NonNull private final ParentableDirectoryCreator parentableDirectoryCreator;
	@NonNull private final Saver<IdentifiedFileSaveCommand, IdentifiedFile> loadedIdentifiedFileSaver;
	@NonNull private final NamedParameterJdbcOperations notAutoCommittingJdbcTemplate;

	// Attached as a pre-hook to recordWithAttachmentSaver, so it runs before each save made
	// through that bean.
	@NonNull private final Runnable saveTransactionAuthenticator;

	@Bean
	public CoverService coverService() {
		// Forbidden records and statuses come from department-scoped providers here, whereas
		// vyhledavaneObalkyDokumentuLoader reads the forbidden statuses from the root only; the
		// transaction template is taken once, when the bean is created.
		return new CoverService(securedFileThumbnailDataStreamer, fallbackCoverLoader(), allWebCoverLoader(), recordWithAttachmentSaver(), identifiedFileDeleter, securityManager, defaultTransactionTemplateFactory.get(), settingLoader.getDepartmentedProvider(RecordSettingKeys.FORBIDDEN_RECORDS), settingLoader.getDepartmentedProvider(RecordSettingKeys.FORBIDDEN_RECORD_STATUSES));
	}

	@Bean
	public CoverLoader fallbackCoverLoader() {
		// Looks for a custom file named from the template under "design", with {fond} filled in
		// per record; if that yields nothing, the built-in classpath images below are the second
		// choice, in the order given to MultiLoaderCoverLoader.
		final CoverLoaderCustomFileTemplateByFond customCoversLoader = new CoverLoaderCustomFileTemplateByFond(hierarchyTraversingCustomFileLoader, securedFileThumbnailDataStreamer, "design", "default_cover_{fond}.png");
		final NamesByFondMapCoverLoaderClasspathFile builtInCoversLoader = new NamesByFondMapCoverLoaderClasspathFile(coverFactory, "resources/img/covers/{name}.png", settingLoader.getOnRootProvider(SettingKeys.BUILT_IN_COVERS_BY_FONDS), "book");
		// The built-in loader's fond-to-name map comes from a root setting, so it is registered as
		// a cleaner so that cache clean-up also reaches it.
		cacheService.registerCleaner(builtInCoversLoader);
		final MultiLoaderCoverLoader multiLoader = new MultiLoaderCoverLoader("LocalDatabase", customCoversLoader, builtInCoversLoader);
		// Errors here propagate to the caller, unlike allWebCoverLoader, which sets this to false
		// for the web services.
		multiLoader.setThrowExceptions(true);
		return multiLoader; 
	}

	@Bean
	public CoverDownloader coverDownloader() {
		// With NoopFailoverer, a failed download gets no second attempt through another route.
		return new FailoveredCoverDownloader(imageDownloader, new NoopFailoverer(), coverFactory);
	}

	@Bean
	public List<NamedCoverLoader> webCoverLoaders() {
		// Keeps only the loaders whose getServiceName is in the root SERVICES setting, in the
		// fixed order obalkyknih, OpenLibrary, Google Books; both web loaders share the one
		// coverDownloader bean.
		return new FilteredList<>(List.of(obalkyknihCoverLoader, new OpenLibraryCoverLoader(coverDownloader()), new GoogleBooksCoverLoader(rest, coverDownloader())),
				new WhitelistObjectFilter<>(settingLoader.getOnRootProvidedList(SettingKeys.SERVICES), NamedCoverLoader::getServiceName));
	}

	@Bean
	public Provider<List<BatchCoverImporter>> coverImporters() {
		// Copies the filtered web loaders and wraps each one in a BatchCoverImporter that saves
		// found covers and records unfound ones; the converted list is cached by the provider and
		// not rebuilt on every get.
		return ConvertingCachingProvider.of(() -> new ArrayList<>(webCoverLoaders()), new ListToModifiedListConverter<>(c -> new BatchCoverImporter(c, recordWithAttachmentSaver(), unfoundCoverSaver(), defaultTransactionTemplateFactory.get())));
	}

	@Bean
	public CoverLoader allWebCoverLoader() {
		final Provider<Boolean> obalkyKnihEnabledProvider = settingLoader.getOnRootProvider(ObalkyknihSettingKeys.OBALKYKNIH_ENABLED);
		// The provider is consulted through ProvidedProxiedList, so the order follows the current
		// obalkyknih-enabled setting rather than the value read at startup.
		final ProvidedProxiedList<NamedCoverLoader> webCoverLoaders = new ProvidedProxiedList<>((Provider<List<NamedCoverLoader>>) () -> {
			// when enabled, obalkyknih is asked first
			if (obalkyKnihEnabledProvider.get()) {
				final List<NamedCoverLoader> loaders = new ArrayList<>(webCoverLoaders());
				// Removing before addFirst keeps obalkyknih from appearing twice; if the whitelist
				// had dropped it, remove does nothing and addFirst still adds it. For example,
				// with only Google Books whitelisted and obalkyknih enabled, the result is
				// [obalkyknih, Google Books].
				loaders.remove(obalkyknihCoverLoader);
				loaders.addFirst(obalkyknihCoverLoader);
				return loaders;
			}

			return webCoverLoaders();
		});

		// Unlike the fallback chain, failures of one web service are not thrown here.
		final MultiLoaderCoverLoader multiLoader = new MultiLoaderCoverLoader("AllWebCoverLoaders", webCoverLoaders);
		multiLoader.setThrowExceptions(false);
		return multiLoader;
	}

	@Bean
	public CoversToSearchLoader vyhledavaneObalkyDokumentuLoader() {
		// Supplies the records whose covers the nightly search should look for, skipping records
		// in the root-level forbidden statuses.
		return new SpringDbCoversToSearchLoader(jdbcTemplate, queryFactory, richRecordLoader, settingLoader.getOnRootProvidedList(RecordSettingKeys.FORBIDDEN_RECORD_STATUSES));
	}

	@Bean
	public UnfoundCoverDeleter unfoundCoverDeleter() {
		return new SpringDbUnfoundCoverDeleter(jdbcTemplate, queryFactory);
	}

	@Bean
	public CoverSearchManager coverSearchManager() {
		// Runs with read-only transactions; saving happens inside each BatchCoverImporter, which
		// holds its own default transaction template.
		return new CoverSearchManager(coverImporters(), vyhledavaneObalkyDokumentuLoader(), unfoundCoverDeleter(), executorService, readonlyTransactionTemplateFactory.get());
	}

	// Spring cron fields run second, minute, hour, so this fires every day at 20:00:00 server
	// time.
	@Logged
	@Scheduled(cron = "0 0 20 * * *")
	public void startCoverSearchingCron() {
		// Goes through the coverSearchingRunner bean so that the search runs with the thread
		// authenticated.
		coverSearchingRunner().accept(rootDepartmentProvider.get());
	}

	@Bean
	public Consumer<Department> coverSearchingRunner() {
		// Authenticates the current thread as the user from portaroUserProvider before starting
		// the search; the first argument to startCoverSearching is the root department, fetched
		// again at run time.
		return new ThisThreadAuthenticatingContextualRunner<>(authenticationHolder, portaroUserProvider, c -> coverSearchManager().startCoverSearching(rootDepartmentProvider.get(), c));
	}

	@Bean
	public UnfoundCoverSaver unfoundCoverSaver() {
		// Used by each BatchCoverImporter to store covers that were not found, which
		// unfoundCoverDeleter later removes.
		return new SpringDbUnfoundCoverSaver(jdbcTemplate, queryFactory);
	}

	@Bean
	public CoversTransferService coversTransferService() {
		// Loads target records by their kinded integer id and sends the transferred covers through
		// recordWithAttachmentSaver, so the same permission check and pre-hook apply.
		return new CoversTransferService(new SimpleTransferer(), new MultipleItemsConsumer(recordWithAttachmentSaver(), true), nonDetailedDocumentByKindedIdLoader, coverFactory);
	}

	@Bean
	public Saver<RecordWithAttachmentSaveCommand, IdentifiedFile> recordWithAttachmentSaver() {
		// The delegate takes the default transaction template once and also gets the
		// non-auto-committing JDBC template, so its writes share the transaction that the template
		// opens.
		final RecordWithAttachmentSaver delegate = new RecordWithAttachmentSaver(recordHeaderSaver, loadedIdentifiedFileSaver, defaultFileAccessTypeProvider, parentableDirectoryCreator, notAutoCommittingJdbcTemplate, queryFactory, defaultTransactionTemplateFactory.get());
		// Callers reach the delegate only through the FILES_MANAGE permission check; the
		// authenticator hook is added on the outer GenericHookableSaver, outside that check.
		return new GenericHookableSaver<>(new SecuredAuthCommandSaver<>(delegate, FileSecurityActions.FILES_MANAGE, securityManager))
				.addPreHook(saveTransactionAuthenticator);
	}
}
