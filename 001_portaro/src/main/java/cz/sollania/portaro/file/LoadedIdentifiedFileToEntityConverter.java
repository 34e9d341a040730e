/*
 * Builds a database row for a file whose data are to be stored in the database. The stream is read
 * fully into memory, the directory, category and access type become their ids, and the blob path
 * (filepath) is left null.
 */
package cz.sollania.portaro.file;

import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.file.directory.Directory;
import cz.sollania.portaro.file.filecategory.FileCategory;

import java.io.InputStream;
import java.util.Objects;

import lombok.NonNull;
import lombok.SneakyThrows;

import org.springframework.core.convert.converter.Converter;

/**
 * Soubor s daty uloženými v databázi (bez cesty v adresáři blobů).
 */
public class LoadedIdentifiedFileToEntityConverter implements Converter<LoadedIdentifiedFile, LoadedIdentifiedFileEntity> {

    /**
     * SneakyThrows lets an IOException from reading the stream propagate unchecked.
     */
    @SneakyThrows
    @Override
    public LoadedIdentifiedFileEntity convert(@NonNull LoadedIdentifiedFile file) {
        byte[] data;
        try (InputStream is = file.getInputStream()) {
            data = is.readAllBytes();
        }
        // The id must already be set, or this fails with NullPointerException. The size comes from
        // the file, not from the length of the bytes read.
        return new LoadedIdentifiedFileEntity(
                Objects.requireNonNull(file.getId(), "File to save must have an id"),
                file.getName(),
                file.getFilename(),
                file.getSize(),
                file.getCreatorId(),
                ObjectUtil.elvis(file.getDirectory(), Directory::getId),
                ObjectUtil.elvis(file.getCategory(), FileCategory::getId),
                file.getSource(),
                file.getFileProcessingState().getId(),
                null,
                data,
                file.getOrder(),
                ObjectUtil.elvis(file.getAccessType(), FileAccessType::getId)
        );
    }
}
