/*
 * Turns a database row of a stored file into a file with its data held in memory. The header
 * fields go through IdentifiedFileFromEntityConverter, which is given the category, directory and
 * access type loaders, and the row's data bytes become the content. Only rows that hold their data
 * in the database convert: a row whose data column is null fails with NullPointerException, and
 * its filepath is not used.
 */
package cz.sollania.portaro.file;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.file.directory.DirectoryLoader;
import cz.sollania.portaro.file.filecategory.FileCategory;

import java.util.Objects;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

public class LoadedIdentifiedFileFromEntityConverter implements Converter<LoadedIdentifiedFileEntity, LoadedIdentifiedFile> {

    @NonNull private final IdentifiedFileFromEntityConverter headerConverter;

    public LoadedIdentifiedFileFromEntityConverter(@NonNull ByIdLoadable<FileCategory, Integer> fileCategoryLoader, @NonNull DirectoryLoader directoryLoader, @NonNull ByIdLoadable<FileAccessType, Integer> fileAccessTypeLoader) {
        this.headerConverter = new IdentifiedFileFromEntityConverter(fileCategoryLoader, directoryLoader, fileAccessTypeLoader);
    }

    @Override
    public LoadedIdentifiedFile convert(@NonNull LoadedIdentifiedFileEntity entity) {
        IdentifiedFileImpl header = headerConverter.createHeader(entity.getId(), entity.getName(), entity.getFilename(), entity.getSize(), entity.getCreatorId(), entity.getDirectoryId(), entity.getCategoryId(), entity.getSource(), entity.getProcessingStateId(), entity.getOrder(), entity.getAccessTypeId());
        return new ByteArrayLoadedIdentifiedFile(header, Objects.requireNonNull(entity.getData(), () -> "File %s has no data stored in the database".formatted(entity.getId())));
    }
}
