/*
 * Builds the web controllers for file, directory, filter, download and record-cover endpoints from
 * collaborators supplied by the Spring context. Lombok generates one constructor taking the
 * fourteen final fields in declaration order, and each bean method passes a subset of them into a
 * new controller. No state changes after construction; every controller receives references to the
 * same injected collaborators.
 */
package cz.sollania.portaro.config;

import cz.sollania.portaro.commons.io.FileDataStreamer;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.file.FileAccessType;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.file.cover.CoverService;
import cz.sollania.portaro.file.directory.DirectoryInsightLoader;
import cz.sollania.portaro.file.directory.DirectoryLoader;
import cz.sollania.portaro.file.directory.ParentableDirectory;
import cz.sollania.portaro.filter.FilterLoader;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.view.web.FileDownloadController;
import cz.sollania.portaro.view.web.rest.FilterApiController;
import cz.sollania.portaro.view.web.rest.file.DirectoryApiController;
import cz.sollania.portaro.view.web.rest.file.FileApiController;
import cz.sollania.portaro.view.web.rest.record.RecordCoverApiController;

import java.beans.ConstructorProperties;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;

@Lazy
@Configuration
@RequiredArgsConstructor(onConstructor_ = @ConstructorProperties({
        "filterLoader",
        "identifiedFileLoader",
        "fileSearchLoader",
        "loadedIdentifiedFileSaver",
        "identifiedFileDeleter",
        "directoryLoader",
        "directorySaver",
        "directoryDeleter",
        "directoryInsightLoader",
        "cachedFileThumbnailDataStreamer",
        "securedFileDataStreamer",
        "securedFileTextDataStreamer",
        "coverService",
        "defaultFileAccessTypeProvider"
}))
public class FileRestApiConfig {

    // Lombok's @NonNull puts a null check into the generated constructor, so a missing dependency
    // fails with a NullPointerException when this configuration is created.
    @NonNull
    private final FilterLoader filterLoader;

    @NonNull
    private final ByIdLoadable<IdentifiedFile, Long> identifiedFileLoader;

    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, IdentifiedFile> fileSearchLoader;

    @NonNull
    private final Saver<IdentifiedFile> loadedIdentifiedFileSaver;

    @NonNull
    private final Deleter<IdentifiedFile> identifiedFileDeleter;

    @NonNull
    private final DirectoryLoader directoryLoader;

    @NonNull
    private final Saver<ParentableDirectory> directorySaver;

    @NonNull
    private final Deleter<ParentableDirectory> directoryDeleter;

    @NonNull
    private final DirectoryInsightLoader directoryInsightLoader;

    // These three fields share the type FileDataStreamer, so their parameter names are what tell
    // the candidates apart.
    @NonNull
    private final FileDataStreamer cachedFileThumbnailDataStreamer;

    @NonNull
    private final FileDataStreamer securedFileDataStreamer;

    @NonNull
    private final FileDataStreamer securedFileTextDataStreamer;

    @NonNull
    private final CoverService coverService;

    @NonNull
    private final Provider<FileAccessType> defaultFileAccessTypeProvider;

    @Bean
    public FilterApiController filterApiController() {
        return new FilterApiController(filterLoader);
    }

    @Bean
    public FileApiController fileApiController() {
        return new FileApiController(identifiedFileLoader, fileSearchLoader, loadedIdentifiedFileSaver, identifiedFileDeleter);
    }

    @Bean
    public DirectoryApiController directoryApiController() {
        return new DirectoryApiController(directoryLoader, directorySaver, directoryDeleter, directoryInsightLoader, defaultFileAccessTypeProvider);
    }

    @Bean
    public FileDownloadController fileDownloadController() {
        // The arguments are positional and all the same type, so swapping them would still
        // compile; the secured, thumbnail and text order has to match what the controller's
        // constructor expects.
        return new FileDownloadController(securedFileDataStreamer, cachedFileThumbnailDataStreamer, securedFileTextDataStreamer);
    }

    @Bean
    public RecordCoverApiController recordCoverApiController() {
        return new RecordCoverApiController(coverService);
    }

}
