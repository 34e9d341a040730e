/*
 * Turns a loaded file row into a file backed by the blob directory. The header is built from the
 * row's fields by an IdentifiedFileFromEntityConverter created in the constructor. The row's path,
 * the filesystem service and the direct-load flag provider are then wrapped together in a
 * FilepathLoadedIdentifiedFile.
 */
package cz.sollania.portaro.file;

import cz.sollania.portaro.commons.io.LocalFilesystemService;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.file.directory.DirectoryLoader;
import cz.sollania.portaro.file.filecategory.FileCategory;

import java.util.Objects;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

public class FilepathFileFromEntityConverter implements Converter<LoadedIdentifiedFileEntity, FilepathIdentifiedFile> {

    @NonNull private final IdentifiedFileFromEntityConverter headerConverter;
    @NonNull private final LocalFilesystemService localFilesystemService;
    @NonNull private final Provider<@NonNull Boolean> directLoadEnabled;

    public FilepathFileFromEntityConverter(@NonNull ByIdLoadable<FileCategory, Integer> fileCategoryLoader, @NonNull DirectoryLoader directoryLoader, @NonNull ByIdLoadable<FileAccessType, Integer> fileAccessTypeLoader,
                                           @NonNull LocalFilesystemService localFilesystemService, @NonNull Provider<@NonNull Boolean> directLoadEnabled) {
        // The header converter is created here from the three loaders rather than injected.
        this.headerConverter = new IdentifiedFileFromEntityConverter(fileCategoryLoader, directoryLoader, fileAccessTypeLoader);
        this.localFilesystemService = localFilesystemService;
        this.directLoadEnabled = directLoadEnabled;
    }

    @Override
    public FilepathIdentifiedFile convert(@NonNull LoadedIdentifiedFileEntity entity) {
        // The row's fields are passed by position, so their order must follow createHeader's
        // parameter list.
        IdentifiedFileImpl header = headerConverter.createHeader(entity.getId(), entity.getName(), entity.getFilename(), entity.getSize(), entity.getCreatorId(), entity.getDirectoryId(), entity.getCategoryId(), entity.getSource(), entity.getProcessingStateId(), entity.getOrder(), entity.getAccessTypeId());
        // A row with no path fails with NullPointerException naming the file id, instead of
        // producing a file without a location.
        String filepath = Objects.requireNonNull(entity.getFilepath(), () -> "File %s has no path in the blob directory".formatted(entity.getId()));
        // The direct-load provider is passed on unread, not its current value.
        return new FilepathLoadedIdentifiedFile(header, filepath, localFilesystemService, directLoadEnabled);
    }
}
