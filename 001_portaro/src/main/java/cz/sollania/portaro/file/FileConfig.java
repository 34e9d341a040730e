/*
 * Spring configuration wiring the file module: cached code books for access types and categories
 * built from JPA entities, a directory loader, a JPA file loader, and a file search that finds ids
 * by SQL and then loads the files. It also exposes setting-backed providers for the blob directory
 * and file clean-up flags. Beans call one another's factory methods; in a @Configuration class
 * Spring routes these calls to the single bean instance, so every consumer shares the same
 * loaders.
 */
package cz.sollania.portaro.file;

import cz.sollania.portaro.commons.io.LocalFilesystemService;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.FilteredAllValuesProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.config.CodebookLoaderBuilderFactory;
import cz.sollania.portaro.file.directory.SpringDbDirectoryLoader;
import cz.sollania.portaro.file.filecategory.AllValuesProvidedFileCategoryBySystemTypeLoader;
import cz.sollania.portaro.file.filecategory.FileCategory;
import cz.sollania.portaro.file.filecategory.FileCategoryBySystemTypeLoader;
import cz.sollania.portaro.file.filecategory.FileCategoryEntity;
import cz.sollania.portaro.file.filecategory.FileCategorySystemType;
import cz.sollania.portaro.id.IDdFile;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.ParameterizedSearchLoaderImpl;
import cz.sollania.portaro.search.ResultConvertingPageSearchLoader;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.sql.generator.QueryFactory;

import jakarta.persistence.EntityManager;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import java.util.function.Function;

/**
 * Číselníky souborů, adresáře, načítání a hledání souborů a úložiště souborů v adresáři blobů.
 */
@Configuration
@RequiredArgsConstructor
public class FileConfig {

    @NonNull
    private final CodebookLoaderBuilderFactory codebookLoaderBuilderFactory;
    @NonNull
    private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull
    private final NamedParameterJdbcOperations notAutoCommittingJdbcTemplate;
    @NonNull
    private final QueryFactory queryFactory;
    @NonNull
    private final EntityManager entityManager;
    @NonNull
    private final SettingLoader settingLoader;

    @Bean
    public Codebook<FileAccessType, Integer> fileAccessTypeLoader() {
        // Each entity row is converted to a FileAccessType, and the result is cached under the
        // name "FileAccessType".
        return codebookLoaderBuilderFactory.create()
                .providedByJpa(FileAccessTypeEntity.class)
                .convertedEachBy(entity -> new FileAccessType(entity.getId(), entity.getName()))
                .staticCached(FileAccessType.class.getSimpleName())
                .build();
    }

    @Bean
    public Codebook<FileCategory, Integer> fileCategoryLoader() {
        // A null system type stays null; any other value must equal a FileCategorySystemType
        // constant name exactly, or valueOf throws IllegalArgumentException.
        return codebookLoaderBuilderFactory.create()
                .providedByJpa(FileCategoryEntity.class, "id")
                .convertedEachBy(entity -> new FileCategory(entity.getId(), entity.getName(), entity.getSystemType() == null ? null : FileCategorySystemType.valueOf(entity.getSystemType()), entity.isEnabled()))
                .staticCached(FileCategory.class.getSimpleName())
                .build();
    }

    /**
     * Kategorie, které lze zvolit v editaci (def_typ_fulltext.je_povol).
     */
    @Bean
    public AllValuesProvider<FileCategory> allowedFileCategoryLoader() {
        // Filters the full category code book by the enabled flag, so disabled categories can
        // still be loaded by id through fileCategoryLoader but are left out of this list.
        return new FilteredAllValuesProvider<>(fileCategoryLoader(), FileCategory::isEnabled);
    }

    @Bean
    public FileCategoryBySystemTypeLoader fileCategoryBySystemTypeLoader() {
        return new AllValuesProvidedFileCategoryBySystemTypeLoader(fileCategoryLoader());
    }

    /**
     * Typ přístupu nově zakládaných adresářů: přístup povolen.
     */
    @Bean
    public Provider<@NonNull FileAccessType> defaultFileAccessTypeProvider() {
        // The lookup of id 1 (PERMIT_ID) runs on every get(), not when the bean is created.
        return () -> fileAccessTypeLoader().getById(FileAccessType.PERMIT_ID);
    }

    @Bean
    public SpringDbDirectoryLoader directoryLoader() {
        // Uses the not-auto-committing JDBC template, unlike the file search below, and resolves
        // access types through the same code book.
        return new SpringDbDirectoryLoader(notAutoCommittingJdbcTemplate, queryFactory, fileAccessTypeLoader());
    }

    /**
     * A file given only by its id, loaded whole.
     */
    @Bean
    public Function<@NonNull IDdFile, IdentifiedFile> fullIdentifiedFileConverter() {
        // Only the id of the given object is used; the file is reloaded in full through the JPA
        // loader.
        return file -> identifiedFileLoader().getById(file.getId());
    }

    @Bean
    public JpaIdentifiedFileLoader identifiedFileLoader() {
        // Entities come from a plain Spring Data repository over the injected EntityManager. The
        // converter resolves category, directory and access-type ids through the beans above.
        return new JpaIdentifiedFileLoader(
                new SimpleJpaRepository<>(IdentifiedFileEntity.class, entityManager),
                new IdentifiedFileFromEntityConverter(fileCategoryLoader(), directoryLoader(), fileAccessTypeLoader())
        );
    }

    @Bean
    public ParameterizedSearchLoader<MapBackedParams, IdentifiedFile> fileSearchLoader() {
        // Search runs in two steps: the SQL loader finds file ids, then identifiedFileLoader loads
        // those ids as whole files. Parameters start from an empty map.
        return new ParameterizedSearchLoaderImpl<>(MapBackedParams::createEmpty,
                ResultConvertingPageSearchLoader.createConvertingFromIds(new SpringDbFileIdSearchLoader(jdbcTemplate, queryFactory), identifiedFileLoader()));
    }

    @Bean
    public Provider<@NonNull Boolean> blobDirEnabled() {
        // Read from the root-level setting "blobDirEnabled" in section "file"; the three flags
        // below follow the same pattern with their own keys.
        return settingLoader.getOnRootProvider(FileSettingKeys.BLOB_DIR_ENABLED);
    }

    @Bean
    public Provider<@NonNull Boolean> blobDirDirectLoadEnabled() {
        return settingLoader.getOnRootProvider(FileSettingKeys.PORTARO_BLOB_DIR_FILES_DIRECT_LOAD);
    }

    @Bean
    public Provider<@NonNull Boolean> deleteFilesFromToDeleteEnabled() {
        return settingLoader.getOnRootProvider(FileSettingKeys.DELETE_FILES_FROM_TO_DELETE_ENABLED);
    }

    @Bean
    public Provider<@NonNull Boolean> restoreFilesFromToDeleteEnabled() {
        return settingLoader.getOnRootProvider(FileSettingKeys.RESTORE_FILES_FROM_TO_DELETE_ENABLED);
    }

    /**
     * Adresář blobů z nastavení; kontroluje se (absolutní, existující adresář) při každém čtení.
     */
    @Bean
    public Provider<LocalFilesystemService.@NonNull BlobDir> blobDirProvider() {
        // andThen passes the string setting to the BlobDir constructor.
        return settingLoader.getOnRootProvider(FileSettingKeys.BLOB_DIR).andThen(LocalFilesystemService.BlobDir::new);
    }

    /**
     * Zápis do adresáře blobů je povolen, jen když je adresář blobů zapnutý.
     */
    @Bean
    public LocalFilesystemService localFilesystemService() {
        return new LocalFilesystemService(blobDirProvider(), blobDirEnabled());
    }
}
